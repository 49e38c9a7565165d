package com.torrotix.command.redactsecure;

import java.util.Set;

/**
 * Used to redact secure values from strings.
 */
class Redactor {
    
    public static final String REPLACEMENT = "****";
    
    /**
     * Returns a version of the given string, with the secure value strings
     * redacted.
     * 
     * @param secureValues the set of strings to redact from the given text.
     * @param src the text to inspect.
     * @return a version of the src string with the secure values redacted or
     *          masked out.
     */
    public String redact(Set<String> secureValues, String src) {
        
        String redacted = src;
        
        if (redacted != null && secureValues != null) {
            // With overlapping values the set's order decides: replacing "ab" before "abc" leaves
            // "****c".
            for (String secure : secureValues) {
                // An empty target would make replace insert the mask between every character, so
                // empty values are skipped.
                if (secure != null && secure.length() > 0) {
                    redacted = redacted.replace(secure, REPLACEMENT);
                }
            }
        }
        
        return redacted;
    }
}
