/*
 * Downloads one track's video in two stages: startDownload first resolves the track link to a
 * stream URL through VimeoExtractor, then download streams that URL into a file under the public
 * Downloads folder. Progress, success and failure are reported back through the DownloadService
 * callbacks. A finished or failed run removes the track's id from DownloadManager's map so the
 * track can be queued again. Cancellation is polled between buffer reads from DownloadService's
 * static flag. HttpUtils owns the HTTP connection and supplies the content length used to compute
 * percentages.
 */
package com.dranovo.fastdownloader.download;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.api.extract.OnVimeoExtractionListener;
import com.dranovo.fastdownloader.api.extract.VimeoExtractor;
import com.dranovo.fastdownloader.api.extract.VimeoVideo;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Description: 文件下载
 */
public class DownloadFile {
    private final static String TAG = "DownloadFile";

    private DownloadService ctx;
    private Track track;
    private String urlString;
    // 文件名称
    private String fileName;

    /**
     * The saved file always gets this extension, whatever the stream actually contains.
     */
    private String fileFormat = "mp4";


    private int fileSize;
    private int downloadedSize;
    private boolean isSuccess;
    private String downloadedPath;
    private boolean isCanceled;

    /**
     * Starts false and becomes true only when the loop ends with a written, non-empty file; the
     * code after the try block branches on it.
     */
    boolean result = false;

    /**
     * Only copies values from the track; no network work happens until startDownload.
     */
    public DownloadFile(DownloadService ctx, Track track) {
        this.urlString = track.getLink();
        Log.i("|||", "DownloadFile " + fileFormat);
        Log.i("|||", "DownloadUrl " + urlString);
        this.fileName = track.getName();
        this.ctx = ctx;
        this.track = track;
    }

    public void startDownload() {
        // 得到真实视频路径
        getUrl(new OnComplete() {
            @Override
            public void onComplete(String url) {
                // A null or empty URL means extraction failed or gave no stream, so the failure
                // notice is shown, the id is freed in the map and no file is created.
                if (TextUtils.isEmpty(url)) {
                    ctx.onFailed(track.getName(), track.getId());
                    DownloadManager.getInstance().remove(track.getId());
                } else {
                    // 开始下载
                    download(url);
                }
            }
        });
    }

    /**
     * 获取到视频真实地址后回掉
     */
    interface OnComplete {
        void onComplete(String url);
    }

