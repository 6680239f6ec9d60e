/*
 * Moves whole files and streams in and out of byte arrays. readFile loads a file into one array
 * sized from its length. getByteArrayFromFile wraps readFile and turns any exception into a null
 * result. saveByteArrayToFile overwrites a file and prints errors without passing them to the
 * caller.
 */
package com.dranodex.informer.wear;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtils {
    private static final String LOGTAG = "Informer/FileUtils";

    public static byte[] getBytesFromInputStream(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The chunk buffer holds 65535 bytes, but the output stream grows as needed, so the total
        // length is limited only by memory.
        byte[] buffer = new byte[0xFFFF];

        // read returns -1 only at end of stream; a read of 0 bytes simply loops again. The stream
        // is not closed here, so the caller must close it.
        for (int len; (len = stream.read(buffer)) != -1; )
            os.write(buffer, 0, len);

        return os.toByteArray();
    }

    public static long getModifiedTime(String pathName) {
        InformerApp.log(LOGTAG, "getModifiedTime for " + pathName);

        File f = new File(pathName);

        // File.lastModified returns 0 when the file does not exist or cannot be read.
        return f.lastModified();
    }

    public static byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    }

    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The narrowing cast wraps for sizes of 2^31 bytes or more. For example, 3,000,000,000
            // becomes negative, so the comparison below rejects it before any allocation.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // readFully throws EOFException if the file became shorter after its length was read.
            f.readFully(data);
            return data;
        } finally {
            // The finally block closes the file both after a successful read and after the size
            // exception.
            f.close();
        }
    }

    public static void saveByteArrayToFile(final byte[] byteArray, final String fileName) {
        try {
            File file = new File(fileName);

            if(!file.exists()) {    //if the file does not exist - then create it
                file.createNewFile();
            }

            // FileOutputStream truncates any existing content, so the file is fully replaced by
            // byteArray.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(byteArray);
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read, so callers must check for null
     * before using the result.
     */
    public static byte[] getByteArrayFromFile(final String path) {
        try {
            InformerApp.log(LOGTAG, "File path: " + path);

            return readFile(path);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
