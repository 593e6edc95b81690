package unnamed;

import android.content.Context;

import java.io.File;

public class CacheCleaner {

    /**
     * Deletes the application's cache directory.
     *
     * @return <code>true</code> if the cache directory was deleted.
     * <code>false</code> if it is missing or an error occurred.
     */
    public static boolean clearCache(Context context) {

        // Any exception thrown while deleting is swallowed and reported as false.
        try {
            File cache = context.getCacheDir();
            if ((cache != null) && cache.isDirectory()) {
                return deleteRecursive(cache);
            }
        }
        catch (Exception e) {

        }

        return false;
    }

    /**
     * Recursively deletes a directory tree.
     *
     * @param entry is file or directory to remove
     * @return <code>true</code> if the directory was deleted successfully. <code>false</code> if an
     * error occurred during deletion.
     */
    public static boolean deleteRecursive(File entry) {

        boolean didSuceed = true;

        if (entry != null && entry.isDirectory()) {
            for (String child : entry.list()) {
                didSuceed = deleteRecursive(new File(entry, child));
                // Stops at the first child that cannot be deleted, leaving the remaining siblings
                // and this directory in place.
                if (!didSuceed) {
                    break;
                }
            }
        }

        // A directory is deleted only after its children, because File.delete fails on a non-empty
        // directory.
        if (didSuceed) {
            didSuceed = entry.delete();
        }

        return didSuceed;
    }
}
