/*
 * Runs each command on its own worker thread and manages the files around the run.
 * getReceiptForRequest issues a handle and creates the stdout file, the log file and, when output
 * is not combined, the stderr file. executeAndWait starts a CommandExecutionThread, blocks until
 * it ends, serializes the CommandInfo to result.ser under the handle's storage path, uploads the
 * log files as a multipart HTTP POST, and then signals any notifier set up by
 * prepareForCommandCompletion. Shared maps track the running thread for each request (used by
 * abort), an output stream per handle and the notifiers. Reads and writes of result.ser lock on
 * one object per canonical path.
 */
package com.torrotix.devilfish.services.command;

import com.torrotix.command.Command;
import com.torrotix.commons.fileutils.FileUtils;
import com.torrotix.commons.util.http.HttpClientFactory;
import com.torrotix.commons.util.logging.MultiFileAppender;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.server.Service;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.drivers.util.LogPathHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.log4j.Logger;

public class CommandService extends Service {
    private static Logger log = Logger.getLogger(CommandService.class);

    private static <K,V> Map<K,V> createSynchronizedHashMap() {
        return Collections.synchronizedMap(new HashMap<K,V>());
    }

    /**
     * An entry exists only while executeAndWait runs: it is put before the thread starts and
     * removed after the join.
     */
    private Map<CommandRequest, CommandExecutionThread> request2thread = createSynchronizedHashMap();
    /**
     * Added to the current time in milliseconds to form handle ids. Guarded by the synchronized
     * getNextHandleId.
     */
    private long nextHandleId = 0;
    private Map<Handle, OutputStream> handleToOutputStream = createSynchronizedHashMap();
    private Map<Handle, CommandCompleteNotifier> notifierMap = new ConcurrentHashMap<Handle, CommandCompleteNotifier>();
    private VarService varService = null;
    /**
     * Maps a canonical file to the monitor used for its reads and writes. It is read and filled
     * inside the synchronized getLockForFile, because WeakHashMap is not synchronized itself.
     */
    private Map<File, Object> filelockMap = new WeakHashMap<File, Object>();

    public String getServiceName() {
        return "Command"; //$NON-NLS-1$
    }

    /**
     * Must be called before awaitCommandCompletion for the same handle, or the wait reports
     * UNKNOWN. A second call replaces the earlier notifier.
     */
    public void prepareForCommandCompletion(Handle handle) {
        CommandCompleteNotifier notifier = new CommandCompleteNotifier();
        getNotifierMap().put(handle, notifier);
    }

    /**
     * UNKNOWN means no notifier exists. NOT_COMPLETE means the notifier's await returned false;
     * the notifier is kept so the caller can wait again. COMPLETE removes the notifier, so a later
     * call for the same handle returns UNKNOWN.
     */
    public CompletionStatus awaitCommandCompletion(Handle handle, long timeout) throws InterruptedException {
        CompletionStatus state = CompletionStatus.UNKNOWN;

        CommandCompleteNotifier notifier = getNotifierMap().get(handle);
        if (notifier != null) {
            state = CompletionStatus.NOT_COMPLETE;
            if (notifier.await(timeout)) {
                getNotifierMap().remove(handle);
                state = CompletionStatus.COMPLETE;
            }
        }

        return state;
    }

