/*
 * Runs each subdirectory of a base test directory as an automated test through a COM automation
 * server, using Jacob Dispatch calls. The setters configure the run, and execute resolves the base
 * directory against the work directory and creates one automation component. For each child
 * directory it opens the test and can override the web launcher's address and browser. It then
 * runs the test, with or without a per-test results folder, and polls until the run stops or the
 * command is aborted. After each run it may read the last status and throw, which ends the loop;
 * the component is quit and released in a finally block either way.
 */
package com.torrotix.command.test.qtp;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.command.path.Path;
import com.torrotix.commons.fileutils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;

public class RunQuickTestProCommand extends Command {
    private static final Logger log = Logger.getLogger(RunQuickTestProCommand.class.getName());
    private static final long serialVersionUID = 1447709862379768310L;
    private static final String TEST_STATUS_PASSED = "Passed";
    private static final String TEST_STATUS_FAILED = "Failed";
    private static final String TEST_STATUS_WARNING = "Warning";
    private static final String TEST_STATUS_STOPPED = "Stopped";
    /**
     * Base that baseTestPath is resolved against; execute dereferences it directly, so it must be
     * set before execute is called.
     */
    private Path workDirPath = null;
    private String baseTestPath = null;
    private String webAppUrl = null;
    /**
     * When non-blank, each test writes its results into a subfolder named after its test
     * directory; null or blank leaves the test's own result location in effect.
     */
    private String resultPath = null;
    private String browser = null;
    /**
     * Only this flag and failOnWarning make execute read the run status; with both false, no test
     * outcome can stop the loop.
     */
    private boolean failOnError = false;
    private boolean failOnWarning = false;
    
    
    public RunQuickTestProCommand(Set<String> secureValues) {
        super(secureValues);
    }


    public Path getWorkDirPath() {
        return workDirPath;
    }

    public void setWorkDirPath(Path workDirPath) {
        this.workDirPath = workDirPath;
    }

    public void setBaseTestPath(String baseTestPath) {
        this.baseTestPath = baseTestPath;
    }

    public String getBaseTestPath() {
        return baseTestPath;
    }

    public String getWebAppUrl() {
        return webAppUrl;
    }

