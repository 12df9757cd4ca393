/*
 * Resolves a files folder under the external storage root, adding a subfolder when name is
 * non-null, and creates the whole path before returning it.
 */
package com.telviza.android.bc;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BCStorageContext7 implements IBCStorageContext{

    @Override
    public File getExternalStorageDir(Context context, String name) {

        File sdRoot = Environment.getExternalStorageDirectory();
        String dir = "Android/data/android.androidVNC/files";

        File f = new File(sdRoot, dir);
        if (name != null)
            f = new File(f, name);
        // Creates the named subfolder too, since f already includes it here.
        f.mkdirs();
        return f;
    }

}
