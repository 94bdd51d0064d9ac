package lotus.studio.util;

import android.Manifest;

/**
 * Both permissions are requested together, and a grant counts only when every one is given.
 */
public class AppConstants {
    // The photo is read from and written to external storage.
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
