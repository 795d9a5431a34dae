/*
 * Keeps a file cache under the "config" folder resolved by IOUtilities.getExternalFile, together
 * with an in-memory map of soft-referenced drawables keyed by image name or path. Downloads are
 * streamed into files while progress is reported to one static listener. The loadAndUnZip methods
 * then unzip the written archive, either keeping its folder layout or flattening it. Progress is
 * shared static state: the download phase leaves sCurrProgress near 80 and the unzip phase spreads
 * the rest up to 100, so setProgressListener should come before a load and clearProgressListener
 * after it. genScreenFitableImage works out a power-of-two sample size from the image and screen
 * sizes through the static scaleFactor, requiredSize and mainLength fields.
 */
package com.sellalin.dlengjing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sellalin.dlengjing.FlashActivty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * class ImageCacheManager
 * 说明: 图片缓存处理
 */

public final class ImageCacheManager {

    private static final String TAG = ImageCacheManager.class.getName();

    /**
     * Shared between genScreenFitableImage and updateScaleFactor: the caller sets requiredSize and
     * mainLength, and updateScaleFactor halves mainLength and leaves the power-of-two result in
     * scaleFactor.
     */
    private static int scaleFactor;
    private static int requiredSize;
    private static int mainLength;
    /**
     * Base folder name; every cache path below is built from it and resolved through
     * IOUtilities.getExternalFile.
     */
    public static final String DIR = ".SuzhouMesuemZip";

    private static final String CACHE_DIR = DIR + "/config";
    /**
     * Ends with "/", so the "test" relic dir is the config folder itself rather than a sub-folder.
     */
    private static final String CACHE_DIR_RELIC_TEST = CACHE_DIR + "/";
    private static final String CACHE_DIR_RELIC = CACHE_DIR + "/WenwuList";
    private static final String CACHE_DIR_SCENE = CACHE_DIR + "/SceneList";
    private static final String CACHE_DIR_NEWS = CACHE_DIR + "/NewsList";
    private static final String CACHE_DIR_EXHIBITION = CACHE_DIR + "/ExhibitionHall";

    private static final String CACHE_DIR_STORAGE = CACHE_DIR + "/Class";

    /**
     * The File returned by getCacheDirByName is turned into its path string by the concatenation,
     * so the result is "<resolved Class dir>/index.xml".
     */
    public static String getClassifiedExhibitionIndexFilePath() {
        return getCacheDirByName(CACHE_DIR_STORAGE) + "/index.xml";
    }

    public static String getExhibitionIndexFilePath() {
        return getCacheDirByName(CACHE_DIR_EXHIBITION) + "/index.xml";
    }

    private static final String CACHE_FILENAME_POSTFIX = ".zip";
    public static final String SCREEN_SHOT_FILE = "screenshot.png";

    /**
     * 版本文件名
     */
    private static final String VERSION_FILE = "version.xml";

    /**
     * Memory cache keyed by the name or full path passed in; values are soft references, so the
     * garbage collector may clear a drawable while its key stays in the map until
     * removeRecycledItemRef drops it.
     */
    private static final HashMap<String, SoftRefedPilot<FastBitmapDrawable>> sArtCache = new HashMap<String, SoftRefedPilot<FastBitmapDrawable>>();
    /**
     * Every reference created in this class (cacheImage and loadCachedImage) registers with this
     * queue, which is what lets removeRecycledItemRef cast polled entries to SoftRefedPilot.
     */
    private static final ReferenceQueue<FastBitmapDrawable> sRefQueue = new ReferenceQueue<FastBitmapDrawable>();

    /**
     * .zip 结尾的文件名过滤器
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Matches by suffix only, so cleanupDiskCache deletes any name ending in ".zip",
            // whatever its case-sensitive prefix.
            return filename.endsWith(CACHE_FILENAME_POSTFIX);
        }
    };

    /**
     * 开始界面监听器
     */
    private static FlashActivty.StartProgressListener sListener = null;
    /**
     * 当前进度
     */
    private static int sCurrProgress = 0;

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private ImageCacheManager() {
    }

