/*
 * File helpers that log each step through MobileApp.log. They read a path's modification time,
 * pick the most recently modified entry in a directory, and read or overwrite a whole file as
 * bytes. The readers pass IOException on to the caller, while the directory scan and the writer
 * catch failures.
 */
package informer.support;

import com.dranodex.informer.wear.MobileApp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static long getLastModified(String path) {
        MobileApp.log("Informer/FileUtils", "getLastModified for "+path);
        if (path==null) {
            MobileApp.log("Informer/FileUtils", "path is null. Returning 0");
            return 0;
        }

        File file = new File(path);
        // File.lastModified gives 0 when the file is missing or unreadable, the same value
        // returned for a null path.
        long lastModified = file.lastModified();

        MobileApp.log("Informer/FileUtils", "lastModified() = "+lastModified);

        return lastModified;
    }

    /**
     * Gets latest File in given directory.
     *
     * @param dirPath path to directory
     * @return String absolutePath of the latest file
     *          null if there are no files in folder
     */
    public static String getLatestFileFromDir(String dirPath) {
        MobileApp.log("Informer/FileUtils", "getLatestFilefromDir: " + dirPath);

        try {
            File dir = new File(dirPath);

            MobileApp.log("Informer/FileUtils", "dir.lastModified() = " + dir.lastModified());

            // listFiles returns null when the path is not a directory or cannot be read, so both
            // cases end as null, just like an empty folder.
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                MobileApp.log("Informer/FileUtils", "There are NO FILES! Returning..");
                return null;
            }

            MobileApp.log("Informer/FileUtils", "There are " + files.length + " files found.");

            File lastModifiedFile = files[0];
            MobileApp.log("Informer/FileUtils", lastModifiedFile.lastModified() + " isFile " + lastModifiedFile.isFile() + " files[0]: "
                    + lastModifiedFile.getName());

            MobileApp.log("Informer/FileUtils", "Sorting files by lastModified..");
            // Linear scan that keeps the newest entry; because of the strict less-than, ties keep
            // the entry met first in listFiles order, which is unspecified.
            for (int i = 1; i < files.length; i++) {
                // An entry named "Private" or "Sent" is replaced by files[i] before the
                // comparison, so it only stays as the result when it is the single entry or
                // becomes the candidate on the last iteration.
                if (lastModifiedFile.getName().equals("Private")
                        || lastModifiedFile.getName().equals("Sent")) {
                    MobileApp.log("Informer/FileUtils", "Since lastModifiedFile was " + lastModifiedFile.getName());
                    lastModifiedFile = files[i];
                    MobileApp.log("Informer/FileUtils", "Taking a new candidate: " + lastModifiedFile.getName());
                }

                if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                    lastModifiedFile = files[i];
                }
            }
            String latestFilePath = lastModifiedFile.getAbsolutePath();
            MobileApp.log("Informer/FileUtils", "Returning " + latestFilePath);
            return latestFilePath;
        }catch(Exception e){
            MobileApp.log("Informer/FileUtils", "⚠️ Caught exception while trying to getLatestFilefromDir: "+e.toString());
            return null;
        }
    }


    public static byte[] readBytes(File file) throws IOException {
        // The buffer is sized from the length read before opening; readFully then throws
        // EOFException if the file holds fewer bytes than that.
        byte[] b = new byte[(int) file.length()];

        BufferedInputStream bs = new BufferedInputStream(new FileInputStream(
                file));
        DataInputStream dis = new DataInputStream(bs);
        try {
            dis.readFully(b);
        } finally {
            // Closing the outer DataInputStream also closes the buffered and file streams beneath
            // it.
            dis.close();
        }
        MobileApp.log("Informer/FileUtils", "Success. Returning byte array");
        return b;
    }

    public static byte[] readFileBytes(String path) throws IOException {
        MobileApp.log("Informer/FileUtils", "Reading file "+path);
        File file = new File(path);

        return FileUtils.readBytes(file);
    }

    public static void writeBytes(byte[] data, String path) {
        try {
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }

        // FileOutputStream truncates existing content, so the file ends up holding exactly data;
        // any failure is only printed, and the caller gets no signal.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