    public void setWebAppUrl(String webAppUrl) {
        this.webAppUrl = webAppUrl;
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public boolean isFailOnError() {
        return failOnError;
    }

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    public boolean isFailOnWarning() {
        return failOnWarning;
    }

    public void setFailOnWarning(boolean failOnWarning) {
        this.failOnWarning = failOnWarning;
    }

    @Override
    public Object execute() throws CommandException {
        ActiveXComponent axQTP = null;
        Dispatch oQTP  = null;

        File baseTestDir = null;
        try {
            // getPathFile declares IOException, which is wrapped here so callers only ever see
            // CommandException.
            baseTestDir = new File(workDirPath.getPathFile(), baseTestPath);
            
        }
        catch (IOException ioe) {
            throw new CommandException(ioe);
        }
        
        println("Directory:" + "\t" + baseTestDir);
        println("WebAppUrl:" + "\t" + webAppUrl);
        // Null result path and browser print "test default" because the corresponding test
        // settings are then left untouched below.
        println("ResultPath:" + "\t" + (resultPath == null ? "test default" : resultPath));
        println("Browser:" + "\t" + (browser == null ? "test default" : browser));
        println();

        // Checked before any COM component is created, so a bad path fails without touching the
        // automation server.
        if (!baseTestDir.isDirectory()) {
            throw new CommandException("Base test path must be a directory: "
                    + baseTestDir.getAbsolutePath());
        }

        // File.listFiles guarantees no order, so tests run in whatever order the file system
        // returns; plain files among the children are skipped below.
        File[] testDirChildren = baseTestDir.listFiles();
        log.debug("baseTestPath: " + baseTestPath);
        try {
            // The inner try begins only after this constructor succeeds, so the finally block
            // always has a non-null component to quit and release.
            axQTP = new ActiveXComponent("QuickTest.Application");
            try {
                oQTP = axQTP.getObject();

                // One shared true Variant passed as Open's second argument for every test.
                Variant t = new Variant(true);

                for (int i = 0; i < testDirChildren.length; i++) {
                    log.debug("child: " + testDirChildren[i]);
                    if (testDirChildren[i].isDirectory()) {
                        Variant testPath = new Variant(testDirChildren[i].getAbsolutePath());
                        
                        log.debug("opening test..." + testDirChildren[i].getAbsolutePath());
                        // Test is fetched after each Open so that the settings and Run calls below
                        // act on the test just opened.
                        Dispatch.call(oQTP, "Open", testPath, t);
                        Dispatch qtpTest = Dispatch.get(oQTP, "Test").toDispatch();
    
                        log.debug("wepAppUrl: " + webAppUrl);
                        // A null or blank URL leaves the test's stored launcher address unchanged;
                        // the browser block below walks the same Settings.Launchers("Web") chain
                        // again on its own.
                        if (webAppUrl != null && !webAppUrl.trim().equals("")) {
                            Dispatch settings = Dispatch.get(qtpTest, "Settings").toDispatch();
                            Dispatch launchers = Dispatch.get(settings, "Launchers").toDispatch();
                            Dispatch webLauncher = Dispatch.call(launchers, "Item",
                                    new Variant("Web")).toDispatch();
    
                            Dispatch.put(webLauncher, "Address", new Variant(webAppUrl));
                            
                            log.debug("set app url on Settings.Launchers(Web).Address");
                            
                        }
                        
                        
                        if (browser != null && browser.trim().length() > 0) {
                            Dispatch settings = Dispatch.get(qtpTest, "Settings").toDispatch();
                            Dispatch launchers = Dispatch.get(settings, "Launchers").toDispatch();
                            Dispatch webLauncher = Dispatch.call(launchers, "Item",
                                    new Variant("Web")).toDispatch();
    
                            Dispatch.put(webLauncher, "Browser", new Variant(browser));
                            
                            log.debug("set app browser on Settings.Launchers(Web).Browser");
                        }
                        
                        
                        
                        
                        // E.g. resultPath C:\res and test directory Login send results to
                        // C:\res\Login through a RunResultsOptions object; otherwise Run is called
                        // with no arguments.
                        if (resultPath != null && resultPath.trim().length() != 0) {
                            File resultPathFile = new File(resultPath);
                            
                            // attempt to make the results dir if it doesn't exist
                            if (!resultPathFile.exists()) {
                                // assertDirectory is called for the results root only when it is
                                // missing, while the per-test subfolder below is passed to it
                                // every time.
                                FileUtils.assertDirectory(resultPathFile);
                            }
                            
                            // attempt to make a result subdir for this test if it doesn't exist
                            File testResultFile = new File(resultPathFile, testDirChildren[i].getName());
                            FileUtils.assertDirectory(testResultFile);

                            // A new options object per test gives every run its own
                            // ResultsLocation.
                            ActiveXComponent axResult = new ActiveXComponent(
                                    "QuickTest.RunResultsOptions");
                            Dispatch qtpResult = axResult.getObject();
                            Dispatch.put(qtpResult, "ResultsLocation", new Variant(
                                    testResultFile.getAbsolutePath()));
                            
                            log.debug("executing test...");
                            Dispatch.call(qtpTest, "Run", qtpResult);
                        }
                        else {
                            log.debug("executing test...");
                            Dispatch.call(qtpTest, "Run");
                        }
                        
                        // Seeded true so the loop body always runs once; isAborted ends the wait
                        // early, after which execution still goes on to the status check and the
                        // next child.
                        Variant isRunning = new Variant(true);
                        while (isRunning.getBoolean() && !isAborted()) {
                            try {
                                // Two-second pause between IsRunning queries; an interrupt only
                                // cuts it short and polling continues.
                                Thread.sleep(2000);
                            }
                            catch (InterruptedException ie) {
                                // continue
                            }
                            
                            isRunning =  Dispatch.call(qtpTest, "IsRunning");
                        }

                        // Status is compared case-insensitively with Failed and Warning; any other
                        // value, such as Passed, moves on to the next test. A throw here skips the
                        // remaining tests, but the finally block still quits the application.
                        if (failOnError || failOnWarning) {
                            Dispatch results = Dispatch.get(qtpTest, "LastRunResults").toDispatch();
                            
                            String status = Dispatch.call(results, "Status").toString();
                            
                            if (TEST_STATUS_FAILED.equalsIgnoreCase(status) 
                                    && failOnError) {
                                throw new CommandException("QTP Test failed!");
                            }
                            else if (TEST_STATUS_WARNING.equalsIgnoreCase(status)
                                    && failOnWarning) {
                                throw new CommandException("QTP Test had a warning!");
                            }
                        }
                        
                        
                        log.debug("done.");
                        
                    }
                }
            }
            finally {
                // Quit and release each have their own try, so a failing Quit does not prevent the
                // release.
                try {
                    axQTP.invoke("Quit");    
                }
                catch (Exception e) {
                    // ignore
                }
            
                try {
                    axQTP.safeRelease();
                }
                catch (Exception e) {
                    // ignore
                }
            }
            
            
            
            
            return null;
        }
        
        catch (Exception e) {
            // Every failure inside, including the CommandExceptions thrown for a failed or warning
            // test, is logged and wrapped again in a new CommandException.
            log.error(e.getMessage(), e);
            throw new CommandException(e);
        }
    }

    

}
