/*
 * Delegates to Context.getExternalFilesDir, the app-specific external files directory for the
 * given name.
 */
package com.telviza.android.bc;

import android.content.Context;

import java.io.File;

class BCStorageContext8 implements IBCStorageContext{

    public File getExternalStorageDir(Context context, String name) {
        return context.getExternalFilesDir(name);
    }

}