    public void executeAndWait(CommandInfo info) {
        if (info == null) {
            throw new NullPointerException("CommandInfo is null"); //$NON-NLS-1$
        }

        Handle handle = info.getHandle();
        CommandRequest request = info.getCommandRequest();

        CommandExecutionThread thread = new CommandExecutionThread(info);
        String threadName = "Command-" + handle.getHandle();
        thread.setName(threadName);
        thread.setNdc(String.valueOf(handle.getHandle()));

        // Registered before start so that an abort arriving during the run finds the thread.
        getRequest2thread().put(request, thread);

        String ndc = String.valueOf(handle.getHandle());

        if (ndc != null) {
            // The appender for this handle's NDC is opened before the thread starts, and the
            // finally block closes it even if start or the join fails.
            MultiFileAppender.createAppenderForNdc(ndc);
        }
        try {
            thread.start();

            try {
                thread.join();
            }
            catch (InterruptedException e) {
                // interruption is ignored; processing continues
            }

            // After removal, abort for this request finds no thread and only logs.
            getRequest2thread().remove(request);
        }
        finally {
            MultiFileAppender.closeAppenderForNdc(ndc);
        }

        // Persisting comes before the upload and before complete(), so a waiter woken by the
        // notifier can load result.ser.
        persistCommandInfoForHandle(handle, info);

        int postLogStatus = postLogFilesToServer(info);
        // A failed upload is only logged. When there was nothing to upload, the status is the
        // default 200 and counts as success.
        if (postLogStatus < 200 || postLogStatus >= 300) {
            log.error("Transfer of logs was not successful. Server returned status '" + postLogStatus + "'.");
        }

        CommandCompleteNotifier notifier = getNotifierMap().get(handle);
        if (notifier != null) {
            notifier.complete();
        }
    }

    /**
     * Returns 200 when no parts exist or no URL is set, the last HTTP status otherwise, and 500
     * after a checked exception. Runtime exceptions are logged and rethrown. At most two POSTs are
     * made: for example, a 302 with a Location header leads to a second POST, and if that also
     * answers 302 the loop ends and 302 is returned.
     */
    protected int postLogFilesToServer(CommandInfo commandInfo) {
        if (commandInfo == null) {
            throw new IllegalArgumentException("The parameter commandInfo must be non-null.");
        }
        List<Part> postPartsList = getPartsToUpload(commandInfo);
        int status = 200;
        if (postPartsList.size() > 0) {
            String url = getLogSubmissionUrl(commandInfo);
            String authTokenHeaderName = commandInfo.getCommandRequest().getCommand().getAuthTokenHeaderName();
            String authToken = commandInfo.getCommandRequest().getCommand().getAuthToken();
            try {
                final int MAX_REDIRECTS = 2;
                int tryCount = 0;
                while ((null != url) && (tryCount++ < MAX_REDIRECTS)) {
                    PostMethod postMethod = newPostMethodFor(url);
                    // Redirects are followed by the loop, which builds a new request with the same
                    // header and parts for the Location URL.
                    postMethod.setFollowRedirects(false);
                    postMethod.addRequestHeader(authTokenHeaderName, authToken);
                    addPartsToPost(postPartsList, postMethod);
                    status = new HttpClientFactory().newHttpClient().executeMethod(postMethod);
    
                    Header locationHeader = postMethod.getResponseHeader("location");
                    if (status == 301
                    ||  status == 302
                    ||  status == 307) {
                        if (null != locationHeader) {
                            postMethod.releaseConnection();
                            url = locationHeader.getValue();
                        }
                        else {
                            // A redirect status without a Location header ends the loop and
                            // returns that status.
                            url = null;
                        }
                    }
                    else {
                        url = null;
                    }
                }
            }
            catch (RuntimeException e) {
                log.error("Unable to upload logs to server at " + url + " : " + e.toString());
                throw e;
            }
            catch (Exception e) {
                status = 500;
                log.error("Unable to upload logs to server at " + url + " : " + e.toString());
            }
        }
        return status;
    }

    /**
     * Parts are ordered as zipped log, main log, then the stdout lines file. Any file that is null
     * or cannot be opened is left out.
     */
    protected List<Part> getPartsToUpload(CommandInfo commandInfo) {
        List<Part> postPartsList = this.newPartList();
        addZippedLogFilePart(commandInfo, postPartsList);
        addMainLogFilePart(commandInfo, postPartsList);
        addStdoutLogFilePart(commandInfo, postPartsList);
        return postPartsList;
    }

