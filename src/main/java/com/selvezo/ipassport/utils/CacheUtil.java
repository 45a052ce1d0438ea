/*
 * Sums the bytes under the app's cache, files, shared_prefs and databases folders and returns the
 * total in megabytes as text. getCacheSize has getCachePaths refill the shared path fields from
 * the app's data directory, then totals each folder with the recursive getFileSize.
 */
package com.selvezo.ipassport.utils;

import com.selvezo.ipassport.App;

import java.io.File;
import java.text.DecimalFormat;

public class CacheUtil {
    /**
     * Created eagerly when the class loads; every caller shares this one instance and its path
     * fields.
     */
    private static CacheUtil cacheUtil = new CacheUtil();
    /**
     * 数据源路径
     */
    private String cachePath, databasesPath, filesPath, sharedPrefsPath;

    public static CacheUtil getInstance() {
        return cacheUtil;
    }

    public String getCacheSize() {
        // Paths are rebuilt on every call from the app's data folder.
        getCachePaths();

        long cacheSize = getFileSize(new File(cachePath));
        long databasesSize = getFileSize(new File(databasesPath));
        long filesSize = getFileSize(new File(filesPath));
        long sharedPrefsSize = getFileSize(new File(sharedPrefsPath));

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Two divisions by 1024 give binary megabytes, e.g. 3,145,728 bytes gives 3.0, which the
        // "#.##" format prints as "3".
        double cacheSizeMB = (cacheSize + filesSize + sharedPrefsSize + databasesSize) / 1024.0 / 1024.0;


        return decimalFormat.format(cacheSizeMB);

    }

    private void getCachePaths() {
        String dataDir = App.getCtx().getApplicationInfo().dataDir;

        cachePath = dataDir + "/cache";
        filesPath = dataDir + "/files";
        sharedPrefsPath = dataDir + "/shared_prefs";
        databasesPath = dataDir + "/databases";
    }

    private long getFileSize(File file) {
        File[] fileList = file.listFiles();
        long size = 0;

        // A missing or unreadable folder yields a null list and counts as 0 bytes; subfolders are
        // summed by recursion.
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFileSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }
        return size;
    }

}
