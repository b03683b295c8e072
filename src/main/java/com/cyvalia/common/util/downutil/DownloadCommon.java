/*
 * Downloads a zip archive from zipUrl into path + ".zip" on an AsyncTask background thread, then
 * extracts it into the directory at path, reporting to a downloadCallback on the UI thread. If
 * that archive already exists, it is extracted without downloading. The download loop fetches
 * again until the written length matches the Content-Length. Extraction resolves every file entry
 * through getRealFileName and isWithinDir, so files land under the target directory. A volatile
 * flag set by CancaleTask is polled inside the loops, and any exception removes the directory and
 * the zip before the callback hears of the failure.
 */
package com.cyvalia.common.util.downutil;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadCommon {
    /**
     * Tags values[0] of publishProgress: STATU marks a failure, while UPDATE carries a percent in
     * values[1].
     */
    private final static int STATU = 1;
    private final static int UPDATE = 2;
    /**
     * Only the most recent task is kept, because each DownLoadAndDecZip call replaces it, so
     * CancaleTask reaches only the latest one.
     */
    private AsyncTask<String, Integer, byte[]> task;
    /**
     * Written by CancaleTask on the caller's thread and polled by the background loops, hence
     * volatile; it is reset to false at the start of each download.
     */
    private volatile boolean isCancle;

    /**
     * path is both the extraction directory and, with ".zip" appended, the archive file.
     * doInBackground reads path and zipUrl from this method, not from params.
     */
    public void DownLoadAndDecZip(final String path, final String zipUrl, final DownloadCommon.downloadCallback callback) {
        isCancle = false;
        task = new AsyncTask<String, Integer, byte[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.onPrepPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Runs on the UI thread, and values[0] picks the branch through the UPDATE or
                // STATU tag.
                switch (values[0]) {
                    case UPDATE:
                        callback.onProgressUpdate(100 - values[1]);
                        break;
                    case STATU:
                        callback.onProgressUpdateError();
                        break;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Removes the partial archive. dir.delete() removes the directory only when it is
                // empty, and the error path empties it first with deleteDir.
                File file = new File(path + ".zip");
                File dir = new File(path);
                if (file.exists())
                    file.delete();
                if (dir.exists())
                    dir.delete();

                Log.e("取消", "onCancelled");
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                Log.e("Tag", "onPostExecute");
                super.onPostExecute(bytes);
                // Also runs after the catch block, because that path calls onCancelled directly
                // and returns normally instead of cancelling the task.
                callback.onPostExecute();


            }

            @Override
            protected byte[] doInBackground(final String... params) {
                InputStream iptStream;
                long total;
                long max;

                File dir = new File(path);
                try {

                    if (!dir.exists()) {
                        boolean state = dir.mkdirs();
                        Log.e("DownLoadCommon", "创建文件夹：" + state);
                    }
                    File file = new File(path + ".zip");

                    // An archive left at path + ".zip" is extracted as it is and the download is
                    // skipped. Progress and errors from that extraction are discarded, and the
                    // task ends with onPostExecute.
                    if (file.exists()) {
                        upZipFile(file, dir.getAbsolutePath(), new IProgress() {
                            @Override
                            public void onError(String errorMsg) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onDone() {

                            }
                        });
                        return null;
                    }
                    file.setReadable(true);
                    file.setWritable(true);
                    file.setExecutable(true);

                    // Retries until a download's length matches the content length (or the length
                    // is unknown), the task is cancelled, or an exception is thrown; an empty
                    // zipUrl skips it.
                    while (!TextUtils.isEmpty(zipUrl)) {
                        // Checked before each connection attempt, so a cancel between retries
                        // stops the loop.
                        if (isCancle) return null;
                        URL url = new URL(zipUrl);
                        HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                        conection.setConnectTimeout(60000);
                        conection.setReadTimeout(60000);
                        conection.connect();
                        iptStream = null;
                        FileOutputStream fops = null;
                        try {
                        iptStream = conection.getInputStream();
                        total = 0;
                        // getContentLength returns -1 when the server sends no length; then no
                        // percent is published, and any file length is accepted below.
                        max = conection.getContentLength();
                        // Opening without append truncates the file, so each retry starts from an
                        // empty archive.
                        fops = new FileOutputStream(file);
                        int count = 0;
                        byte[] bs = new byte[1024];

                        while ((count = iptStream.read(bs)) != -1) {
                            // Returning here still runs the finally block, which closes both
                            // streams and disconnects.
                            if (isCancle) return null;
                            total += count;
                            if (max > 0) {
                                // Computed as a long before narrowing to int; for example, total
                                // 512 of max 2048 gives 25.
                                int percent = (int) (total * 100 / max);
                                publishProgress(UPDATE, percent);
                            }
                            fops.write(bs, 0, count);
                        }
                        iptStream.close();
                        fops.flush();
                        fops.close();
                        } finally {
                            closeQuietly(iptStream);
                            closeQuietly(fops);
                            conection.disconnect();
                        }
                        // When the length is known, a mismatch counts as a broken download: the
                        // file is deleted and fetched again.
                        if (max < 0 || max == file.length()) {
                            // Extraction errors reach the callback's onErrorMsg, but per-entry
                            // progress is not forwarded.
                            upZipFile(file, dir.getAbsolutePath(), new IProgress() {
                                @Override
                                public void onError(String errorMsg) {
                                    callback.onErrorMsg(errorMsg);
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onDone() {

                                }
                            });
                            Log.e("upzipfile------", "下载文件成功！！" + dir.getAbsolutePath());
                            //下载成功，停止循环
                            break;
                        } else {
                            //下载失败，删除。循环下载
                            file.delete();
                        }

                    }
                } catch (Exception e) {
                    // Any failure, including a timeout or an extraction IOException, first clears
                    // the directory recursively. Then onCancelled removes the zip, and
                    // onProgressUpdateError is reported on the UI thread.
                    e.printStackTrace();
                    deleteDir(dir);
                    onCancelled();
                    publishProgress(STATU, STATU);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Deletes depth-first, children before their parent, since File.delete fails on a non-empty
     * directory. A null listFiles result falls through to a single delete attempt.
     */
    private void deleteDir(File dir) {
        if (!dir.exists()) return;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                dir.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteDir(files[i]);
            }

        }
        dir.delete();
    }

    /**
     * Writes each file entry of zipfile under dirstr. Files that already exist are left untouched,
     * and entries that resolve outside dir are skipped. The archive is closed in finally even if
     * an entry fails, and the IOException propagates to the caller.
     */
    private void upZipFile(File zipfile, String dirstr, IProgress progress) throws IOException {
        long max = getZipSize(zipfile);
        File dir = new File(dirstr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipfile);
        try {
        for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            // Directory entries produce no output here; getRealFileName creates the parent folders
            // from each file entry's path.
            if (entry.isDirectory()) {
                String entryDir = dirstr + entry.getName();

                Log.e("dirstr", entryDir);
                entryDir = new String(entryDir.getBytes("8859_1"), "GB2312");
                new File(entryDir);
                continue;
            }

            File file = getRealFileName(dirstr, entry.getName());
            // Skips entry names such as ../x that would resolve outside the extraction directory.
            if (!isWithinDir(dir, file)) {
                continue;
            }
            // Existing files are kept, so extracting again over a populated directory only fills
            // in missing entries.
            if (file.exists()) {
                continue;
            }

            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            BufferedInputStream bis = null;
            try {
            bis = new BufferedInputStream(zf.getInputStream(entry));
            long size = 0;
            int len = 0;
            byte[] bb = new byte[1024];
            while ((len = bis.read(bb, 0, bb.length)) != -1) {
                bos.write(bb, 0, len);
                size += len;
                // Maps extraction onto 80 to 100: with max 1000 and 500 bytes written,
                // 500*20/1000+80 gives 90. max is the summed uncompressed size from getZipSize.
                progress.onProgress((int) (size * 20 / max + 80));
            }
            bis.close();
            bos.close();
            } finally {
                closeQuietly(bis);
                closeQuietly(bos);
            }
        }
        progress.onDone();
        } finally {
            zf.close();
        }
        Log.e("-=-=-==-=-=", "删除zip文件：" + zipfile.getAbsolutePath().toString());
    }

    /**
     * Splits an entry name on "/" and rebuilds it under baseDir, re-decoding each segment's
     * ISO-8859-1 bytes as GB2312. For "a/b/c.txt" it creates baseDir/a/b when that stays inside
     * baseDir and returns baseDir/a/b/c.txt. A single-segment name is used as it is, without
     * re-decoding.
     */
    private File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");    //转换乱码
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            if (!ret.exists() && isWithinDir(new File(baseDir), ret))
                ret.mkdirs();
            substr = dirs[dirs.length - 1];

            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        } else {
            ret = new File(ret, absFileName);
        }
        return ret;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The appended
     * separator keeps a base of /data/out from matching /data/out2, and an IOException counts as
     * outside.
     */
    private boolean isWithinDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sums the uncompressed size of all entries as the denominator for extraction progress; an
     * unreadable archive yields 0.
     */
    private long getZipSize(File mapfile) {
        try {
            ZipFile zipFile = new ZipFile(mapfile);
            try {
            long zipSize = 0;
            for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {

                ZipEntry entry = ((ZipEntry) entries.nextElement());
                zipSize += entry.getSize();


            }
            return zipSize;
            } finally {
                zipFile.close();
            }

        } catch (IOException e) {
            return 0;
        }

    }

    /**
     * Used in finally blocks after the normal close calls, so a null stream left by an early
     * failure or a second close is tolerated, and its IOException is dropped.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Acts only on a RUNNING task. The flag is set before cancel(true) so the read loops return at
     * their next check, and AsyncTask then calls onCancelled, which deletes the zip, instead of
     * onPostExecute.
     */
    public void CancaleTask() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            isCancle = true;
            task.cancel(true);
        }
    }

    /**
     * Receives the task's events on the UI thread: onPrepPreExecute before the background work,
     * onProgressUpdate and onProgressUpdateError from published progress, onPostExecute when
     * doInBackground returns, and onErrorMsg for extraction errors.
     */
    public interface downloadCallback {
        void onErrorMsg(String msg);

        void onProgressUpdate(int current);

        void onPostExecute();

        void onPrepPreExecute();

        void onProgressUpdateError();
    }
}
