/*
 * Base for commands that talk to the server through three SOAP services. execute resolves the URL
 * and credentials and builds the planning, execution and entity stubs from one base address. It
 * sets their timeouts, logs in, stores the session id and only then hands over to the subclass's
 * execute0. The service fields and sessionId are therefore ready only while execute0 runs.
 * Settings are held as VString values and resolved when execute runs.
 */
package com.torrotix.command.test.sctm;

import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.sctm.soap.scc.tmplanning.PlanningService;
import com.torrotix.drivers.sctm.soap.scc.tmplanning.PlanningServiceServiceLocator;
import com.torrotix.drivers.sctm.soap.scc.tmplanning.TmplanningSoapBindingStub;
import com.torrotix.drivers.sctm.soap.sccentities.MainEntities;
import com.torrotix.drivers.sctm.soap.sccentities.MainEntitiesServiceLocator;
import com.torrotix.drivers.sctm.soap.sccentities.SccentitiesSoapBindingStub;
import com.torrotix.drivers.sctm.soap.tmexecution.ExecutionWebService;
import com.torrotix.drivers.sctm.soap.tmexecution.ExecutionWebServiceServiceLocator;
import com.torrotix.drivers.sctm.soap.tmexecution.TmexecutionSoapBindingStub;

import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Common class for Commands that use the SCTM API
 *
 */
public abstract class SCTMCommand extends Command {
    private static final Logger log = Logger.getLogger(SCTMCommand.class.getName());
    private static final String USERNAME_TOKEN = "username";
    private static final String PASSWORD_TOKEN = "password";
    private VString serverUrl = null;
    private VString userName = null;
    private VString password = null;
    /**
     * Transient, so the stubs are not serialized with the command; each execute builds them again.
     */
    protected transient PlanningService planningService = null;
    protected transient ExecutionWebService executionService = null;
    protected transient MainEntities mainService = null;

    
    /**
     * Assigned from login in execute before execute0 is called.
     */
    protected long sessionId;

    public SCTMCommand(Set<String> secureValues) {
        super(secureValues);
    }

    @Override
    public Object execute() throws CommandException {
        // serverUrl and userName are resolved without a null check, so both must be set before
        // execute; the password may stay unset and then resolves to null.
        String serverUrlStr = serverUrl.getResolvedStr();
        String userNameStr = userName.getResolvedStr();
        String passwordStr = getResolvedPassword();
        
        println("Server URL:" + serverUrlStr);
        println("User:" + userNameStr);

        // validate our fields
        if (serverUrlStr == null || serverUrlStr.trim().length() == 0) {
            println("ERROR: please specify a Server URL!");
            // Validation failures throw IllegalStateException before the try, so they reach the
            // caller unwrapped rather than as CommandException.
            throw new IllegalStateException("Please specify a Server URL");
        }

        if (userNameStr == null || userNameStr.trim().length() == 0) {
            println("ERROR: please specify a username!");
            throw new IllegalStateException("Please specify a Username");
        }

        // ensure url preamble is there
        String fullAddress = serverUrlStr;
        if (!fullAddress.startsWith("http")) {
            fullAddress = "http://" + fullAddress;
        }

        try {
            // create the web service services
            planningService = new PlanningServiceServiceLocator().gettmplanning(new URL(fullAddress + "/services/tmplanning"));
            executionService = new ExecutionWebServiceServiceLocator().gettmexecution(new URL(fullAddress + "/services/tmexecution"));
            mainService = new MainEntitiesServiceLocator().getsccentities(new URL(fullAddress + "/services/sccentities"));
    
            // set the timeout values
            ((TmplanningSoapBindingStub) planningService).setTimeout(15000);
            ((TmexecutionSoapBindingStub) executionService).setTimeout(15000);
            ((SccentitiesSoapBindingStub) mainService).setTimeout(15000);
            
            // create a session on the server
            HashMap<String, String> map = new HashMap<String, String>();
            // Credentials go to login as a map under the username and password keys; an unset
            // password is put in as null.
            map.put(USERNAME_TOKEN, userNameStr);
            map.put(PASSWORD_TOKEN, passwordStr);
    
            // login the web service connection
            sessionId = planningService.login(map);
            println("Obtained Session Id:" + sessionId);
        
            // A CommandException from execute0 is rethrown as is; any other exception, such as a
            // MalformedURLException from building a URL, is wrapped.
            return execute0();
        }
            
        catch (CommandException e) {
            throw e;
        }
        catch (Exception e) {
            throw new CommandException(e);
        }
    }
    
    /**
     * Called only after a successful login; implementations rely on the service fields and
     * sessionId set above.
     */
    public abstract Object execute0() throws CommandException;

    public VString getServerUrl() {
        return serverUrl;
    }
    
    /**
     * Returns null when no URL has been set, instead of resolving.
     */
    public String getResolvedServerUrl() {
        String result = null;
        if (serverUrl != null) {
            result = serverUrl.getResolvedStr();
        }
        
        return result;
    }

    public void setServerUrl(VString serverUrl) {
        this.serverUrl = serverUrl;
    }
    
    /**
     * The String overloads wrap the value in a new VString, replacing any earlier one.
     */
    public void setServerUrl(String serverUrl) {
        setServerUrl(new VString(serverUrl));
    }

    public VString getUserName() {
        return userName;
    }
    
    public String getResolvedUserName() {
        String result = null;
        if (userName != null) {
            result = userName.getResolvedStr();
        }
        
        return result;
    }

    public void setUserName(VString userName) {
        this.userName = userName;
    }
    
    public void setUserName(String userName) {
        setUserName(new VString(userName));
    }

    public VString getPassword() {
        return password;
    }
    
    /**
     * Returns null when no password has been set; execute uses this form so an unset password is
     * allowed.
     */
    public String getResolvedPassword() {
        String result = null;
        if (password != null) {
            result = password.getResolvedStr();
        }
        
        return result;
    }

    public void setPassword(VString password) {
        this.password = password;
    }
    
    public void setPassword(String password) {
        setPassword(new VString(password));
    }
    
}
