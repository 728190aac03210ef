/*
 * Decodes one image from the app's assets in a single call.
 */
package com.mellenia.android.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTool {

    /**
     * Null when the asset cannot be opened or is no image.
     */
    public static Bitmap decodeAssetFile(final AssetManager assets, final String path) {
        Bitmap bitmap = null;
        try {
            InputStream in = assets.open(path);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Closed in finally, so the stream is released even when decoding throws. An
                // IOException from opening or closing is printed, and null is returned.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
