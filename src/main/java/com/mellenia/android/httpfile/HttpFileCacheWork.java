/*
 * Runs a singleton download queue on one background thread. offer adds a request and submits one
 * run of mWork. Each run polls the queue head and hands it to load. load checks BitmapCache, then
 * the disk file, and downloads when allowed before decoding. Results and progress are posted to
 * the main looper. The same md5-named cache directory also stores API answers as .json files, read
 * and written synchronously on the caller's thread. onInitData must set the cache path first;
 * without it no file is found or written.
 */
package com.mellenia.android.httpfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.common.Md5Util;
import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.httpclient.HttpUtils;
import com.mellenia.android.httpclient.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File download queue with a disk cache: the file of a URL is <cachePath>/<md5(url)><ext>. One
 * worker takes the queue head, decodes the image into BitmapCache under the URL and calls back on
 * the main looper; callers read the bitmap back from BitmapCache. It also keeps API answers as
 * <cachePath>/<md5(url)>.json.
 */
public class HttpFileCacheWork implements MelleniaAPIUtils.Defs {

    public interface DownFileCallBack {

        void onSuccess(HttpFileCacheParam param);

        void onFailed(HttpFileCacheParam param);

        void onDownload(HttpFileDownProgress progress);

    }

    /**
     * Chunk size of each read in copy. Each chunk read during a download posts one progress
     * update.
     */
    private static final int BUFFER_SIZE = 8192;

    private static HttpFileCacheWork mInstance = null;

    private Context mContext = null;
    private String mCachePath = null;
    /**
     * Defaults to true, so downloads are allowed on any network until onInitData says otherwise.
     */
    private boolean m2G3GPhoto = true;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<HttpFileCacheParam> mQueue = new LinkedList<HttpFileCacheParam>();
    /**
     * A single thread runs the loads one at a time, so a given cache file is never written by two
     * loads at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Polls the head rather than the param it was submitted with. Each offer submits exactly one
     * run, so every queued param is taken once. A param added with isFirst is served by the next
     * run even if older ones wait.
     */
    private final Runnable mWork = new Runnable() {
        @Override
        public void run() {
            HttpFileCacheParam param;
            synchronized (mQueue) {
                param = mQueue.poll();
            }
            if (param != null) {
                load(param);
            }
        }
    };

    /**
     * Not synchronized; the fields are set on the singleton after it is created.
     */
    public static void onInitData(final Context context, final String cachePath, final boolean is2G3GPhoto) {
        HttpFileCacheWork work = Instance();
        work.mContext = context;
        work.mCachePath = cachePath;
        work.m2G3GPhoto = is2G3GPhoto;
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized HttpFileCacheWork Instance() {
        if (mInstance == null) {
            mInstance = new HttpFileCacheWork();
        }
        return mInstance;
    }

    /**
     * isFirst puts the request at the head of the queue, otherwise at the tail.
     */
    public void offer(final HttpFileCacheParam param, final boolean isFirst) {
        if (param != null) {
            synchronized (mQueue) {
                if (isFirst) {
                    mQueue.addFirst(param);
                } else {
                    mQueue.addLast(param);
                }
            }
            mExecutor.execute(mWork);
        }
    }

    /**
     * Posts the API answer cached for url to handler.onSuccess(true, ..); does nothing without one.
     */
    public static void getAPILocalCache(final RequestCallBack handler, final String url) {
        HttpFileCacheWork work = Instance();
        // Keyed by md5 of the URL with the ".json" suffix, so it never collides with an image file
        // of the same URL unless that URL ends in ".json".
        File file = work.getCacheFile(url, ".json");
        if (handler != null && file != null && file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // Passing null work makes copy skip progress posts.
                    copy(in, bos, null, null, 0);
                } finally {
                    in.close();
                }
                final String text = new String(bos.toByteArray(), HttpUtils.Defs.HTTP_CHARSET);
                work.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only reached on a successful read. A missing file or an IOException
                        // gives no callback at all.
                        handler.onSuccess(true, text);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAPILocalCache(final String url, final String result) {
        File file = Instance().getCacheFile(url, ".json");
        if (file != null && result != null) {
            try {
                // Replaces any earlier answer for the same URL.
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(result.getBytes(HttpUtils.Defs.HTTP_CHARSET));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File getCacheFile(final String url, final String ext) {
        // Null before onInitData has set the path. Callers treat null as no cache.
        if (mCachePath == null || url == null) {
            return null;
        }
        return new File(mCachePath, Md5Util.md5CodeCommon(url) + ext);
    }

    /**
     * The extension of the URL's last path segment (".jpg", ".amr"), or "" when it has none.
     */
    private static String getExt(final String url) {
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    private void load(final HttpFileCacheParam param) {
        boolean ok = false;
        try {
            final String url = param.getUrl();
            Bitmap bm = BitmapCache.Instance().get(url);
            // A recycled bitmap in the cache counts as a miss and is decoded again from disk.
            if (bm != null && !bm.isRecycled()) {
                ok = true;
            } else {
                File file = getCacheFile(url, getExt(url));
                if (file != null && !file.isFile()
                    && (m2G3GPhoto || !MobileUtils.is3G(mContext))) {
                    download(param, file);
                }
                if (file != null && file.isFile()) {
                    bm = decode(file.getPath());
                    if (bm != null) {
                        BitmapCache.Instance().put(url, bm);
                        ok = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean success = ok;
        final DownFileCallBack callBack = param.getCallBack();
        if (callBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callBack.onSuccess(param);
                    } else {
                        callBack.onFailed(param);
                    }
                }
            });
        }
    }

    private void download(final HttpFileCacheParam param, final File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(param.getUrl()).openConnection();
        // Data goes to a .tmp file that is renamed only when complete. An interrupted download
        // never leaves a partial file under the cached name, which load would treat as valid.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            conn.setConnectTimeout(HttpUtils.Defs.HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(HttpUtils.Defs.HTTP_READ_TIMEOUT);
            int status = conn.getResponseCode();
            // A non-2xx status throws before any file is created.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + param.getUrl());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                // getContentLength gives -1 when the server sends no length, so progress total can
                // be -1.
                copy(in, out, this, param, conn.getContentLength());
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename " + tmp);
            }
        } finally {
            // After a successful rename the tmp file no longer exists and this does nothing. After
            // a failure it removes the partial data.
            tmp.delete();
            conn.disconnect();
        }
    }

    /**
     * Decodes with the smallest power-of-two sample size that fits MAX_IMAGE_WIDTH x MAX_IMAGE_HEIGHT.
     */
    private static Bitmap decode(final String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This first pass reads only the size into outWidth/outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // If MAX_IMAGE_WIDTH were 480 and the image 2000 wide, the loop tests 2000, 1000 and 500
        // (all > 480), then stops at 250 with sample 8.
        while (opts.outWidth / sample > MAX_IMAGE_WIDTH || opts.outHeight / sample > MAX_IMAGE_HEIGHT) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds from the first pass does not carry over and pixels
        // are decoded.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static void copy(final InputStream in, final OutputStream out, final HttpFileCacheWork work,
        final HttpFileCacheParam param, final long total) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long current = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            if (work != null && param.getCallBack() != null) {
                // A new immutable snapshot for each chunk, so later reads do not change what the
                // main thread sees.
                final HttpFileDownProgress progress = new HttpFileDownProgress(param, total, current);
                work.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        param.getCallBack().onDownload(progress);
                    }
                });
            }
        }
    }

}
