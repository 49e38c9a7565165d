package com.torrotix.drivers.file;

import com.torrotix.command.CommandException;
import com.torrotix.commons.fileutils.DirectoryFileFilter;
import com.torrotix.commons.fileutils.FileUtils;
import com.torrotix.commons.util.CollectionUtil;
import com.torrotix.devilfish.services.var.VarService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * Posts every file under the base directory that matches the include and exclude patterns, all in
 * one multipart request.
 */
public class TransferFilesCommand extends AbstractTransferFileCommand {

    private static final long serialVersionUID = -7764457046009682638L;

    /** Set of filename patterns to include in selection.*/
    private Set<String> includePatternStringSet;

    /** Set of filename patterns to exclude from selection.*/
    private Set<String> excludePatternStringSet;

    /** Unresolved path of the local directory to transfer files from.*/
    private String transferFromBaseDirectory;

    /** Resolved local base directory, cached after first use.*/
    private transient File transferFromBaseDirectoryFile;

    /** Remote base directory to store the transferred files under.*/
    private String transferToBaseDirectory;

    public TransferFilesCommand(
            Set<String> secureValues) {
        super(secureValues);

        // These sets are never replaced. The setters copy into them, so the getters never return
        // null.
        includePatternStringSet = new HashSet<String>();
        excludePatternStringSet = new HashSet<String>();
    }

    @Override
    public Object execute()
    throws CommandException {
        try {
            DirectoryFileFilter filter = DirectoryFileFilter.getFilter(getBaseDirectory());

            // Patterns must be added before getFilesRecursively runs, since the filter is passed
            // to that walk.
            for (String includes : getIncludePatternStringSet()) {
                filter.addInclude(includes);
            }
            for (String excludes : getExcludePatternStringSet()) {
                filter.addExclude(excludes);
            }

            // build set of matching files
            File[] matchingFiles = FileUtils.getFilesRecursively(getBaseDirectory(), filter);
            // Copying into a set drops duplicate File entries. The count logged below includes any
            // directories, which sendFilesToServer skips.
            Set<File> fileSet = new HashSet<File>();
            CollectionUtil.addAll(fileSet, matchingFiles);

            println("Beginning transfer of '" + fileSet.size() + "' files.");
            int status = sendFilesToServer(fileSet);

            // Throw CommandException on failure (non 2xx response)
            if (status < 200 || status >= 300) {
                // This is thrown inside the try, so the catch below wraps it in a second
                // CommandException.
                throw new CommandException(
                        "Unable to transfer files to server http response was '" + status + "'.");
            }
            println("Successfully transfered " + fileSet.size()
                    + " files to the server, received HTTP response '" + status + "'.");

            // Return the HTTP status code of the transfer
            return status;
        }
        catch (Exception e) {
            throw new CommandException(e);
        }
    }

    public int sendFilesToServer(Set<File> files) throws IOException {
        // With no files nothing is posted and 200 is returned, so execute reports success.
        int status = 200;

        if (files.size() > 0) {
            List<Part> partList = new ArrayList<Part>();
            String remoteStoragePath = getTransferToBaseDirectoryPath();

            partList.add(new StringPart("storeBase", remoteStoragePath, "UTF-8"));
            partList.add(new StringPart("pathSeparator", File.separator, "UTF-8"));

            // add files
            for (File file : files) {
                if (!file.isDirectory()) {
                    // Each part is named with the file's path relative to the base directory, sent
                    // alongside storeBase and the local pathSeparator.
                    partList.add(new FilePart(FileUtils
                            .getRelativePath(getBaseDirectory(), file), file));
                    println("Adding file '" + file.getAbsolutePath() + "' to request.");
                }
            }

            // Execute the post
            PostMethod postMethod = getPostMethod(getFileSubmissionUrl().toString(), partList);
            HttpClient httpClient = getHttpClientFactory().newHttpClient();
            status = httpClient.executeMethod(postMethod);

            // On a redirect, post once more to the given location
            if ((status == 301 || status == 302 || status == 307)
                    && postMethod.getResponseHeader("Location") != null) {
                // Only one redirect is followed. A second redirect fails the 2xx check in execute.
                postMethod.releaseConnection();
                String redirectLoc = postMethod.getResponseHeader("Location").getValue();
                // The same Part objects are reused, so the file contents are sent again in the
                // second post.
                postMethod = getPostMethod(redirectLoc, partList);
                status = httpClient.executeMethod(postMethod);
            }
        }

        return status;
    }

