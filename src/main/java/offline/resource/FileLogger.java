/*
 * Appends timestamped lines to a text file in the app's external cache directory, but only while
 * ResourceEnv reports debug mode. The first debug-mode write sets up, once, a single-thread
 * executor, a date formatter, the file and an append-mode stream; later writes reuse them. Each
 * message is formatted and written on that executor, so lines reach the file in the order they
 * were submitted, off the caller's thread.
 */
package offline.resource;

import android.text.TextUtils;

import com.ximalaya.h5cache.util.NamedThreadFactory;
import resource.env.ResourceEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileLogger implements LogWriter {
    private ExecutorService executor;
    private boolean enabled = false;
    private File logFile;
    FileOutputStream outputStream;
    SimpleDateFormat dateFormat;

    @Override
    public final void write(final String msg) {
        // Outside debug mode the file is never opened.
        if (!ResourceEnv.isDebug()) {
            return;
        }

        // The flag is set before setup, so a failed create or open is not tried again;
        // outputStream then stays null and every later message is dropped.
        if (!this.enabled) {
            this.enabled = true;
            this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("log"));
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The file sits in the external cache directory, so it is created next to the app's
            // other cached data on that storage.
            this.logFile = new File(ResourceEnv.getApplication().getExternalCacheDir(), "offline-log.txt");
            if (!this.logFile.exists()) {
                try {
                    this.logFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                this.outputStream = new FileOutputStream(this.logFile, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Null or empty messages are skipped, as are all messages when the stream could not be
        // opened.
        if (this.outputStream != null && !TextUtils.isEmpty(msg)) {
            if (this.executor != null) {
                this.executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // Each line is the formatted time, a colon, the message and a newline,
                        // encoded as UTF-8; the formatter is used only here on the executor
                        // thread.
                        byte[] buf = (dateFormat.format(new Date()) + ":" + msg + "\n").getBytes(Charset.forName("UTF-8"));

                        try {
                            outputStream.write(buf);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
