package lotus.studio.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // Scales to the given height, keeping the aspect ratio.
    public static Bitmap scaleToHeight(Bitmap bitmap, int height, Context context) {
        // Integer math, multiplying before dividing: 300 × 240 / 1000 = 72. It is at least 1 px,
        // so a very wide picture still yields a valid bitmap.
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap by scale and blurs it with a box of the given radius, across then down;
     * the result is a new mutable bitmap.
     */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // Scaling down first makes the box passes cheaper; the ARGB_8888 copy is mutable, so
        // setPixels is allowed, and it packs 8 bits per channel as the shifts below expect.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        // The first pass writes transposed into turned, and the second transposes back into
        // pixels.
        int[] turned = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Averages each row of in over 2 * radius + 1 pixels (edges repeated) and writes the row as a
    // column of out, so that a second call with width and height swapped blurs the columns.
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // Radius 2 averages 5 pixels; each channel sum stays at most 255 × size.
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window for x = 0: indices below 0 clamp to the first pixel, so the left
            // edge counts radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates, and the unsigned shift keeps alpha 255 from turning
                // negative.
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // Slides by one: drops the pixel at x - radius and adds the one at x + radius + 1,
                // both clamped to the row.
                int leaving = in[row + Math.max(x - radius, 0)];
                int entering = in[row + Math.min(x + radius + 1, width - 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
