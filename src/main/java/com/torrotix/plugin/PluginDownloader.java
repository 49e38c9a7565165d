package com.torrotix.plugin;

import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

/**
 * Implementations of this interface specify how a plugin is downloaded from a
 * server and stored at the given location.
 */
public interface PluginDownloader {
    /**
     * Declares Exception, so callers must handle any checked exception.
     */
    void download(String pluginId, Long pluginVersion, File downloadDir, HttpConnectionSettings settings) throws Exception, HttpException, IOException;
}