    protected void addZippedLogFilePart(CommandInfo commandInfo, List<Part> partList) {
        File zippedFile = commandInfo.getResult().getZippedLogFile();
        FilePart part = createPart(zippedFile);
        if (part != null) {
            partList.add(part);
        }
    }

    protected void addMainLogFilePart(CommandInfo commandInfo, List<Part> partList) {
        File mainLogFile = commandInfo.getReceipt().getLogFile();
        FilePart part = createPart(mainLogFile);
        if (part != null) {
            partList.add(part);
        }
    }

    /**
     * Only the stdout file's existence is checked here. A missing lines file is dropped by
     * createPart.
     */
    protected void addStdoutLogFilePart(CommandInfo commandInfo, List<Part> partList) {
        File stdoutFile = commandInfo.getResult().getStdOutFile();
        if (stdoutFile != null && stdoutFile.exists()) {
            File stdoutLinesFile  = getStdoutLinesFile(stdoutFile);
            FilePart part = createPart(stdoutLinesFile);
            if (part != null) {
                partList.add(part);
            }
        }
    }

    /**
     * Builds a sibling path with ".lines" added to the name. Example: /logs/12/stdout.txt becomes
     * /logs/12/stdout.txt.lines.
     */
    protected File getStdoutLinesFile(File stdoutFile) {
        StringBuilder file = new StringBuilder();
        file.append(stdoutFile.getParent());
        file.append(File.separator);
        file.append(stdoutFile.getName());
        file.append(".");
        file.append("lines");
        return new File(file.toString());
    }

    /**
     * Subclasses can override this, and the two creation methods after it, to supply other lists,
     * parts or requests.
     */
    protected List<Part> newPartList() {
        return new ArrayList<Part>();
    }

    protected FilePart newFilePart(File file) throws FileNotFoundException {
        return new FilePart(file.getName(), file);
    }

    protected PostMethod newPostMethodFor(String url) {
        return new PostMethod(url);
    }

    /**
     * Returns null for a null file or when the FilePart constructor throws FileNotFoundException,
     * so callers just skip null.
     */
    protected FilePart createPart(File file) {
        FilePart filePart = null;
        if (file != null) {
            try {
                filePart = newFilePart(file);
            }
            catch (FileNotFoundException e) {
                // missing file: no part is created
            }
        }
        return filePart;
    }

    /**
     * Null when the command has no submission URL. postLogFilesToServer then sends nothing and
     * keeps status 200.
     */
    protected String getLogSubmissionUrl(CommandInfo commandInfo) {
        String result = null;
        CommandRequest commandRequest = commandInfo.getCommandRequest();
        Command command = commandRequest.getCommand();
        URL logSubmissionUrl = command.getLogSubmissionUrl();
        if (logSubmissionUrl != null) {
            result = logSubmissionUrl.toString();
        }
        return result;
    }

    protected Part[] getPartArray(List<Part> partList) {
        return partList.toArray(new Part[partList.size()]);
    }

    protected void addPartsToPost(List<Part> partsList, PostMethod postMethod) {
        MultipartRequestEntity multipartRequestEntity =
            new MultipartRequestEntity(getPartArray(partsList),
                postMethod.getParams());
        postMethod.setRequestEntity(multipartRequestEntity);
    }

