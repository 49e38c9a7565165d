/*
 * Holds one eagerly created instance whose single PluginCacheManager is shared by every caller of
 * getInstance and getManager.
 */
package com.torrotix.plugin;

public class PluginManagerFactory {
    private static final PluginManagerFactory instance = new PluginManagerFactory();

    public static PluginManagerFactory getInstance() {
        return instance;
    }

    private final PluginCacheManager manager = new PluginCacheManager();

    public PluginCacheManager getManager() {
        return manager;
    }
}
