/*
 * Part of the working replacement for the PSGN SDK's expansions (no registry serves it): fetches a
 * URL into a file on a thread of its own, telling its listener the progress, then the outcome.
 */
package com.quabelia.psgn.expansion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class URLDownloader {

    public interface Listener {

        void onDownloadComplete(boolean success);

        void onProgress(long totalTransfered, long bytesPerSecond);
    }

    static void download(final String url, final File target, final Listener listener) {
        new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                target.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(target)) {
                    long start = System.currentTimeMillis();
                    long total = 0;
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        total += read;
                        listener.onProgress(total, total * 1000 / Math.max(1, System.currentTimeMillis() - start));
                    }
                    success = true;
                } catch (IOException e) {
                    target.delete();
                }
                listener.onDownloadComplete(success);
            }
        }, "URLDownloader").start();
    }
}
