/*
 * Delegates to ActivityManager.getMemoryClass, the platform's per-app heap limit in megabytes.
 */
package com.telviza.android.bc;

import android.app.ActivityManager;

public class BCActivityManagerV5 implements IBCActivityManager {

    public int getMemoryClass(ActivityManager am) {
        return am.getMemoryClass();
    }

};
