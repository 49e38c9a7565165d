/*
 * Kinds of plugin argument; each is converted differently before a script runs.
 */
package com.torrotix.command.plugin;

public enum PluginArgumentType {
    VALUE, FILE, PATH, LINE;
}
