/*
 * Reports a file's length in bytes, giving 0 for directories as well as missing paths.
 */
package com.solreren.base;

import java.io.File;

public class FileUtils {

    // 文件字节数，不存在时为 0
    public static long getSizeNum(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
