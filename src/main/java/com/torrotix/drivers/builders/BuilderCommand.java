/*
 * Contract for build commands that accept environment variables and build properties, each
 * optionally marked secured.
 */
package com.torrotix.drivers.builders;

public interface BuilderCommand {
    void addEnvironmentVariable(String name, String value);

    void addEnvironmentVariable(String string, String value, boolean secured);

    void addBuildProperty(String name, String value);

    void addBuildProperty(String name, String value, boolean secured);
}