    /**
     * getCacheDirectory
     * 说明: 获取缓存目录
     *
     * @return
     */
    public static File getCacheDirectory() {
        return IOUtilities.getExternalFile(CACHE_DIR); // 公共文件夹
    }

    public static String getVersionFileFullName() {
        // String concatenation uses the File's path, so this is the cache directory path plus
        // "/version.xml"; the directory is not created here.
        return getCacheDirectory() + "/" + VERSION_FILE;
    }

    /**
     * getCacheClassifiedExhibitionDir
     * 说明: 获取分类目录下的.zip文件缓存文件夹
     *
     * @return
     */
    public static String getCacheClassifiedExhibitionDir() {
        // Converts the File from getCacheDirByName into its path string; no directory is created,
        // prepareAllSubDirs does that.
        String savePath = "";
        savePath += getCacheDirByName(CACHE_DIR_STORAGE);
        return savePath;
    }

    /**
     * getCacheExhibitionDir
     * 说明: 获取展厅目录下的.zip文件缓存文件夹
     *
     * @return
     */
    public static String getCacheExhibitionDir() {
        String savePath = "";
        savePath += getCacheDirByName(CACHE_DIR_EXHIBITION);
        return savePath;
    }

    /**
     * getCacheNewsDir
     * 说明: 获取新闻路径
     *
     * @return
     */
    public static String getCacheNewsDir() {
        String savePath = "";
        savePath += getCacheDirByName(CACHE_DIR_NEWS);
        return savePath;
    }

    /**
     * getCacheSceneDir
     * 说明: 获取场景路径
     *
     * @return
     */
    public static String getCacheSceneDir() {
        String savePath = "";
        savePath += getCacheDirByName(CACHE_DIR_SCENE);
        return savePath;
    }

    /**
     * getCacheRelicTestDir
     * 说明: 获取展品路径测试
     *
     * @return
     */
    public static String getCacheRelicTestDir() {
        String savePath = "";
        savePath += getCacheDirByName(CACHE_DIR_RELIC_TEST);
        return savePath;
    }

    /**
     * getImageFileCached
     * 说明: 获取图片文件
     *
     * @param picName
     * @return
     */
    public static File getImageFileCached(String picName) {
        // Only builds the path under the cache directory; use isImageFileCached to check that the
        // file exists.
        return new File(getCacheDirectory(), picName);
    }

    /**
     * getCacheRelicDir
     * 说明: 获取缓存展品目录
     *
     * @return
     */
    public static String getCacheRelicDir() {
        String savePath = "";
        savePath += getCacheDirByName(CACHE_DIR_RELIC);
        return savePath;
    }

    /**
     * getCacheDirByName
     * 说明: 获取文件目录
     *
     * @param fullDirName
     * @return
     */
    public static File getCacheDirByName(String fullDirName) {
        return IOUtilities.getExternalFile(fullDirName);
    }