    /**
     * Maps an extractor failure to a null URL, so a failed extraction and an empty stream take the
     * same branch in startDownload.
     */
    private void getUrl(OnComplete onComplete) {
        VimeoExtractor.fetchVideoWithURL(urlString, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                String url = video.getStream();
                onComplete.onComplete(url);
            }

            @Override
            public void onFailure(Throwable throwable) {
                onComplete.onComplete(null);
            }
        });
    }


    /**
     * Returns true only when the file exists and at least one byte was written; a cancelled run
     * returns false early without the success or failure steps below.
     */
    public boolean download(String url) {
        int BUFFER_SIZE = 8192;
        File pathDestination = gePathDestination();

        FileOutputStream fos = null;
        HttpUtils ut = null;


        try {
            // If the folder cannot be created, opening the FileOutputStream throws, and the catch
            // turns that into a failure.
            if (!pathDestination.exists()) {
                pathDestination.mkdirs();
            }

            ut = new HttpUtils();
            InputStream is = ut.getInputStream(url);
            int totalSize = ut.getTotalSize();

            byte buffer[] = new byte[BUFFER_SIZE];
            int read;

            // A track with the same cleaned name overwrites the earlier file, because
            // FileOutputStream truncates it.
            final File file_saved = new File(pathDestination, cleanFilename(fileName) + "." + fileFormat);

            fos = new FileOutputStream(file_saved);

            // old_downloaded_size holds the last percentage seen, starting at 1 to match the
            // onProgress(1) call below, so the same percentage is never reported twice.
            int old_downloaded_size = 1, downloaded_size = 0;

            ctx.onProgress(1, track.getName());

            // read() returns -1 at end of stream, which ends the loop.
            while ((read = is.read(buffer)) > 0) {
                if (DownloadService.isCancelDownload()) {
                    isCanceled = true;
                    // Resetting the flag through setCancelDownload also cancels the progress
                    // notification and removes the current track id from the map, which is why
                    // this return skips the removal further down.
                    DownloadService.setCancelDownload(false);

                    if (file_saved.exists()) {
                        file_saved.delete();
                    }
                    downloadedPath = file_saved.getAbsolutePath();

                    result = false;
                    // cancelled downloads skip the failure notification
                    return result;
                }

                fos.write(buffer, 0, read);

                downloaded_size += read;

                // The long cast keeps the product from overflowing: at 30,000,000 bytes,
                // downloaded_size * 100 is 3,000,000,000, which is past the int range.
                int progress = (int) ((long) downloaded_size * 100 / totalSize);
                if (progress > old_downloaded_size) {
                    old_downloaded_size = progress;

                    // Only multiples of 5 update the notification. For example, with 1,000,000
                    // total bytes, 50,000 downloaded gives 5, which is posted. If progress jumps
                    // from 4 to 6, no update is posted for that step.
                    if (progress % 5 == 0) {
                        ctx.onProgress(progress, track.getName());
                    }
                }
            }

            if (file_saved.exists() && downloaded_size > 0) {
                result = true;
                downloadedPath = file_saved.getAbsolutePath();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            ut.disconnect();
        }

        // The path is set on the track before the database call, so the stored record points at
        // the saved file.
        if (result) {
            track.setPath(downloadedPath);
            ctx.onClearStuff(track.getTitle(), track.getId());
            MySql.addToDownload(ctx, track);
            ctx.scanFile(downloadedPath);
        } else {
            ctx.onFailed(track.getName(), track.getId());
        }

        // Runs for both success and failure, freeing the id so the track can be requested again.
        DownloadManager.getInstance().remove(track.getId());

        return result;
    }

    /**
     * Unescapes XML entities first so text like "&lt;" becomes "<" and is then stripped with the
     * other characters not allowed in file names.
     */
    private String cleanFilename(String filename) {
        String cleanString = StringEscapeUtils.unescapeXml(filename);
        // The characters are removed rather than replaced, so "Intro: Part 1/2" becomes "Intro
        // Part 12".
        String replaceables[] = {"<", ">", ":", "\"", "/", "\\", "|", "?", "*"};

        for (String replaceable : replaceables) {
            cleanString = StringUtils.replace(cleanString, replaceable, "");
        }

        return cleanString;
    }

    /**
     * Resolves to the public Downloads directory plus the app's subfolder from AppSettings.
     */
    private File gePathDestination() {
        // use the download directory
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppSettings.DOWNLOAD_FOLDER);
    }

    public String getUrlString() {
        return urlString;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getDownloadedPath() {
        return downloadedPath;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Inner class, so each instance is tied to the DownloadFile that created it. getTotalSize is
     * only meaningful after getInstanceStream... after getInputStream has run.
     */
    public class HttpUtils {
        /**
         * Built per instance from the OS release, default locale, device name and build id.
         */
        public final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + ";" +
                Locale.getDefault().toString() + "; " + Build.DEVICE + "/" + Build.ID + ")";

        private HttpURLConnection conn;

        private HttpURLConnection connection;
        private int totalSize;

        public int getTotalSize() {
            return totalSize;
        }

        public HttpURLConnection getConnection() {
            return connection;
        }


        /**
         * getResponseCode sends the request before the content length is read. getContentLength
         * gives -1 when the server sends no length header.
         */
        public InputStream getInputStream(String url) throws IOException {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestProperty("User-Agent", USER_AGENT);
                conn.setRequestProperty("Accept-Location", "*");

                Log.i("|||", "code " + conn.getResponseCode());

                totalSize = conn.getContentLength();

                return conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new MalformedURLException(e.toString());
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedEncodingException(e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException(e.toString());
            }
        }

        public void disconnect() {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
