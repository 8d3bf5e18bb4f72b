/*
 * Deletes a file or a whole folder tree, returning File.delete's result for the given path.
 */
package com.prinero.auvilink.utils;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is no folder or can't be read; then only the path
        // itself is deleted.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
