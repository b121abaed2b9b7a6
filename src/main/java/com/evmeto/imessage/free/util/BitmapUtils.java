package com.evmeto.imessage.free.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Converts bitmaps to and from bytes, scales, captures views and blurs.
 */
public class BitmapUtils {

    /**
     * Null data gives null, and bytes BitmapFactory cannot decode also give null.
     */
    public static Bitmap decode(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * PNG bytes (lossless).
     */
    public static byte[] encode(Bitmap bitmap) {
        // The quality value has no effect on PNG, which is always lossless.
        return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * JPEG bytes at quality 90, for sending, on white (JPEG has no transparency).
     */
    public static byte[] toBytes(Bitmap bitmap) {
        // Drawing onto an opaque white bitmap first makes transparent pixels come out white,
        // because JPEG drops the alpha channel.
        Bitmap white = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return compress(white, Bitmap.CompressFormat.JPEG, 90);
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * Scales the bitmap down, keeping its aspect, so that its longer side is at most max.
     */
    public static Bitmap resize(Bitmap bitmap, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The same instance is returned when no side exceeds max, so callers cannot assume they
        // hold a copy.
        if (width <= max && height <= max) {
            return bitmap;
        }
        // For example, 4000x3000 with max 1280 gives scale 0.32, so the result is 1280x960.
        float scale = (float) max / Math.max(width, height);
        // Math.max(1, ...) stops a thin image from rounding to 0, which createScaledBitmap
        // rejects. For example, 5000x1 at max 100 becomes 100x1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Draws the view, as laid out, into a new bitmap.
     */
    public static Bitmap capture(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws, so the caller hands over ownership of
            // it.
            in.close();
        }
    }

    /**
     * Box blur of radius level (1 is a slight softening), one horizontal and one vertical pass.
     */
    public static Bitmap blur(Bitmap bitmap, int level) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // There are two buffers because a pass cannot read and write the same array. The
        // horizontal pass reads pixels into pass, and the vertical pass reads pass back into
        // pixels.
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows: height lines of width pixels, 1 apart, with each row starting width further on.
        boxPass(pixels, pass, width, height, 1, width, level);
        // Columns: width lines of height pixels, width apart, with each column starting 1 further
        // on.
        boxPass(pass, pixels, height, width, width, 1, level);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages every line of in over a sliding window of 2 * radius + 1 pixels (edges repeated)
     * into out. A line has length pixels step apart; line n starts at n * lineStep.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // This seeds the window sum for pixel 0 from -radius to radius, counting pixel 0 again
            // in place of each index before the start.
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, length) * step];
                // The unsigned shift keeps alpha in 0..255; a signed shift would make alpha of 128
                // or more negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates. For example, radius 1 over 10, 20, 31 gives 61 / 3 =
                // 20.
                out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // This slides the window to pixel i + 1 by dropping i - radius and adding i +
                // radius + 1. Both indices are clamped, so edge pixels repeat.
                int old = in[start + clamp(i - radius, length) * step];
                int next = in[start + clamp(i + radius + 1, length) * step];
                a += (next >>> 24) - (old >>> 24);
                r += ((next >> 16) & 0xff) - ((old >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((old >> 8) & 0xff);
                b += (next & 0xff) - (old & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
