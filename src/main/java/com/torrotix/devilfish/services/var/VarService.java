package com.torrotix.devilfish.services.var;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The agent's variables: those of its settings file, and the environment as
 * <code>env/NAME</code>. <code>${name}</code> in a string resolves to the value.
 */
public class VarService {

    private static final VarService instance = new VarService();

    private static final Pattern VAR_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    public static VarService getInstance() {
        return instance;
    }

    private final Map<String, String> vars = new HashMap<String, String>();

    /**
     * Adds the given variables to the agent's.
     */
    public synchronized void setVars(Map<String, String> newVars) {
        vars.putAll(newVars);
    }

    /**
     * @return the value of the variable, or null if it is not set
     */
    public synchronized String getVarValue(String name) {
        String result = vars.get(name);
        if (result == null && name.startsWith("env/")) {
            result = System.getenv(name.substring("env/".length()));
        }
        return result;
    }

    /**
     * @return the string with each <code>${name}</code> of a set variable
     *         replaced by its value; references to unset variables stay
     */
    public String resolve(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = VAR_REFERENCE.matcher(str);
        while (matcher.find()) {
            String value = getVarValue(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
