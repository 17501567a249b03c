package com.app.okxueche.util;

import java.io.File;

/** Sizes of files on disk. */
public class FileSizeUtil {

    /** The bytes of the file at path; 0 when there is none. */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