    /**
     * 准备 .zip 文件目录
     *
     * @param zipFile
     */
    public static void prepareZipFileDir(String zipFile) {
        File cacheDir;
        try {
            // Strips the extension from the archive name, e.g. "Scene.zip" gives the folder
            // "config/Scene". A name with no "." makes substring(0, -1) throw, which lands in the
            // IndexOutOfBoundsException handler below and creates nothing.
            String zipDirName = zipFile.substring(0, zipFile.lastIndexOf("."));
            // prepareCacheByExtDir already creates the folder and its ".noimage" file when
            // missing.
            cacheDir = prepareCacheByExtDir(getCacheDirByName(CACHE_DIR + "/" + zipDirName));
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
                new File(cacheDir, ".noimage").createNewFile();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.d("ZipFile Format Exception", "remote file doesn't end with .zip");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 为所有缓存文件创建子目录
     */
    public static void prepareAllSubDirs() {
        try {
            // The five data folders; Relic test is not in this list. The try wraps the whole loop,
            // so one IOException leaves the remaining folders uncreated.
            String[] caches = {CACHE_DIR_STORAGE, CACHE_DIR_EXHIBITION, CACHE_DIR_SCENE, CACHE_DIR_NEWS, CACHE_DIR_RELIC};
            File cacheDir;
            for (int i = 0; i < caches.length; i++) {
                cacheDir = prepareCacheByExtDir(getCacheDirByName(caches[i]));
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                    new File(cacheDir, ".noimage").createNewFile();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "SD card maybe unavailable now, we failed to create a new directory");
        }
    }

    /**
     * unzip
     * 说明: 解zip压缩包
     *
     * @param zipFile   目标压缩文件的路径
     * @param targetDir 解压到的SD卡路径
     */
    public static boolean unzip(String zipFile, String targetDir) {

        // Extracts every file entry under targetDir, keeping the archive's folder layout, and
        // reports progress from sCurrProgress up to 100. targetDir is joined to entry names by
        // plain concatenation, so it must end with "/" (callers pass cacheDir + "/"). Returns
        // false on any failure; files already extracted stay on disk.
        int BUFFER = 1024 * 4;
        String strEntry; // 保存每个zip的条目名称
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            // For a local file this is its compressed size. Progress divides the archive bytes
            // read so far by it.
            int totalSize = fis.available();
            int bytesTotalRead = 0;

            ZipEntry entry;
            // getNextEntry positions the stream at the next entry; the inner read loop then
            // returns -1 at the end of that entry, not at the end of the archive.
            while ((entry = zis.getNextEntry()) != null) {

                try {
                    Log.i("Unzip: ", "=" + entry);
                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();

                    // Names ending in "/" are folder entries and are skipped; folders are instead
                    // created from each file's parent path. An empty name also matches here (-1 ==
                    // -1) and is skipped.
                    if (strEntry.lastIndexOf("/") == strEntry.length() - 1) {
                        Log.d(TAG, "an folder detected in the zipping file");
                        continue;
                    }

                    File entryFile = new File(targetDir + strEntry);
                    // Both sides are canonical and the base ends with a separator, so an entry
                    // such as "../x" that resolves outside targetDir is skipped instead of
                    // written.
                    String basePath = new File(targetDir).getCanonicalPath() + File.separator;
                    if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                        Log.d(TAG, "an entry outside the target directory skipped: " + strEntry);
                        continue;
                    }
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                        // Counts compressed bytes taken from the file so far, including any
                        // read-ahead by the BufferedInputStream, so the figure tracks the archive
                        // rather than the extracted size.
                        bytesTotalRead = totalSize - fis.available();
                        // 更新进度
                        int progress = (int) ((100 - sCurrProgress) * (bytesTotalRead * 1.0f / totalSize));
                        updateProgress(sCurrProgress + progress);
                    }
                    dest.flush();
                    // Each entry's stream is closed here; the finally block only covers the last
                    // one, for the case where an entry fails part way.
                    dest.close();
                } catch (Exception cwj) {
                    cwj.printStackTrace();
                    // Rethrown so the outer catch turns any per-entry failure into a false return.
                    throw cwj;
                }
            }
            zis.close();
            Log.i("Unzip: ", "Zip complete");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtilities.closeStream(dest);
            IOUtilities.closeStream(zis);
        }
    }

    /**
     * unzip
     * 说明: 解3D .zip 压缩包
     *
     * @param zipFile   目标压缩文件的路径
     * @param targetDir 解压到的SD卡路径
     */
    public static boolean unzip3D(String zipFile, String targetDir) {

        // Like unzip but flattens the archive: every file entry is written straight into a folder
        // named after the archive path minus its extension. targetDir only appears in the printed
        // line.
        int BUFFER = 1024 * 4;
        String strEntry; // 保存每个zip的条目名称

        System.out.println(zipFile + "FF" + targetDir);
        // Runs before the try, so an archive path with no "." throws out of this method instead of
        // returning false.
        String zipDirName = zipFile.substring(0, zipFile.lastIndexOf("."));

        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {

            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));

            int totalSize = fis.available();
            int bytesTotalRead = 0;

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                try {
                    Log.i("Unzip: ", "=" + entry);
                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();
                    System.out.println(strEntry + "WWW");
                    if (strEntry.lastIndexOf("/") == strEntry.length() - 1) {
                        Log.d(TAG, "an folder detected in the zipping file");
                        continue;
                    }

                    // 只取条目的文件名, 解压到与压缩包同名的目录下
                    File entryFile;
                    // Keeps the leading "/" so the name joins zipDirName directly. Folder
                    // structure is dropped, and entries with the same file name in different
                    // folders overwrite each other. A name with no "/" gives pos -1 and keeps the
                    // whole name.
                    int pos = strEntry.lastIndexOf("/");
                    String remoteFileName = "/" + strEntry.substring(pos + 1, strEntry.length());
                    entryFile = new File(zipDirName + remoteFileName);
                    System.out.println(zipDirName + remoteFileName + "WWW");
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                        bytesTotalRead = totalSize - fis.available();
                        // update progress
                        int progress = (int) ((100 - sCurrProgress) * (bytesTotalRead * 1.0f / totalSize));
                        updateProgress(sCurrProgress + progress);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception cwj) {
                    cwj.printStackTrace();
                    throw cwj;
                }
            }
            zis.close();
            Log.i("Unzip: ", "Zip complete");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtilities.closeStream(dest);
            IOUtilities.closeStream(zis);
        }
    }

    /**
     * cleanupCache
     * 说明: 清理缓存
     */
    public static void cleanupCache() {
        // Only detaches callbacks of drawables still alive; map entries and their bitmaps are
        // kept.
        for (SoftRefedPilot<FastBitmapDrawable> reference : sArtCache.values()) {
            FastBitmapDrawable drawable = reference.get();
            if (drawable != null) drawable.setCallback(null);
        }
    }

    /**
     * cleanupDiskCache
     * 说明: 清理所有磁盘缓存
     */
    public static void cleanupDiskCache() {
        File cacheDir = getCacheDirectory();
        // listFiles returns null when the directory does not exist or cannot be listed, which the
        // loop guard handles; only files directly in the cache directory are matched.
        File[] files = cacheDir.listFiles(cacheFileFilter);
        for (int i = 0; files != null && i < files.length; ++i) {
            files[i].delete();
        }
    }

    public static void setProgressListener(FlashActivty.StartProgressListener listener) {
        // Single static slot; a later call replaces the earlier listener.
        sListener = listener;
    }

    public static void clearProgressListener() {
        // Also resets sCurrProgress so the next unzip does not scale from a stale base.
        sListener = null;
        sCurrProgress = 0;
    }

    /**
     * 更新进度
     *
     * @param value
     */
    public static void updateProgress(int value) {
        if (sListener != null) {
            sListener.onProgressChanged(value);
        }
    }

    /**
     * loadFileToSdCard
     * 说明: 加载到SD卡
     *
     * @param mFileSize    文件大小
     * @param input        文件流
     * @param fileName     文件名
     * @return
     */
    public static boolean loadFileToSdCard(int mFileSize, InputStream input, String fileName){
        // Writes the stream to fileName as given (not under the cache directory), reporting 5 and
        // then roughly 0..80 as bytes arrive. The caller still owns input and must close it; only
        // the output file is closed here.
        File newFile;
        FileOutputStream output = null;
        int BUFFER_SIZE = 4 * 1024; // set the buffer size
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean result = false;

        try {
            prepareCache();
            // 更新进度
            sCurrProgress = 5;
            updateProgress(sCurrProgress);

            newFile = new File(fileName);
            output = new FileOutputStream(newFile);

            int count;
            int allCount = 0;
            while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                output.write(buffer, 0, count);
                allCount += count;
                // 更新进度
                sCurrProgress = (int) ((float) (allCount * 80L) / (mFileSize * 100L) * 100.0f);
                updateProgress(sCurrProgress);
            }

            output.flush();
            result = true;
            // 更新进度
            updateProgress(sCurrProgress);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtilities.closeStream(output);
        }
        // false if opening, reading or writing failed; a partly written file may then remain.
        return result;
    }

    /**
     * loadAndUnZipFileToSdCard
     * 说明: 加载并解压zip文件到SD卡
     *
     * @param mFileSize  文件大小
     * @param input      文件流
     * @param fileName   文件名称
     * @return
     */
    public static boolean loadAndUnZipFileToSdCard(int mFileSize, InputStream input, String fileName){
        // Ensures the cache root, the five data folders and a folder named after the archive exist
        // before writing. Only prepareCache and input.available() can throw here; the other two
        // handle their own errors.
        File cacheDir;
        try {
            cacheDir = prepareCache();
            prepareAllSubDirs();
            prepareZipFileDir(fileName);
            Log.i("ImageCacheManager", "inputStream (Zip file) size: " + input.available());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream output = null;
        File newFile;
        int BUFFER_SIZE = 4 * 1024; // set the buffer size
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean result = false;
        // fileName is relative to the cache directory, e.g. "Scene.zip" is written as
        // "<cache>/Scene.zip".
        newFile = new File(cacheDir, fileName);

        try {
            // 更新进度
            sCurrProgress = 5;
            updateProgress(sCurrProgress);

            output = new FileOutputStream(newFile);

            int count;
            int allCount = 0;
            while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                output.write(buffer, 0, count);
                allCount += count;
                // 更新进度
                sCurrProgress = (int) ((float) (allCount * 80L) / (mFileSize * 100L) * 100.0f);
                updateProgress(sCurrProgress);
            }

            output.flush();
            // true once the archive is written. A failed extraction below sets it back to false.
            result = true;

            // 更新进度
            updateProgress(sCurrProgress);

            Log.i("unzip", "from " + cacheDir + "/" + fileName + " -> " + cacheDir + "/");
            // unzip opens the written archive again by its path and extracts it into the cache
            // root with folders kept.
            result = unzip(cacheDir + "/" + fileName, cacheDir + "/");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtilities.closeStream(output);
        }

        return result;
    }

    /**
     * Same download flow as loadAndUnZipFileToSdCard, but the archive is handed to unzip3D, so its
     * files end up flattened into the folder named after the archive.
     */
    public static boolean loadAndUnZipFileToSdCard3D(int mFileSize, InputStream input, String fileName){
        File cacheDir;
        try {
            cacheDir = prepareCache();
            prepareAllSubDirs();
            prepareZipFileDir(fileName);
            Log.i("ImageCacheManager", "inputStream (Zip file) size: " + input.available());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream output = null;
        File newFile;
        int BUFFER_SIZE = 4 * 1024; // set the buffer size
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean result = false;
        newFile = new File(cacheDir, fileName);

        try {
            // 更新进度
            sCurrProgress = 5;
            updateProgress(sCurrProgress);

            output = new FileOutputStream(newFile);

            int count;
            int allCount = 0;
            while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                output.write(buffer, 0, count);
                allCount += count;
                // 更新进度
                sCurrProgress = (int) ((float) (allCount * 80L) / (mFileSize * 100L) * 100.0f);
                updateProgress(sCurrProgress);
            }

            output.flush();
            result = true;

            // 更新进度
            updateProgress(sCurrProgress);

            Log.i("unzip", "from " + cacheDir + "/" + fileName + " -> " + cacheDir + "/");
            // unzip3D writes into "<cache>/<fileName without extension>", the folder prepared by
            // prepareZipFileDir above.
            result = unzip3D(cacheDir + "/" + fileName, cacheDir + "/");

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IOUtilities.closeStream(output);
        }

        return result;
    }

    /**
     * cacheImage
     * 说明: 缓存图片
     *
     * @param picName
     * @param bitmap
     * @param fmt
     * @return
     */
    public static boolean cacheImage(String picName, Bitmap bitmap, Bitmap.CompressFormat fmt) {
        FileOutputStream output = null;
        File cacheDir;
        try {
            cacheDir = prepareCache();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // picName is resolved against the cache directory, so it is normally a plain file name
        // such as "screenshot.png".
        File newImage = new File(cacheDir, picName);
        try {
            // The drawable is put in memory before the file is written, so it stays cached even
            // when opening the file fails and false is returned.
            sArtCache.put(picName, (new SoftRefedPilot<FastBitmapDrawable>(picName, new FastBitmapDrawable(bitmap), sRefQueue)));

            // Each insert also drops at most one cleared reference from the map.
            removeRecycledItemRef();

            output = new FileOutputStream(newImage);
            // The quality argument 100 is ignored for PNG, which is lossless; the result of
            // compress is not checked.
            bitmap.compress(fmt, 100, output);
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            IOUtilities.closeStream(output);
        }
        return true;
    }

    /**
     * removeRecycledItemRef
     * 说明: 移除记录项
     */
    private static void removeRecycledItemRef() {
        // poll does not block and returns null when no reference has been cleared; one call
        // removes at most one stale key.
        SoftRefedPilot<FastBitmapDrawable> rr = (SoftRefedPilot<FastBitmapDrawable>) sRefQueue.poll();

        if (rr != null) {
            // Removes by key, so if the same key was already re-cached with a new reference, that
            // newer entry is dropped as well.
            sArtCache.remove(rr.key);
        }
    }

    public static Bitmap loadFullPathImage(String picName) {
        // picName is used as a complete path; the memory map is still keyed by that path.
        return loadCachedImage(picName, false);
    }

    public static Bitmap loadImage(String picName) {
        // picName is resolved relative to the cache directory.
        return loadCachedImage(picName, true);
    }

    /**
     * 内存中 -> SDCard
     *
     * @param picName
     * @param withBasicPath
     * @return
     */
    private static Bitmap loadCachedImage(String picName, boolean withBasicPath) {
        // Memory first, then disk; a disk hit is put back into the map, so the next call with the
        // same key is served from memory while the reference lives.
        Bitmap bmp;
        FastBitmapDrawable drawable = getCachedDrawable(picName);
        if (drawable != null) {
            Log.d("load Image via MEM cache", picName);
            bmp = drawable.getBitmap();
        } else {
            bmp = loadImageFromSDCard(picName, withBasicPath);
            if (bmp != null) {
                Log.d("load Image via DISK cache", picName);
                sArtCache.put(picName, (new SoftRefedPilot<FastBitmapDrawable>(picName, new FastBitmapDrawable(bmp), sRefQueue)));
                removeRecycledItemRef();
            }
        }
        return bmp;
    }

    public static FastBitmapDrawable getCachedDrawable(String picName) {
        FastBitmapDrawable drawable = null;
        // Returns null both when the key was never cached and when the garbage collector has
        // cleared the soft reference.
        SoftReference<FastBitmapDrawable> reference = sArtCache.get(picName);
        if (reference != null) {
            drawable = reference.get();
        }
        return drawable;
    }

    /**
     * isImageFileCached
     * 说明: 图片文件是否已被缓存
     *
     * @param picName
     * @return
     */
    public static boolean isImageFileCached(String picName) {
        // Checks only that the file exists, not whether it decodes or is in the memory map.
        File file = new File(getCacheDirectory(), picName);
        return file.exists();
    }

    /**
     * loadImageFromSDCard
     * 说明: 从SDCard加载图片
     *
     * @param picName
     * @param fromBaseDir
     * @return
     */
    private static Bitmap loadImageFromSDCard(String picName, boolean fromBaseDir) {
        Bitmap bitmap = null;
        File file;
        if (fromBaseDir) {
            file = new File(getCacheDirectory(), picName);
        } else {
            file = new File(picName);
        }
        // Missing files, files that cannot be opened, and data BitmapFactory cannot decode all
        // yield null.
        if (file.exists()) {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(stream, null, null);
            } catch (FileNotFoundException e) {
            } finally {
                IOUtilities.closeStream(stream);
            }
        }
        return bitmap;
    }

    /**
     * getFullPathScreenshotFile
     * 说明: 获取截屏文件全路径
     *
     * @return
     */
    // 获取截屏文件全路径
    public static File getFullPathScreenshotFile() {
        File newImage;
        try {
            // prepareCache creates the cache directory if needed, so the returned path has an
            // existing parent; null only when preparing the directory throws.
            newImage = new File(ImageCacheManager.prepareCache(), SCREEN_SHOT_FILE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return newImage;
    }

    /**
     * saveScreenshot
     * 说明: 截屏保存
     *
     * @param bitmap
     * @return
     */
    // 截屏保存
    public static boolean saveScreenshot(Bitmap bitmap) {
        // Writes the cache directory's screenshot.png and also replaces its memory cache entry.
        return cacheImage(SCREEN_SHOT_FILE, bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * fetchScreenshot
     * 说明: 截屏获取
     *
     * @return
     */
    public static Bitmap fetchScreenshot() {
        // Served from the memory map when the soft reference is still alive, otherwise decoded
        // from the cache directory.
        return loadImage(SCREEN_SHOT_FILE);
    }

    /**
     * prepareCache
     * 说明: 创建目录
     *
     * @return
     * @throws IOException
     */
    private static File prepareCache() throws IOException {
        // Only the cache root is made here; a ".noimage" file is created only when the folder had
        // to be made.
        File cacheDir = getCacheDirectory();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            new File(cacheDir, ".noimage").createNewFile();
        }
        return cacheDir;
    }

    /**
     * prepareCacheByExtDir
     * 说明: 创建目录(由文件构造而成)
     *
     * @param cacheDir
     * @return
     * @throws IOException
     */
    private static File prepareCacheByExtDir(File cacheDir) throws IOException {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            new File(cacheDir, ".noimage").createNewFile();
        }
        return cacheDir;
    }

    /**
     * genScreenFitableImage
     * 说明: 生成适应屏幕的图片
     *
     * @param fullPathImageName
     * @return
     */
    public static Bitmap genScreenFitableImage(String fullPathImageName) {

        // Decodes the image down by a power-of-two sample size near the screen size, adjusts it to
        // the screen, and caches the result under the full path. A memory hit returns the bitmap
        // already adjusted; any failure returns null.
        Bitmap bitmap;
        InputStream fileStream = null;

        FastBitmapDrawable drawable = getCachedDrawable(fullPathImageName);
        if (drawable != null) {
            Log.d("Image cache hit", fullPathImageName);
            bitmap = drawable.getBitmap();
        } else {

            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight without allocating pixels;
                // its return value is ignored.
                opt.inJustDecodeBounds = true;

                fileStream = new FileInputStream(fullPathImageName);
                BitmapFactory.decodeStream(fileStream, null, opt);

                /*
                 * 获取屏幕宽度和高度, 取最短边作为基准.
                 */
                final int screenWidth = FlashActivty.FULL_SCREEN_WIDTH;
                final int screenHeight = FlashActivty.FULL_SCREEN_HEIGHT;
                // Default rule: the image's longer side is halved until one more halving would
                // fall below the screen's shorter side.
                requiredSize = Math.min(screenWidth, screenHeight);

                /*
                 * 计算合适的缩放倍数 - 即为2的自然数次幂
                 */
                final int currWidth = opt.outWidth;
                final int currHeight = opt.outHeight;
                mainLength = Math.max(currHeight, currWidth);
                updateScaleFactor();

                /*
                 * 如果图片尺寸比屏幕大, 则调整 图片尺寸, 以适应屏幕分辨率.
                 */
                if (currWidth > screenWidth && currHeight > screenHeight) {

                    // Integer ratios choose the dimension to fit. Screen 1920x1080 and image
                    // 4000x3000: 4000/1920 = 2 and 3000/1080 = 2, not greater, so height is used:
                    // 3000 -> 1500, and scale factor 2.
                    if (currWidth / screenWidth > currHeight / screenHeight) {
                        // reset main length to width
                        requiredSize = screenWidth;
                        mainLength = currWidth;
                    } else {
                        // reset main length to height
                        requiredSize = screenHeight;
                        mainLength = currHeight;
                    }
                    updateScaleFactor();
                }

				/*
                 * 针对不同比例长宽的图片特别处理（全景）
				 */
                boolean similarHalfWidth = (Math.abs((screenWidth - currHeight) * 1.0 / screenHeight) < 0.2);

                // Very wide images (integer aspect above 6, under 10 screen widths) are sampled by
                // height. A 14400x1800 image on 1920x1080: 14400/1800 = 8, 14400/1920 = 7, and
                // 1800 -> 900 is below 1080, so the factor is 1 and the full width is kept.
                if (screenWidth > screenHeight && similarHalfWidth && (currWidth / currHeight) > 6 && (currWidth / screenWidth) < 10) {
                    requiredSize = screenHeight;
                    mainLength = currHeight;
                    updateScaleFactor();
                }

				/*
                 * 进行缩放处理
				 */
                opt = new BitmapFactory.Options();
                // inSampleSize is always a power of two here, as produced by updateScaleFactor.
                opt.inSampleSize = scaleFactor;
                opt.inJustDecodeBounds = false;

                Log.d(TAG, "scale factor: " + String.valueOf(scaleFactor));
                // 读取尺寸时已消耗了文件流, 重新打开后再解码
                IOUtilities.closeStream(fileStream);
                fileStream = new FileInputStream(fullPathImageName);
                bitmap = BitmapFactory.decodeStream(fileStream, null, opt);

                // A height within a quarter of the screen height is stretched to exactly the
                // screen height, keeping the width. With screen height 1080, 900 differs by 180 <
                // 270 and becomes 1080.
                if (Math.abs(bitmap.getHeight() - screenHeight) < (screenHeight / 4)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), screenHeight, false);
                }

                // A bitmap still larger than the screen in both dimensions is scaled to exactly
                // screen size, so the aspect ratio is not kept.
                if (bitmap.getWidth() > screenWidth && bitmap.getHeight() > screenHeight) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);
                    Log.d(TAG, "cache image adjusted to fit for the screen");
                }

                // Puts the bitmap into memory under fullPathImageName, so later calls with the
                // same path hit the map; the result of the disk write is not checked.
                cacheImage(fullPathImageName, bitmap, Bitmap.CompressFormat.PNG);
                Log.d(TAG, fullPathImageName + " cached successfully");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                // A decode that yields null ends here through the exception on the first bitmap
                // access, so the method returns null.
                e.printStackTrace();
                return null;
            } finally {
                if (fileStream != null) {
                    IOUtilities.closeStream(fileStream);
                }
            }
        }

        return bitmap;
    }

    /**
     * 更新缩放比例
     */
    private static void updateScaleFactor() {
        // Consumes mainLength: it ends as the sampled longer side. Example: mainLength 4000 and
        // requiredSize 1080 give 4000 -> 2000 (factor 2), then 1000 < 1080 stops, so the factor is
        // 2.
        scaleFactor = 1;
        while (mainLength / 2 >= requiredSize) {
            mainLength /= 2;
            scaleFactor *= 2;
        }
    }

}
