package com.devlomi.fireapp.utils;

import java.io.File;

public class FileUtils {

    //messages without a file have no path
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
