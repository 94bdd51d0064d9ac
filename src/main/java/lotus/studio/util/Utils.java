package lotus.studio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }

    // True only when there are results and every permission asked for was granted.
    public static boolean verifyPermissions(int[] grantResults) {
        // Android gives an empty array when the request was interrupted, which counts as not
        // granted.
        if (grantResults.length < 1)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * The art was made for a screen designWidth pixels wide: the bitmap is scaled by this screen's
     * width over that width.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, Context context, int designWidth) {
        // Float division, e.g. a 1080 px screen with designWidth 720 scales by 1.5, so 200 × 100
        // becomes 300 × 150.
        float scale = (float) context.getResources().getDisplayMetrics().widthPixels / designWidth;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
