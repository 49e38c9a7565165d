package com.torrotix.devilfish.services.temp;

import java.io.File;
import java.io.IOException;

/**
 * Makes temporary files for the commands.
 */
public class TempFileService {

    private static final TempFileService instance = new TempFileService();

    public static TempFileService getInstance() {
        return instance;
    }

    /**
     * @param suffix the end of the file name, such as ".sh"
     * @return a new empty file, deleted when the agent stops
     */
    public File createTempFile(String suffix)
    throws IOException {
        File result = File.createTempFile("torrotix", suffix);
        result.deleteOnExit();
        return result;
    }
}
