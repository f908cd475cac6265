package com.devlomi.fireapp.utils

import java.io.File

/**
 * only the last path segment is kept: "/a/b/photo.jpg" gives "photo.jpg"
 */
object FileNames {
    //the name of the file at path, what it is stored under on the server
    fun getFileName(path: String): String = File(path).name
}
