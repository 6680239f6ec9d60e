/*
 * Turns a content Uri into bytes and a file name into the key the watch uses. readBytes closes the
 * stream even when reading throws, and any IOException reaches the caller.
 */
package util;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the audio files MultipleAudioUploader sends and names them for the watch.
 */
public class FileUtils {

    /**
     * The whole content behind the Uri, or null when it can't be opened.
     */
    public static byte[] readBytes(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            return com.dranodex.informer.wear.FileUtils.getBytesFromInputStream(in);
        }
    }

    /**
     * The file name without its extension; the watch's receipt names the file by it.
     */
    public static String toAudioKey(String filename) {
        // Only a dot after the first character counts. "memo.m4a" gives "memo" and "a.b.mp3" gives
        // "a.b", while ".m4a" and "memo" stay unchanged.
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }
}
