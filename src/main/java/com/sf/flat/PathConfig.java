/*
 * Builds and creates the on-disk layout for downloaded games and home resources, finds the home
 * index script, builds the home URL served by the local HTTP server, and wipes stored data. The
 * directory getters chain together: getGameCenterDir picks the root, getDownloadDir and
 * getGamesDir add subfolders under it, and versioned paths append an "id_version" name from
 * buildVersionName. The launched home version is kept as a string in MainActivity's "sfhome"
 * preferences, and the resource version is kept in XFramework local storage under "sfhomeres".
 * homeId, set by initHomeIndex, is read by getCurrentGameDir and getCachedResFile.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import com.sf.flat.download.server.LocalHttpServer;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.StorageUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class PathConfig {
    public static String indexScriptUrl;
    public static int homeId;

    /**
     * Does everything clearHomeData does, then also empties the whole "JSlocalStorage" preferences
     * file instead of only one name's keys.
     */
    public static void clearAllData(Context context) {
        clearHomeData(context);
        SharedPreferences prefs = context.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Clearing "sfhome" resets the launch version, so getHomeLaunchVersion reads the default "0"
     * afterwards, and removing "sfhomeres" makes getCachedResFile fall back to version 0.
     */
    public static void clearHomeData(Context context) {
        FileUtils.deleteRecursively(new File(getDownloadDir()));
        FileUtils.deleteRecursively(new File(getGamesDir()));
        FileUtils.deleteRecursively(context.getCacheDir());
        FileUtils.deleteRecursively(context.getFilesDir());
        context.getSharedPreferences("sfhome", Context.MODE_PRIVATE).edit().clear().apply();
        XFramework.removeLocal("sfhomeres");
    }

    /**
     * A null name removes nothing. Keys are matched by prefix "sf#" + stored uid (empty if absent)
     * + "#" + name, so uid "42" and name "game" remove both "sf#42#game" and "sf#42#gamex".
     */
    public static void clearLocalStorageItems(Context context, String name) {
        if (name != null) {
            SharedPreferences prefs = context.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
            Set<String> keys = prefs.getAll().keySet();
            SharedPreferences.Editor editor = prefs.edit();
            Iterator<String> iterator = keys.iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();
                if (key.startsWith("sf#" + prefs.getString("uid", "") + "#" + name)) {
                    editor.remove(key);
                }
            }

            editor.apply();
        }

    }

    /**
     * Only entries whose name splits on "_" into exactly two parts count, and the id part is not
     * compared, so the highest version across all ids wins. With folders "3_5" and "3_7" and
     * launch version 5 the result is 7, while launch version 7 gives 0. A non-numeric second part
     * makes parseInt throw.
     */
    public static int findNewerVersion() {
        int launchVersion = getHomeLaunchVersion();
        File gamesDir = new File(getGamesDir());
        int newest;
        if (gamesDir.exists()) {
            File[] files = gamesDir.listFiles();
            int count = files.length;

            newest = 0;
            for(int index = 0; index < count; ++index) {
                File file = files[index];
                String[] parts = file.getName().split("_");
                if (parts.length == 2) {
                    int version = Integer.parseInt(parts[1]);
                    if (version > newest) {
                        newest = version;
                    }
                }
            }
        } else {
            newest = 0;
        }

        if (newest > launchVersion) {
            return newest;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first .js file whose name contains "index", in whatever order listFiles gives,
     * or null when the folder is missing or nothing matches.
     */
    public static String findIndexScript(int version, int id) {
        File gameDir = new File(getGameDir(version, id));
        if (gameDir.exists()) {
            File[] files = gameDir.listFiles();
            int count = files.length;

            for(int index = 0; index < count; ++index) {
                File file = files[index];
                if (file.getName().endsWith(".js") && file.getName().contains("index")) {
                    return file.getAbsolutePath();
                }
            }
        }

        return null;
    }

    public static File getCachedResFile() {
        // The resource version comes from local storage, defaulting to "0", and the result is null
        // unless that zip is already downloaded.
        String path = getResZipPath(Integer.parseInt(XFramework.getLocal("sfhomeres", "0")), homeId);
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * For example id 3 and version 7 give "3_7".
     */
    public static String buildVersionName(int version, int id) {
        return id + "_" + version;
    }

    public static String getCurrentGameDir() {
        return getGameDir(getHomeLaunchVersion(), homeId);
    }

    /**
     * The folder is created on demand, and the trailing separator lets callers append a file name
     * directly.
     */
    public static String getDownloadDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(getGameCenterDir());
        builder.append("download");
        builder.append(File.separator);
        File dir = new File(builder.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return builder.toString();
    }

    public static String getExternalDownloadDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(getExternalRootDir());
        builder.append("download");
        builder.append(File.separator);
        File dir = new File(builder.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return builder.toString();
    }

    public static String getExternalRootDir() {
        // Unlike getGameCenterDir, this always uses shared external storage and ignores
        // StorageUtils.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        builder.append(path);
        builder.append(File.separator);
        builder.append("xgamecenter");
        builder.append(File.separator);
        path = builder.toString();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    public static String getGameCenterDir() {
        String path;
        // The root is "xgamecenter" on external storage when StorageUtils reports it enabled, and
        // otherwise the app-private "xgamecenter" directory from the context.
        if (StorageUtils.isEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            builder.append(File.separator);
            builder.append("xgamecenter");
            builder.append(File.separator);
            path = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(XFramework.getContext().getDir("xgamecenter", Context.MODE_PRIVATE).getAbsolutePath());
            builder.append(File.separator);
            path = builder.toString();
        }

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    /**
     * No trailing separator is added, so this yields a folder path such as ".../games/3_7" that is
     * not created here.
     */
    public static String getGameDir(int version, int id) {
        return getGamesDir() + buildVersionName(version, id);
    }

    public static String getGameZipPath(int version, int id) {
        // For example ".../download/3_7.zip".
        return getDownloadDir() + buildVersionName(version, id) + ".zip";
    }

    public static String getGamesDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(getGameCenterDir());
        builder.append("games");
        builder.append(File.separator);
        File dir = new File(builder.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return builder.toString();
    }

    public static int getHomeLaunchVersion() {
        // Requires MainActivity's instance to exist, and a stored value that is not a number makes
        // parseInt throw.
        return Integer.parseInt(MainActivity.getInstance().getSharedPreferences("sfhome", Context.MODE_PRIVATE).getString("sfhomelaunch_ver", "0"));
    }

    public static String getResZipPath(int version, int id) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDownloadDir());
        // For example version 7 and id 3 give ".../download/res_3_7.zip".
        builder.append("res_");
        builder.append(buildVersionName(version, id));
        builder.append(".zip");
        return builder.toString();
    }

    public static void initHomeIndex(int id, Context context) {
        // homeId is updated on every call, but the asset scan runs only while indexScriptUrl is
        // still null.
        homeId = id;
        if (indexScriptUrl == null) {
            AssetManager assets = context.getAssets();

            try {
                String[] names = assets.list("app");
                int count = names.length;

                for(int index = 0; index < count; ++index) {
                    String name = names[index];
                    if (name.endsWith(".js") && name.contains("index")) {
                        indexScriptUrl = "file:/android_asset/app/" + name;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Used when no asset under "app" matches or listing the assets failed.
            if (indexScriptUrl == null) {
                indexScriptUrl = "file:/android_asset/app/index.js";
            }
        }

    }

    public static String resolveHomeUrl(String defaultPath, boolean updateVersion) {
        SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("sfhome", Context.MODE_PRIVATE);
        String homePath = prefs.getString("homepath", defaultPath);
        // The first seven characters are dropped to turn the stored value into a file path, so a
        // stored or default value shorter than that throws.
        File homeFile = new File(homePath.substring(7));

        // the stored home path is used only while its file still exists
        if (homeFile.exists()) {
            // The launch version becomes the text after the last "_" in the parent folder name, so
            // a parent of ".../games/3_7" stores "7".
            if (updateVersion) {
                FileUtils.removeOldVersions(homePath);
                String parent = homeFile.getParent();
                saveHomePref("sfhomelaunch_ver", parent.substring(parent.lastIndexOf("_") + 1));
            }
            defaultPath = homePath;
        }

        LocalHttpServer server = LocalHttpServer.getInstance();
        StringBuilder url = new StringBuilder();
        url.append("http://localhost:");
        url.append(server.getPort());
        url.append("/");
        url.append(defaultPath);
        return url.toString();
    }

    public static void saveResVersion(String version) {
        // Stored under the same key that getCachedResFile reads back.
        XFramework.putLocal("sfhomeres", version);
    }

    @SuppressLint({"ApplySharedPref"})
    public static void saveHomePref(String key, String value) {
        // apply writes asynchronously, so the value is visible in memory at once but may not yet
        // be on disk.
        MainActivity.getInstance().getSharedPreferences("sfhome", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
