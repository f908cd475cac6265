package com.devlomi.fireapp.utils;

import java.io.File;

public class FileUtils {

    //messages without a file have no path
    public static void deleteFile(String path) {
        // a missing file or a failed delete is ignored; nothing is reported back
        if (path != null) new File(path).delete();
    }
}
