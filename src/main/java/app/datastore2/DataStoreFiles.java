package app.datastore2;

import android.content.Context;

import java.io.File;

import w7.l_2;

public final class DataStoreFiles {

    /**
     * Returns the file with the given name inside the app's "datastore" folder.
     */
    public static final File dataStoreFile(Context context, String fileName) {
        l_2.f(context, "<this>");
        l_2.f(fileName, "fileName");
        // Built against the application context's files dir, so any context passed gives the same
        // folder.
        return new File(context.getApplicationContext().getFilesDir(), l_2.m("datastore/", fileName));
    }
}
