/*
 * Contract for reading the app memory class from an ActivityManager.
 */
package com.telviza.android.bc;

import android.app.ActivityManager;

public interface IBCActivityManager {

    public int getMemoryClass(ActivityManager am);

}
