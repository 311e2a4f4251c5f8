/*
 * Offers string helpers for paths, where a trailing separator marks a directory. It also lists a
 * directory's contents in a fixed order and reports whether external storage is readable or
 * writable from its Environment state. The add/remove separator helpers keep directory strings
 * consistent for isDirectory and getNameFile. getFiles returns "..", then subdirectories ending in
 * a separator, then files.
 */
package zenratra.com.contofamiglia.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileSystemHelper {

    /**
     * Appended to the start directory to form the first entry that getFiles returns.
     */
    public final static String DIR_UP = "..";

    public static String getPathNameRootDevice() {
        return Environment.getRootDirectory().getAbsolutePath().trim();
    }

    public static String getPathNameRootSD() {
        return Environment.getExternalStorageDirectory().getAbsolutePath().trim();
    }

    /**
     * This check is purely textual and never queries the filesystem.
     */
    public static boolean isDirectory(String pathName) {
        return pathName.trim().endsWith(File.separator);
    }

    /**
     * For example, "/sdcard/docs/" loses its trailing separator to become "/sdcard/docs", and then
     * yields "docs". A lone "/" is returned as is.
     */
    public static String getNameFile(String pathName) {
        String ret = FileSystemHelper.removeDirSep(pathName.trim());

        if ((ret.length() > 1) && (!ret.endsWith(File.separator))) {
            int pos = ret.lastIndexOf(File.separator);

            if (pos != -1) {
                ret = ret.substring(pos + 1);
            }
        }

        return ret;
    }

    public static String removeDirSep(String pathName) {
        String ret = pathName.trim();

        // The length check keeps a root "/" from being reduced to "".
        if ((ret.length() > 1) && (ret.endsWith(File.separator))) {
            ret = ret.substring(0, ret.length() - File.separator.length());
        }
        return ret;
    }

    public static String addDirSep(String pathName) {
        String ret = pathName.trim();

        // An empty string stays empty rather than becoming a bare separator.
        if ((ret.length() > 0) && (!ret.endsWith(File.separator))) {
            ret += File.separator;
        }
        return ret;
    }

    public static String[] GetRoots() {
        List<String> ret = new ArrayList<>();

        File[] root = File.listRoots();

        if ((root != null) && (root.length > 0)) {
            for (File f : root) {
                ret.add(FileSystemHelper.addDirSep(f.getAbsolutePath()));
            }

            // Entries are sorted case-insensitively through ordinaArray.
            ordinaArray(ret);
        }

        String[] ar = new String[ret.size()];
        return ret.toArray(ar);
    }

    /**
     * Returns false both when the path already exists and when mkdir fails. mkdir creates only the
     * last level, so the parent must already exist.
     */
    public static boolean createSubDir(String dirname) {
        boolean esito = false;

        File f = new File(dirname);
        if (!f.exists()) {
            esito = f.mkdir();
        }

        return esito;
    }

    /**
     * A read-only mount returns true when vuoleScrittura is false and false when it is true. Any
     * unmounted state returns false in both cases.
     */
    public static boolean storageEsternoDisponibile(boolean vuoleScrittura) {
        boolean esternoScrivibile = false;
        boolean esternoDisponibile = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            esternoDisponibile = true;
            esternoScrivibile = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            esternoDisponibile = true;
        }

        boolean ret = esternoDisponibile;
        if (vuoleScrittura) {
            ret = esternoScrivibile;
        }

        return ret;
    }


    /*            Functions                 */

    public static List<String> getFiles(String startDir) throws Exception {
        List<String> retDir = new ArrayList<>();

        // Any exception during listing is ignored, so the result always holds at least the ".."
        // entry.
        try {
            File f = new File(startDir);

            // A one-character prefix groups entries for the sort: "0" for "..", "1" for
            // directories, "2" for files. For example, "/sd" becomes "0/sd/..", which sorts ahead
            // of "1/sd/a/".
            retDir.add("0" + FileSystemHelper.addDirSep(startDir) + DIR_UP);

            if (f.exists()) {
                if (f.isDirectory()) {
                    File[] filesDir = f.listFiles();

                    for (File file : filesDir) {
                        if (file.isDirectory()) {
                            retDir.add(FileSystemHelper.addDirSep("1" + file.getAbsolutePath()));
                        } else {
                            retDir.add("2" + file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        ordinaArray(retDir);

        // This strips the grouping prefix once sorting is done.
        for (int x = 0; x < retDir.size(); x++) {
            retDir.set(x, retDir.get(x).substring(1));
        }

        return retDir;
    }


    /**
     * Lowercases both strings with the Italian locale, then compares them by String.compareTo
     * order.
     */
    private static void ordinaArray(List<String> ar) {
        Collections.sort(ar, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return (s1.toLowerCase(Locale.ITALIAN).compareTo(s2.toLowerCase(Locale.ITALIAN)));
            }
        });
    }



}
