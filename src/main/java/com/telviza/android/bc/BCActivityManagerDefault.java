/*
 * Reports a fixed memory class of 16 for every call, ignoring the ActivityManager passed in.
 */
package com.telviza.android.bc;

import android.app.ActivityManager;

class BCActivityManagerDefault implements IBCActivityManager {

    public int getMemoryClass(ActivityManager am) {
        return 16;
    }

}
