/*
 * Writes each registered content string, after variable resolution, to its own new temp file. It
 * returns a map from each name to that file's canonical path with forward slashes, or to null when
 * the resolved content is null or empty.
 */
package com.torrotix.command.script;

import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Command that creates temp files from the given content (by key)  
 */
public class CreateTempFilesCommand extends Command {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by name, so adding the same name twice keeps only the last content; iteration order is
     * unspecified.
     */
    private Map<String, String> name2Value = new HashMap<String, String>();
    
    public CreateTempFilesCommand() {
        super(null);
    }
    
    public void addPropertyContent(String name, String content) {
        name2Value.put(name, content);
    }
    
    @SuppressWarnings("resource")
    public Object execute() throws CommandException {
        Map<String, String> result = new HashMap<String, String>();
        try {
            VarService varService = VarService.getInstance();
            int filecount = 0;
            for (Map.Entry<String, String> entry : name2Value.entrySet()) {
                String key = entry.getKey();
                String value = varService.resolve(entry.getValue());
                String filePath;
                if (value != null && value.length() > 0) {
                    // Each non-word character becomes an underscore, e.g. "db.url" gives the
                    // prefix "property_db_url"; File.createTempFile then adds a generated part
                    // before ".tmp".
                    String fileSafeKey = key.replaceAll("\\W", "_");
                    File file = File.createTempFile("property_" + fileSafeKey, ".tmp");
                    
                    FileWriter fw = new FileWriter(file);
                    try {
                        fw.write(value);
                    }
                    finally {
                        fw.close();
                    }
                    // Backslashes become forward slashes, so a Windows path such as C:\Temp\p.tmp
                    // is returned as C:/Temp/p.tmp.
                    filePath = file.getCanonicalPath().replace('\\', '/');
                    // Counts only the files actually written, so the printed total skips names
                    // whose content resolved to null or empty.
                    filecount++;
                }
                else {
                    filePath = null;
                }
                result.put(key, filePath);
            }
            println("Created " + filecount + " non-empty files.");
            return result;
        }
        catch (IOException e) {
            throw new CommandException(e);
        }
    }

}