    protected PostMethod getPostMethod(String url, List<Part> partList) {
        PostMethod postMethod = new PostMethod(url);

        postMethod.addRequestHeader(getAuthTokenHeaderName(), getAuthToken());

        // Attach the files as a multipart body.
        MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(partList
                .toArray(new Part[partList.size()]), postMethod.getParams());
        postMethod.setRequestEntity(multipartRequestEntity);
        return postMethod;
    }

    /**
     * Resolves {@link TransferFilesCommand#getTransferFromBaseDirectoryPath()} through the var service
     * and caches the resulting directory.
     */
    protected File getBaseDirectory() {
        // Resolved once through the var service, with separators normalized. The field is
        // transient, so it is recomputed after deserialization. Once cached, later calls to
        // setTransferFromBaseDirectoryPath do not change it.
        if (transferFromBaseDirectoryFile == null) {
            VarService vs = getVarService();
            String unresolvedPath = getTransferFromBaseDirectoryPath();
            String resolvedPath = FileUtils.fixFileSeparator(vs.resolve(unresolvedPath));
            transferFromBaseDirectoryFile = new File(resolvedPath);
        }

        return transferFromBaseDirectoryFile;
    }

    /**
     * Local directory of base files to transfer.
     *
     * @return Desired base directory name, may be <code>null</code>.
     */
    protected String getTransferFromBaseDirectoryPath() {
        return transferFromBaseDirectory;
    }

    /**
     * Local directory of base files to transfer.
     *
     * @param baseDirPath directory
     * @throws NullPointerException if parameter is null
     */
    public void setTransferFromBaseDirectoryPath(String baseDirPath) {
        // Null is rejected here, yet the path stays null until this setter is first called.
        if (baseDirPath == null) {
            throw new NullPointerException("Parameter baseDirPath must be non-null.");
        }
        this.transferFromBaseDirectory = baseDirPath;
    }

    /**
     * @return Desired remote base directory name, <code>null</code> if not set.
     */
    public String getTransferToBaseDirectoryPath() {
        return transferToBaseDirectory;
    }

    /**
     * Desired remote base directory name.
     *
     * @param baseDirPath directory
     * @throws NullPointerException if parameter is null
     */
    public void setTransferToBaseDirectoryPath(String baseDirPath) {
        if (baseDirPath == null) {
            throw new NullPointerException("Parameter baseDirPath must be non-null.");
        }

        this.transferToBaseDirectory = baseDirPath;
    }

    /**
     * Set of Ant style patterns to exclude from the transfer directory.
     *
     * @return the excludePatternStringSet, not <code>null</code>
     */
    public Set<String> getExcludePatternStringSet() {
        return excludePatternStringSet;
    }

    /**
     * Set of Ant style patterns to exclude from the transfer directory.
     *
     * @param excludeSet Set of exclude patterns, may be <code>null</code>.
     */
    public void setExcludePatternStringSet(Set<String> excludeSet) {
        // Contents are copied rather than keeping the caller's set, so later changes to that set
        // have no effect here. Null leaves the set empty.
        excludePatternStringSet.clear();
        if (excludeSet != null) {
            excludePatternStringSet.addAll(excludeSet);
        }
    }

    /**
     * Set of Ant style patterns to include from the transfer directory.
     *
     * @return the includePatternStringSet, not <code>null</code>
     */
    public Set<String> getIncludePatternStringSet() {
        return includePatternStringSet;
    }

    /**
     * Set of Ant style patterns to include from the transfer directory.
     *
     * @param includeSet Set of include patterns, may be <code>null</code>.
     */
    public void setIncludePatternStringSet(Set<String> includeSet) {
        // Same copy rule as the exclude set: null clears the patterns.
        includePatternStringSet.clear();
        if (includeSet != null) {
            includePatternStringSet.addAll(includeSet);
        }
    }
}
