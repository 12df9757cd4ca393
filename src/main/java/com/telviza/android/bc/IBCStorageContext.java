/*
 * Contract for resolving an external-storage files directory for a given name.
 */
package com.telviza.android.bc;

import android.content.Context;

import java.io.File;

public interface IBCStorageContext {

    public File getExternalStorageDir(Context context, String name);

}
