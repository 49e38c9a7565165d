package com.torrotix.scripting;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A script read from a resource on the class path. Only the resource path
 * travels with a serialized command: the agent reads the script from its own
 * class path.
 */
public class ScriptSourceImplClassLoader
implements ScriptSource {

    private static final long serialVersionUID = 1L;

    private final String resourcePath;

    /**
     * @param resourcePath the path of the script resource, such as scripts/git/checkout.groovy
     */
    public ScriptSourceImplClassLoader(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getScriptContent()
    throws ScriptException {
        InputStream in = ScriptSourceImplClassLoader.class.getClassLoader().getResourceAsStream(resourcePath);
        if (in == null) {
            throw new ScriptException("script resource not found [" + resourcePath + "]");
        }
        try {
            try {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new ScriptException(e);
        }
    }

    @Override
    public String toString() {
        return resourcePath;
    }
}
