/*
 * Loads a picture from a URL on one of two background threads and applies it on the main thread.
 * The view's tag remembers the URL it last asked for, so a late result from an older request is
 * dropped.
 */
package com.dranovo.fastdownloader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the UI thread; a view recycled for another url meanwhile keeps the newer one.
 */
public class MyImageUtil {
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MyImageUtil(Context context) {
    }

    public void loadImage(final String url, final ImageView imageView) {
        // The tag is set even for an empty url, so a load still running for the view's previous
        // url will not be applied.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // Any failure, including an unreachable URL or data that cannot be decoded,
                    // leaves the bitmap null, and then the view is left as it was.
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
