package com.torrotix.devilfish.services.file;

import com.torrotix.commons.fileutils.FileDeletionResults;
import com.torrotix.devilfish.server.Service;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * File work the server asks of the agent.
 */
public class FileService extends Service {

    private static final Logger log = Logger.getLogger(FileService.class);

    public String getServiceName() {
        return "FileService";
    }

    /**
     * Deletes the file, or the directory and all it holds; its path may name
     * agent variables.
     * @return the paths deleted and those that could not be
     */
    public FileDeletionResults deleteFile(File file) {
        FileDeletionResults result = new FileDeletionResults();
        File target = new File(VarService.getInstance().resolve(file.getPath()));
        if (!target.exists()) {
            log.warn("Nothing to delete at " + target.getAbsolutePath());
            result.addFailed(target.getAbsolutePath());
        }
        else {
            delete(target, result);
        }
        return result;
    }

    private void delete(File file, FileDeletionResults result) {
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child, result);
            }
        }
        if (file.delete()) {
            result.addDeleted(file.getAbsolutePath());
        }
        else {
            result.addFailed(file.getAbsolutePath());
        }
    }
}
