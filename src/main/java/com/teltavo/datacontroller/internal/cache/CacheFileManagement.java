package com.teltavo.datacontroller.internal.cache;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * This is the class that takes care of managing the cache-on-disk files. Its main responsibility is to decide where they
 * are stored, and delete their home folder if needed.
 */
public final class CacheFileManagement {
    private static final Logger LOG = Logger.getLogger(CacheFileManagement.class);
    /**
     * The process id in the folder name gives each running VM its own folder, so processes sharing
     * one base path do not share files.
     */
    private static final String CACHE_PREFIX = "TeltavoCache-JPID-";

    // the path to this process's cache-on-disk DiskStore
    private static String diskStorePath;

    // can't create any instances of this class
    private CacheFileManagement() {
    }

    /**
     * This method deletes the cache-on-disk folder of this process, if it was established and exists.
     * 
     * @throws IOException if the path is not a directory or it could not be deleted
     */
    public static void deleteCacheDiskStore() throws IOException {
        // Null means getDiskStorePathLastName was never called, so no folder is known and nothing
        // is deleted.
        if (diskStorePath != null) {
            File diskStoreFolder = new File(diskStorePath);

            if (diskStoreFolder.exists()) {
                // A regular file with the folder's name is refused rather than removed; only a
                // directory is deleted recursively.
                if (!diskStoreFolder.isDirectory()) {
                    throw new IOException("Can't delete '" + diskStoreFolder.getCanonicalPath()
                            + "'. Not a valid DiskStore folder.");
                }
                // this will recursively delete all files and directories
                FileUtils.deleteDirectory(diskStoreFolder);
                LOG.info("Deleted disk store folder '" + diskStorePath + "'.");
            }
            else {
                LOG.debug("Disk store folder '" + diskStorePath + "' did not exist. No delete done.");
            }
        }
    }

    /**
     * A cache folder's full name consists of: [base path of cache folders][last name]. The last name is generated from
     * a constant prefix and the process id of the running VM.
     * 
     * If <code>diskStorePath</code> is already set, the same path is returned which allows other classes to
     * access the created cache folder and work with it.
     * <p>
     * Typically, the cache folder looks like this:
     * <code>{BASE_CACHE_PATH}{File.separator}CACHE_PREFIX{OS process id}</code>
     * 
     * @param cacheDiskStoreBasePath the base path of the cache folders
     * @return the path of the cache-on-disk folder
     */
    public static String getDiskStorePathLastName(String cacheDiskStoreBasePath) {
        // The first call fixes the path for the life of the class; later calls return it and
        // ignore their argument, even a different base path.
        if (diskStorePath != null) {
            return diskStorePath;
        }

        // For example, base "/tmp/cache" and process id 4242 give
        // "/tmp/cache/TeltavoCache-JPID-4242" where the separator is '/'.
        diskStorePath = cacheDiskStoreBasePath + File.separatorChar + CACHE_PREFIX + getProcessId();
        LOG.info("Established folder '" + diskStorePath + "' as the cache-on-disk folder.");
        return diskStorePath;
    }

    // the runtime name has the form "pid@host"
    private static String getProcessId() {
        String thisVM = ManagementFactory.getRuntimeMXBean().getName();
        int atIndex = thisVM.indexOf('@');
        // Keeps everything before the first '@', so "4242@host" gives "4242".
        return thisVM.substring(0, atIndex);
    }
}
