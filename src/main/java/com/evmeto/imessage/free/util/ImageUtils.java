package com.evmeto.imessage.free.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.evmeto.imessage.free.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Image files (and the asset folders that ship them), thread order and the permission and network checks the screens need.
 */
public class ImageUtils {
    /**
     * This request code comes back to the activity's permission result callback.
     */
    private static final int REQUEST_STORAGE = 5;

    /**
     * Decodes an image file; null when the file is missing or not an image.
     */
    public static Bitmap loadBitmap(Context context, String filePath) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return filePath == null ? null : BitmapFactory.decodeFile(filePath);
    }

    /**
     * Sorts threads newest first.
     */
    public static void sortByDate(List<Conversation> conversations) {
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // Comparing b to a gives descending dates. Long.compare avoids the overflow that
                // subtracting longs could cause.
                return Long.compare(b.getDate(), a.getDate());
            }
        });
    }

    /**
     * True when storage may be written; otherwise asks for the permission and returns false.
     */
    public static boolean hasStoragePermission(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false means "not yet". The caller has to act again once
        // the result arrives.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE);
        return false;
    }

    /**
     * Copies the files of an assets folder that dir does not hold yet; returns them in asset order.
     */
    public static ArrayList<File> copyAssets(AssetManager assets, String path, File dir) throws IOException {
        dir.mkdirs();
        ArrayList<File> files = new ArrayList<>();
        for (String name : assets.list(path)) {
            File file = new File(dir, name);
            // A file already in dir is neither checked nor overwritten, so later calls keep the
            // first copy.
            if (!file.exists()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    // readBytes closes the asset stream after reading it.
                    out.write(BitmapUtils.readBytes(assets.open(path + "/" + name)));
                }
            }
            files.add(file);
        }
        return files;
    }

    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.isDataEnabled();
    }
}