    /**
     * Creates the empty output files up front, and the receipt holds their canonical paths.
     * createNewFile leaves an existing file as it is. IO failures propagate to the caller.
     */
    public CommandReceipt getReceiptForRequest(CommandRequest request) throws IOException {
        CommandReceipt result = null;

        if (request == null) {
            throw new NullPointerException("request is null"); //$NON-NLS-1$
        }

        Handle handle = null;
        handle = new Handle(this.getNextHandleId(), this.getServiceName());
        result = new CommandReceipt(handle);

        // The handle id as a string is the NDC that names this run's stdout, stderr, log and
        // storage paths.
        String handleId = String.valueOf(handle.getHandle());
        File stdOutFile = LogPathHelper.getInstance().getStdOutFileForNdc(handleId);
        File parentDir = stdOutFile.getParentFile();
        FileUtils.assertDirectory(parentDir);
        stdOutFile.createNewFile();
        result.setStdOutFile(stdOutFile.getCanonicalFile());

        // When stdout and stderr are combined, no stderr file is created and the receipt's stderr
        // file stays unset.
        if (!request.getCombineStdOutAndErr()) {
            File stdErrFile = LogPathHelper.getInstance().getStdErrFileForNdc(handleId);
            stdErrFile.createNewFile();
            result.setStdErrFile(stdErrFile.getCanonicalFile());
        }

        File logFile = LogPathHelper.getInstance().getLogFileForNdc(handleId);
        logFile.createNewFile();
        result.setLogFile(logFile.getCanonicalFile());


        return result;
    }

    /**
     * When no thread is registered, because the run has finished or never started, only the log
     * lines happen.
     */
    public void abort(CommandRequest request) {
        log.info("Aborting command " + request); //$NON-NLS-1$
        CommandExecutionThread thread = getRequest2thread().get(request);

        log.info("Aborting thread " + thread); //$NON-NLS-1$
        if (thread != null) {
            thread.abort();
        }
        log.info("Thread aborted " + thread); //$NON-NLS-1$
    }

    /**
     * Only stores the stream; nothing in this class closes it.
     */
    public void setOutputStreamForHandle(Handle handle, OutputStream out) {
        getHandleToOutputStream().put(handle, out);
    }

    public OutputStream getOutputStreamForHandle(Handle handle) {
        return getHandleToOutputStream().get(handle);
    }

    public OutputStream removeOutputStreamForHandle(Handle handle) {
        return getHandleToOutputStream().remove(handle);
    }

    /**
     * Returns null for a null handle, a missing storage path, or any read failure; the failure is
     * logged with its throwable. It takes the same per-file lock as persistCommandInfoForHandle,
     * so a read and a write of one file in this service never overlap.
     */
    public CommandInfo getSerializedCommandInfoForHandle(Handle handle) {
        CommandInfo result = null;
        File file = getSerializedResultFile(handle);

        if (file != null && handle != null) {
            try {
                synchronized (this.getLockForFile(file)) {
                    if (log.isDebugEnabled()) {
                        String path = file.getAbsolutePath();
                        log.debug("Loading CommandInfo from " + path); //$NON-NLS-1$

                        if (file.isFile()) {
                            log.debug("File " + path + " size: " + file.length()); //$NON-NLS-1$//$NON-NLS-2$
                        }
                        else {
                            log.debug("File " + path + " does not exist"); //$NON-NLS-1$//$NON-NLS-2$
                        }
                    }

                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try {
                        result = (CommandInfo)in.readObject();
                    }
                    finally {
                        in.close();
                    }
                }
            }
            catch (Throwable t) {
                log.error("Error recovering CommandInfo from file " + file.getAbsolutePath() + " for handle:\n" + handle, t);
            }
        }

        return result;
    }

    /**
     * Overwrites any earlier result.ser. Failures are logged without the throwable and are not
     * passed to the caller.
     */
    public void persistCommandInfoForHandle(Handle handle, CommandInfo result) {
        File file = getSerializedResultFile(handle);
        if (file != null && handle != null && result != null) {
            try {
                synchronized (this.getLockForFile(file)) {
                    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
                    try {
                        out.writeObject(result);
                    }
                    finally {
                        out.close();
                    }
                }
            }
            catch (Throwable t) {
                log.error("Error persisting CommandInfo to file " + file.getAbsolutePath() + " for handle:\n" + handle);
            }
        }
    }

