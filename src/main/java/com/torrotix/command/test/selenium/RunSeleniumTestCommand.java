package com.torrotix.command.test.selenium;

import com.torrotix.command.path.Path;
import com.torrotix.command.shell.scripted.ScriptedShellCommand;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSource;
import com.torrotix.scripting.ScriptSourceImplClassLoader;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs the Selenium suite script through the scripted shell command base, with the settings below
 * held as plain strings or a path.
 */
public class RunSeleniumTestCommand 
        extends ScriptedShellCommand {
    private static final Logger log = Logger.getLogger(RunSeleniumTestCommand.class);

    /** Version of this serialized class */
    private static final long serialVersionUID = 1447709862379768310L;
    
    private static final String SCRIPT_TYPE = "groovy";
    private static final String SCRIPT_EXT = "groovy";
    

    private static final String RUN_TEST_COMMAND = "run-suite";
    private static final String RUN_TEST_COMMAND_SCRIPT = "scripts/selenium/run-suite.groovy";
    /**
     * Built once when the class loads and shared by every instance; the script is found by its
     * classpath path, not by a file path.
     */
    private static final ScriptSource RUN_TEST_COMMAND_SCRIPT_SOURCE = new ScriptSourceImplClassLoader(RUN_TEST_COMMAND_SCRIPT);
    /**
     * Passed to the base class by every constructor, so each instance runs the same "run-suite"
     * Groovy script.
     */
    public static final ScriptMetaData RUN_TEST_COMMAND_SCRIPT_META_DATA = 
        new ScriptMetaData(RUN_TEST_COMMAND, RUN_TEST_COMMAND_SCRIPT, SCRIPT_TYPE, RUN_TEST_COMMAND_SCRIPT_SOURCE);
    
    /** The location of the chrooted path */
    private Path workDirPath = null;
    
    /** The relative path to the test suite file */
    private String testSuitePath = null;
    
    /** the web application url */
    private String webAppUrl = null;
    
    /** The name of the browser to run the tests on */
    private String browser = null;
    
    /** The relative path of the results file */
    private String results = null;
    
    /** The port for the embedded Selenium server */
    private String port = null;
    

    /**
     * The secure values go unchanged to the base class together with the fixed script metadata.
     */
    public RunSeleniumTestCommand(Set<String> secureValues) {
        super(secureValues, RUN_TEST_COMMAND_SCRIPT_META_DATA);
    }

    /** 
     * Get the chrooted working directory path.
     *
     * @return the path
     */
    public Path getWorkDirPath() {
        return workDirPath;
    }

    /** 
     * Sets the working directory path.
     *
     * @param workDirPath path
     */
    public void setWorkDirPath(Path workDirPath) {
        this.workDirPath = workDirPath;
    }
    
    /** 
     * Set the testsuite file's relative path to the working directory. 
     * Windows default separator (backslash) is '\'. Linux, OS X default is '/'.
     *
     * @param testSuitePath Relative path to the testsuite file.
     */
    public void setTestSuitePath(String testSuitePath) {
        this.testSuitePath = testSuitePath;
    }

    /** 
     * @return the relative path to the test suite file
     */
    public String getTestSuitePath() {
        return testSuitePath;
    }

    /**
     * @return the web application url
     */
    public String getWebAppUrl() {
        return webAppUrl;
    }

    /**
     * @param webAppUrl the web application url to set
     */
    public void setWebAppUrl(String webAppUrl) {
        this.webAppUrl = webAppUrl;
    }

    /** 
     * @return The name of the browser to run the tests for
     */
    public String getBrowser() {
        return browser;
    }

    /**
     * @param browser The name of the browser to run the tests for
     */
    public void setBrowser(String browser) {
        this.browser = browser;
    }

    /**
     * 
     * @return the port to run the embedded Selenium server on
     */
    public String getPort() {
		return port;
	}

    /**
     * 
     * @param port the port to run the Selenium embedded server on
     */
	public void setPort(String port) {
		this.port = port;
	}

	/** 
     * Get the results file's relative path. 
     *
     * @return the results file's relative path.
     */
    public String getResults() {
        return results;
    }

    /**
     * Sets the results file's relative path. 
     * Windows default separator (backslash) is '\'. Linux, OS X default is '/'.
     *
     * @param results Relative path to the results file.
     */
    public void setResults(String results) {
        this.results = results;
    }
}
