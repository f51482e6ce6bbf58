/*
 * Shared helpers for the Robolectric tests: a polling loop that lets background decodes post to
 * the main looper, and readers that turn assets and shared content Uris into bytes for exact
 * comparison. pictures names the public Pictures subfolder that the wallpaper copies are written
 * into, which tests check for existence and content.
 */
package com.mivorio.dev894599.app1026377;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/** What the tests share: waiting for the loaders, and reading photos back. */
final class Photos {

    private Photos() {
    }

    /** The folder that the wallpaper copies go to. */
    static File pictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Lionel Messi Wallpaper HD");
    }

    /** Runs the main looper while background loads finish, until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, then returns without
        // failing, so a timeout shows up in the caller's next assertion. Idling after each sleep
        // runs whatever the worker posted.
        for (int wait = 0; wait < 500 && !condition.call(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[] asset(String name) throws IOException {
        // Reads the raw bytes from the folder that the index's photos come from, so copies can be
        // compared byte for byte.
        return read(RuntimeEnvironment.getApplication().getAssets().open("Gallery215826/gallery_0/" + name));
    }

    /** Opens the stream of a share chooser's ACTION_SEND as a receiving app would. */
    static byte[] sharedStream(Intent chooser) throws IOException {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening through the ContentResolver goes through whichever provider owns the Uri, just
        // as a receiving app would.
        return read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream));
    }

    static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream; the stream is closed only after a complete
        // read.
        for (int n; (n = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        input.close();
        return bytes.toByteArray();
    }
}
