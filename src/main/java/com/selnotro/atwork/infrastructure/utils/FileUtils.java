package com.selnotro.atwork.infrastructure.utils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return null != path && new File(path).exists();
    }
}
