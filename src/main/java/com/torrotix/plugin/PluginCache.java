package com.torrotix.plugin;

import com.torrotix.commons.fileutils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

/**
 * Represents the use of a cached plugin. Callers should call
 * {@link #getCacheBase()} to get location of the cached plugin. When the caller
 * is done with the plugin, a call should be made to {@link #release()} to force
 * the cache to be released, if necessary.
 * 
 * <p/>
 * This class is thread safe.
 * 
 */
public class PluginCache {

    private static final Logger log = Logger.getLogger(PluginCache.class);

    private final PluginCacheManager manager;

    private final String pluginId;
    private final Long pluginVersion;
    private final File cacheBase;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private boolean populated = false;

    /**
     * Used internally and by the PluginCacheManager to create instances of this
     * class.
     * 
     * @param manager the manager
     * @param key the forced cache key
     * @param pluginId the pluginId
     * @param pluginVersion the pluginVersion
     */
    public PluginCache(PluginCacheManager manager, String key, String pluginId, Long pluginVersion) {
        this.manager = manager;
        this.pluginId = pluginId;
        this.pluginVersion = pluginVersion;

        cacheBase = new File(manager.getStorageDir(), key);
    }

    /**
     * Returns the location of the cached plugin.
     * 
     * @return the location
     */
    public File getCacheBase() {
        return cacheBase;
    }

    /**
     * Indicates that use of this instance has been terminated. Circumstances
     * may allow deletion of the cache.
     */
    public void release() {
        manager.releaseCache(this);
    }

    /**
     * Checks to see if this instance is held or awaited by any consumer.
     * 
     * @return <code>true</code> if any consumer holds or is waiting for the
     *         lock of this instance, <code>false</code> otherwise.
     */
    public boolean inUse() {
        return lock.getQueueLength() + lock.getReadLockCount() + lock.getWriteHoldCount() > 0;
    }

    protected ReentrantReadWriteLock getLock() {
        return lock;
    }

    protected void populateIfNeeded(PluginDownloader downloader, HttpConnectionSettings settings) throws HttpException, IOException,
            Exception {
        if (downloader == null) {
            throw new IllegalStateException("No PluginDownloader was specified");
        }
        if (!populated) {
            if (!cacheBase.exists()) {
                File downloadDir = new File(cacheBase.getParentFile(), cacheBase.getName() + ".download");
                
                downloadDir.mkdirs();
                boolean success = false;

                try {
                    downloader.download(pluginId, pluginVersion, downloadDir, settings);
                    if (downloadDir.renameTo(cacheBase)) {
                        success = true;
                    }
                    else {
                        throw new IOException("Could not rename " + downloadDir + " to " + cacheBase);
                    }
                }
                finally {
                    if (!success) {
                        // some error occurred
                        try {
                            FileUtils.deleteFile(downloadDir);
                        }
                        catch (RuntimeException e) {
                            log.error(e, e);
                        }
                    }
                }
            }

            populated = true;
        }
    }
}