    /**
     * Resolves the storage directory from the handle id used as NDC. Returns null for a null
     * handle or an unresolved path.
     */
    public File getStoragePathForHandle(Handle handle) {
        File result = null;
        if (handle != null) {
            String id = String.valueOf(handle.getHandle());
            String filePath = LogPathHelper.getInstance().getResolvedLogPathForNdc(id);
            log.debug("Storage path of handle is " + filePath); //$NON-NLS-1$
            if (filePath != null) {
                result = new File(filePath);
            }
        }
        return result;
    }

    /*
     * Location of the serialized CommandInfo for the given handle,
     * inside the handle's storage path.
     */
    private File getSerializedResultFile(Handle handle) {
        File result = null;
        if (handle != null) {
            File filePath = getStoragePathForHandle(handle);
            if (filePath != null) {
                result = new File(filePath, "result.ser"); //$NON-NLS-1$
            }
        }
        return result;
    }

    /**
     * The path first goes through VarService.resolve, which can rewrite it. The caller must close
     * the returned stream. A missing resolved file throws FileNotFoundException.
     */
    public InputStream getFile(File file) throws FileNotFoundException, IOException {
        InputStream result = null;

        log.debug("Getting file: " + file.getPath()); //$NON-NLS-1$
        String translatedPath = this.getVarService().resolve(file.getPath());
        log.debug("Getting (resolved) file: " + new File(translatedPath).getAbsolutePath()); //$NON-NLS-1$
        file = new File(translatedPath);
        FileInputStream fin = new FileInputStream(file);
        result = new BufferedInputStream(fin);

        return result;
    }

    /**
     * Ids are the time plus a counter. Example: two calls at time 1000 with counter 0 give 1000
     * and 1001, and a call at 1001 then gives 1003. As long as the clock does not step back, ids
     * strictly increase.
     */
    private synchronized long getNextHandleId() {
        String tempStr = String.valueOf(System.currentTimeMillis() + this.nextHandleId);
        long result = Long.parseLong(tempStr);

        this.nextHandleId++;
        return result;
    }

    /**
     * Synchronized so that concurrent callers for one path get the same monitor. Canonical form
     * makes different spellings of a path, such as logs/../logs/12/result.ser and
     * logs/12/result.ser, share one lock.
     */
    protected synchronized Object getLockForFile(File file) throws IOException {
        File canonicalFile = file.getCanonicalFile();
        Object lock = this.getFilelockMap().get(canonicalFile);
        if (lock == null) {
            lock = new Object();
            this.getFilelockMap().put(canonicalFile, lock);
        }
        return lock;
    }

    protected void setFilelockMap(Map<File, Object> filelockMap) {
        this.filelockMap = filelockMap;
    }

    protected Map<File, Object> getFilelockMap() {
        return filelockMap;
    }

    /**
     * Replacing this map while commands run would make abort lose track of the threads registered
     * in the old map.
     */
    protected void setRequest2thread(Map<CommandRequest, CommandExecutionThread> request2thread) {
        this.request2thread = request2thread;
    }

    protected Map<CommandRequest, CommandExecutionThread> getRequest2thread() {
        return this.request2thread;
    }

    protected void setNextHandleId(long nextHandleId) {
        this.nextHandleId = nextHandleId;
    }


    protected void setHandleToOutputStream(Map<Handle, OutputStream> handleToOutputStream) {
        this.handleToOutputStream = handleToOutputStream;
    }

    protected Map<Handle, OutputStream> getHandleToOutputStream() {
        return this.handleToOutputStream;
    }

    protected void setNotifierMap(Map<Handle, CommandCompleteNotifier> notifierMap) {
        this.notifierMap = notifierMap;
    }

    protected Map<Handle, CommandCompleteNotifier> getNotifierMap() {
        return notifierMap;
    }

    protected void setVarService(VarService varService) {
        this.varService = varService;
    }

    protected VarService getVarService() {
        // VarService.getInstance is fetched on first use unless a service was set.
        if (this.varService == null) {
            this.setVarService(VarService.getInstance());
        }
        return this.varService;
    }
}
