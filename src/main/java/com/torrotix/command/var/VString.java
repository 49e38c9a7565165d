/*
 * Holds a string as written, which may contain variable references, plus an optional masked form
 * for display. getResolvedStr expands the raw text through the shared VarService, and
 * getResolvedArg wraps that expansion in a CommandLineArg that carries the mask when one is
 * present.
 */
package com.torrotix.command.var;

import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.shell.CommandLineArg;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Allows elements like passwords to be saved and displayed with masking.
 */
public class VString implements Serializable {

    /** Version of this serialized class */
    private static final long serialVersionUID = -1831948182045084989L;

    private static final Logger log = Logger.getLogger(VString.class);

    
    private String raw = null;
    
    /**
     * Display form of the value; a null or empty mask means the value is treated as unmasked by
     * isMasked.
     */
    private String masked = null;
    
    
    public VString(String raw) {
        this.raw = raw;
    }
    
    
    public VString(String raw, String masked) {
        this.raw = raw;
        this.masked = masked;
    }
    
    /**
     * Returns the raw string, unless this object has a masked value.
     * In that case, returns the masked value.
     * 
     * @return the raw string value.
     */
    public String getRawStr() {
        String result;
        
        if (isMasked()) {
            result = getMaskedStr();
        }
        else {
            result = raw;
        }
        
        return result;
    }

    public String getResolvedStr() {
        String result = null;
        
        // A null raw value skips resolution, so getResolvedStr returns null and getResolvedArg
        // then returns null too.
        if (raw != null) {
            VarService varService = VarService.getInstance();
            result = varService.resolve(raw);
        }
        
        if (log.isTraceEnabled()) {
            log.trace("getResolvedStr() raw: " + raw + " --> " + result);
        }
        
        return result;
    }
    
    
    public CommandLineArg getResolvedArg() {
        String resolvedStr = getResolvedStr();
        CommandLineArg result = null;
        
        if (resolvedStr != null) {
            // Only null is checked here, so an empty mask still picks the two-argument constructor
            // even though isMasked reports false for it.
            if (masked != null) {
                result = new CommandLineArg(resolvedStr, masked);
            }
            else {
                result = new CommandLineArg(resolvedStr);
            }
        }
        
        return result;
    }
    
    public boolean isMasked() {
        return (masked != null && masked.length() > 0);
    }
    
    public String getMaskedStr() {
        return masked;
    }
 
}
