/*
 * Hands out shared on-disk plugin caches and removes outdated versions once they are unused.
 * getCache keeps one PluginCache per key, holds its read lock as a usage mark, and downloads the
 * content the first time. Each successful getCache must be paired with PluginCache.release, which
 * reaches releaseCache. When the last holder leaves, other directories of the same plugin are
 * renamed with a .delete suffix and deleted by a background thread.
 */
package com.torrotix.plugin;

import com.torrotix.commons.fileutils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

public class PluginCacheManager {

    private static final Logger log = Logger.getLogger(PluginCacheManager.class);

    private static class FilenameExtensionFilter implements FilenameFilter {
        // // Instance data ////////////////////////////////////////////////////////////////////////////

        private final String extension;

        // // Constructors //////////////////////////////////////////////////////////////////////////////

        public FilenameExtensionFilter(String extension) {
            this.extension = extension;
        }

        // // FilenameFilter Overrides //////////////////////////////////////////////////////////////////
        public boolean accept(File dir, String name) {
            return name.endsWith(extension);
        }
    }

    /**
     * Deletes every entry whose name ends with the extension. A failed delete is only logged, but
     * the entry keeps its suffix, so a later run tries it again.
     */
    private static class CleanupByExtensionRunner implements Runnable {
        // // Instance data ////////////////////////////////////////////////////////////////////////////

        private final File directory;

        private final String extension;

        // // Constructors //////////////////////////////////////////////////////////////////////////////

        public CleanupByExtensionRunner(File directory, String extension) {
            this.directory = directory;
            this.extension = extension;
        }

        // // Runnable Overrides ////////////////////////////////////////////////////////////////////////

        public void run() {
            FilenameFilter extensionFilter = new FilenameExtensionFilter(extension);
            for (File file : directory.listFiles(extensionFilter)) {
                if (!FileUtils.deleteFile(file)) {
                    log.error("A failure occurred while attempting to delete " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Parent of every cache directory, each named by its key, so this must be set before getCache.
     */
    private File storageDir = null;

    private PluginDownloader downloader = null;
    
    // join key + cache info
    private final Map<String, PluginCache> cacheLookup = new HashMap<String, PluginCache>();

    /**
     * Keeps .delete names distinct when two renames happen in the same millisecond.
     */
    private final AtomicLong deleteCounter = new AtomicLong();

    private final ExecutorService cleanupExecutor = Executors.newSingleThreadExecutor();

    public void setPluginDownloader(PluginDownloader downloader) {
        this.downloader = downloader;
    }

    public PluginDownloader getPluginDownloader() {
        return this.downloader;
    }

    public void setStorageDir(File cachesDir) {
        this.storageDir = cachesDir;
    }

    public File getStorageDir() {
        return this.storageDir;
    }

    /**
     * Returns the cache with its read lock held by the calling thread. Read holds are per thread,
     * so release must come from that same thread. Lookup and locking happen under cacheLookup, so
     * releaseCache cannot drop the entry in between. Population synchronizes only on the cache, so
     * different keys can download in parallel. If population throws, the hold is released before
     * the exception propagates.
     */
    public PluginCache getCache(String pluginId, Long pluginVersion, String pluginHash,
            HttpConnectionSettings settings) throws HttpException, IOException, Exception {
        String key = getKey(pluginId, pluginVersion, pluginHash);

        PluginCache cache;
        boolean success;

        synchronized (cacheLookup) {
            cache = cacheLookup.get(key);

            if (cache == null) {
                // create the cache
                cache = new PluginCache(this, key, pluginId, pluginVersion);
                cacheLookup.put(key, cache);
            }

            ReentrantReadWriteLock access = cache.getLock();

            access.readLock().lock(); // lock so it isn't deleted
            success = false;
        }

        try {
            synchronized (cache) {
                // allow different caches to be populated at the same time
                // (such as for different versions of the plugin)
                cache.populateIfNeeded(this.getPluginDownloader(), settings);
                success = true;
            }
        }
        finally {
            if (!success) {
                cache.release();
            }
        }

        return cache;
    }

    /**
     * Stops accepting cleanup tasks; runs already queued still complete, and until this is called
     * the idle worker thread stays alive.
     */
    public void shutdown() {
        cleanupExecutor.shutdown();
    }

    /**
     * Waits at most ten seconds and ignores whether cleanup finished.
     */
    public void awaitTermination() throws InterruptedException {
        cleanupExecutor.awaitTermination(10, TimeUnit.SECONDS);
    }

    /**
     * The hash must Base64-decode to at least 16 bytes, or arraycopy throws
     * IndexOutOfBoundsException. Those bytes become 32 hex characters appended after
     * pluginId_version_.
     */
    protected String getKey(String pluginId, Long pluginVersion, String pluginHash) {
        // keep only the first 16 bytes of the decoded hash before converting to hex
        byte[] sub = new byte[16];
        System.arraycopy(Base64.decodeBase64(pluginHash.getBytes()), 0, sub, 0, sub.length);
        String subHash = String.valueOf(Hex.encodeHex(sub));

        String key = pluginId + "_" + pluginVersion + "_" + subHash;
        return key;
    }

    /**
     * Takes cacheLookup before the cache, the same order getCache uses, so the unlock, the in-use
     * check and the removal cannot interleave with a new lookup. The cache's own directory is
     * kept, and only other versions of the plugin are scheduled for deletion.
     */
    protected void releaseCache(PluginCache cache) {
        synchronized (cacheLookup) {
            synchronized (cache) {
                lookForCleanup: {
                    ReentrantReadWriteLock access = cache.getLock();

                    access.readLock().unlock();

                    if (cache.inUse()) {
                        break lookForCleanup;
                    }

                    // remove the cache from the cacheLookup table
                    cacheLookup.values().remove(cache);

                    scheduleStaleCachesForDeletion(cache.getCacheBase().getName());
                }
            }
        }
    }

    /**
     * Reads cacheLookup, so it must run while that lock is held. The plugin id is the text before
     * the first underscore. For cacheId foo_3_ab it is foo, so foo_2_cd is renamed, while
     * foo_3_ab, entries still in use, and .download or .delete directories are skipped.
     */
    void scheduleStaleCachesForDeletion(String cacheId) {
        File[] dirArray = storageDir.listFiles();
        boolean runCleanup = false;

        String pluginId = cacheId.replaceFirst("_.*", ""); // get pluginId from cacheId

        for (File dir : dirArray) {
            String dirName = dir.getName();

            PluginCache cache = cacheLookup.get(dirName);

            boolean isDir = dir.isDirectory();
            boolean inUse = (cache != null && cache.inUse());
            boolean isSimilar = dirName.startsWith(pluginId + "_") && !dirName.equals(cacheId);
            boolean isProcessing = dirName.endsWith(".download") || dirName.endsWith(".delete");
            
            boolean removeCache = isDir && isSimilar && !inUse && !isProcessing;
            if (removeCache) {
                // rename so the directory is picked up by the background cleanup
                String newName = System.currentTimeMillis() + "_" + deleteCounter.getAndIncrement() + ".delete";
                File toDeleteDir = new File(storageDir, newName);

                if (dir.renameTo(toDeleteDir)) {
                    runCleanup = true;
                }
                else {
                    log.error("A failure occurred while attempting to rename " +
                            dir.getAbsolutePath() + " to " + newName);
                }
            }
        }

        if (runCleanup) {
            cleanupExecutor.execute(new CleanupByExtensionRunner(storageDir, ".delete"));
        }
    }
}
