/*
 * Uploads one local file to the submission URL as a multipart HTTP POST and returns the response
 * status. execute logs the source and destination, then builds the request through getPostMethod.
 * That method adds the auth token header and the parts from getPartListForPost, and the request is
 * sent with a client from the HTTP client factory. A 301, 302 or 307 with a Location header gets
 * one fresh POST to that location. Any final status outside 200 to 299, or any IOException,
 * becomes a CommandException, so the source path, destination directory and destination name must
 * be set before execute runs.
 */
package com.torrotix.drivers.file;

import com.torrotix.command.CommandException;
import com.torrotix.commons.fileutils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class TransferFileCommand extends AbstractTransferFileCommand {

    private static final long serialVersionUID = 3749038787355189805L;

    private String sourcePath;

    private String destinationDirectory;

    private String destinationName;

    public TransferFileCommand(
            Set<String> secureValues) {
        super(secureValues);
    }

    @Override
    public Object execute()
    throws CommandException {
        // This is only a placeholder, since any path that reaches the return has replaced it with
        // a 2xx status from executeMethod and every other outcome throws.
        int status = 500;
        try {
            println("Source File:\t" + getSourcePath());
            println("Destination File:\t" + getDestinationDirectory() + File.separator
                    + getDestinationName());
            println();
            PostMethod postMethod = getPostMethod(getFileSubmissionUrl().toString());

            // Get HTTP client
            HttpClient httpClient = getHttpClientFactory().newHttpClient();

            // Execute the method.
            status = httpClient.executeMethod(postMethod);

            // On a redirect, post once more to the given location
            if ((status == 301 || status == 302 || status == 307)
                    && postMethod.getResponseHeader("Location") != null) {
                // Frees the first request's connection before the retry reuses the same client.
                postMethod.releaseConnection();
                String redirectLoc = postMethod.getResponseHeader("Location").getValue();
                // A new method is built so the multipart body and auth header are attached again
                // for the redirected URL. Only one redirect is followed, so a 302 followed by a
                // 301 ends in the exception below.
                postMethod = getPostMethod(redirectLoc);
                status = httpClient.executeMethod(postMethod);
            }

            // Throw CommandException on failure (non 2xx response)
            if (status < 200 || status >= 300) {
                throw new CommandException("Unable to transfer file to server http response was '"
                        + status + "'.");
            }

            // The size shown is read from the local source file after the upload, not taken from
            // the server response.
            println("Successfully Transfered: " + FileUtils.getNearestBytes(new File(getSourcePath())));
        }
        catch (IOException e) {
            // This also catches the FileNotFoundException thrown while the parts are built when
            // the source file does not exist.
            throw new CommandException(e);
        }

        // Return the HTTP status code of the transfer
        return status;
    }

    protected PostMethod getPostMethod(String url)
    throws FileNotFoundException {
        PostMethod postMethod = new PostMethod(url);

        // The header is added to each new method, so the redirected POST carries the token as
        // well.
        postMethod.addRequestHeader(getAuthTokenHeaderName(), getAuthToken());

        // Attach the file as a multipart body.
        List<Part> partList = getPartListForPost();
        MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(partList
                .toArray(new Part[partList.size()]), postMethod.getParams());
        postMethod.setRequestEntity(multipartRequestEntity);
        return postMethod;
    }

    protected List<Part> getPartListForPost()
    throws FileNotFoundException {
        List<Part> partList = new ArrayList<Part>();
        // The storeBase and pathSeparator text parts tell the receiver the target directory and
        // the separator used on this machine.
        partList.add(new StringPart("storeBase", getDestinationDirectory(), "UTF-8"));
        partList.add(new StringPart("pathSeparator", File.separator, "UTF-8"));
        // The part name carries the destination name, and FilePart throws FileNotFoundException
        // here if the source path does not point to a readable file.
        partList.add(new FilePart(getDestinationName(), new File(getSourcePath())));
        return partList;
    }

    /**
     * @param sourceFile the sourcePath to set
     */
    public void setSourcePath(String sourceFile) {
        this.sourcePath = sourceFile;
    }

    /**
     * @return the sourcePath
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * @param destinationDirectory the destinationDirectory to set
     */
    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    /**
     * @return the destinationDirectory
     */
    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    /**
     * @param destinationName the destinationName to set
     */
    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     * @return the destinationName
     */
    public String getDestinationName() {
        return destinationName;
    }
}
