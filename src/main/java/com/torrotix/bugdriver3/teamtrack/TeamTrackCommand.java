/*
 * Base for the TeamTrack commands. It holds the server URL, user name, password and an
 * authentication mode, and in execute() turns them into a SOAP port and an Auth value before
 * handing over to the subclass. execute() resolves and checks the settings, builds the web-service
 * address, connects, and places the credentials either on the stub or inside Auth. It then calls
 * excecute0() and logs out. The service and auth fields are filled only by execute(), so
 * subclasses depend on excecute0() being reached through it.
 */
package com.torrotix.bugdriver3.teamtrack;

import com.torrotix.bugdriver3.BugServerCommand;
import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.command.var.VString;
import com.torrotix.drivers.teamtrack.soap.TtwebservicesLocator;
import com.torrotix.drivers.teamtrack.soap.TtwebservicesPortType;
import com.torrotix.drivers.teamtrack.soap.TtwebservicesStub;
import com.torrotix.drivers.teamtrack.soap.beans.Auth;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Set;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

public abstract class TeamTrackCommand extends Command
                                       implements BugServerCommand {
    
    private static final long serialVersionUID = -5865520489805968124L;
    
    private static final Logger log = Logger.getLogger(TeamTrackCommand.class);
    
    /**
     * Table id that the subclasses pass in every item query and in the submit-project lookup.
     */
    protected static final BigInteger TABLE_ID = new BigInteger("1000");
    
    /**
     * Kept as VString values and resolved with getResolvedStr only when the command runs.
     */
    private VString serverUrl = null;
    private VString userName = null;
    private VString password = null;
    /**
     * Chooses between basic credentials set on the stub and credentials carried in the Auth value;
     * false by default.
     */
    private boolean basicAuthentication = false;
    
    /**
     * Rebuilt on every execute() call. Being transient, they are not serialized, so a deserialized
     * command has none until it runs again.
     */
    protected transient TtwebservicesPortType teamTrackSoapService = null;
    protected transient Auth auth = null;

    public TeamTrackCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * @see com.torrotix.command.Command#execute()
     */
    public Object execute() throws CommandException {
        Object result = null;
        
        // All three fields must be set before execute(), since each is resolved here without the
        // null check that the getResolved accessors make.
        String serverUrlStr = serverUrl.getResolvedStr();
        String userNameStr = userName.getResolvedStr();
        String passwordStr = password.getResolvedStr();
        
        log.debug("serverUrl:" + serverUrlStr);
        log.debug("userName:" + userNameStr);
        // The password itself is never logged; only a mask is written.
        log.debug("password:****");
        
        // A blank URL or user name stops the run before any connection is made. The password is
        // not checked and may be empty.
        if ((serverUrlStr == null) || (serverUrlStr.trim().length() == 0)) {
            throw new IllegalStateException("Please specify a Server URL");
        }
        if ((userNameStr == null) || (userNameStr.trim().length() == 0)) {
            throw new IllegalStateException("Please specify a Username");
        }   
        // Concatenate the webservice address
        String fullAddress = serverUrlStr + "/gsoap/gsoap_ssl.dll?ttwebservices";
        if (!fullAddress.startsWith("http")) {
            fullAddress = "http://" + fullAddress;
        }
        
        try {
            // Create the TeamTrack SOAP interface
            TtwebservicesLocator locator = new TtwebservicesLocator();
            // A malformed address fails here and is wrapped below as CommandException.
            teamTrackSoapService = locator.getttwebservices(new URL(fullAddress));
            
            // Login to TeamTrack
            if (basicAuthentication) {
                // With basic authentication the Auth value is empty, and the credentials go on the
                // stub as the standard JAX-RPC username and password properties. This cast
                // requires the port to be a TtwebservicesStub.
                auth = new Auth();
                TtwebservicesStub stub = (TtwebservicesStub)teamTrackSoapService;
                stub._setProperty("javax.xml.rpc.security.auth.username", userNameStr);
                stub._setProperty("javax.xml.rpc.security.auth.password", passwordStr);
            } else {
                // Otherwise the credentials travel in the Auth value passed with each service
                // call; the third constructor argument is left null.
                auth = new Auth(userNameStr, passwordStr, null);
            }
            
            // Execute the sub command
            result = excecute0();
            
            // Logout from TeamTrack
            teamTrackSoapService.logout(auth);
        } catch (MalformedURLException e) {
            throw new CommandException(e);
        } catch (ServiceException e) {
            throw new CommandException(e);
        } catch (RemoteException e) {
            throw new CommandException(e);
        }
        
        return result;
    }
    
    /**
     * Does the command's actual work once execute() has connected. Its return value is passed back
     * by execute() unchanged.
     */
    public abstract Object excecute0() throws CommandException;

    /**
     * @return the serverUrl
     */
    public VString getServerUrl() {
        return serverUrl;
    }
    
    /**
     * @return the resolved serverUrl
     */
    public String getResolvedServerUrl() {
        // Returns null when no server URL has been set, instead of failing.
        String result = null;
        
        if (serverUrl != null) {
            result = serverUrl.getResolvedStr();
        }
        
        return result;
    }

    /**
     * @param serverUrl the serverUrl to set
     */
    public void setServerUrl(VString serverUrl) {
        this.serverUrl = serverUrl;
    }
    /**
     * @param serverUrl the serverUrl to set
     */
    public void setServerUrl(String serverUrl) {
        // Wraps the plain string in a VString so it is resolved later, in execute().
        setServerUrl(new VString(serverUrl));
    }

    /**
     * @return the userName
     */
    public VString getUserName() {
        return userName;
    }
    
    /**
     * @return the resolved userName
     */
    public String getResolvedUserName() {
        String result = null;
        
        if (userName != null) {
            result = userName.getResolvedStr();
        }
        
        return result;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(VString userName) {
        this.userName = userName;
    }
    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        setUserName(new VString(userName));
    }

    /**
     * @return the password
     */
    public VString getPassword() {
        return password;
    }
    
    /**
     * @return the resolved password
     */
    public String getResolvedPassword() {
        String result = null;
        
        if (password != null) {
            result = password.getResolvedStr();
        }
        
        return result;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(VString password) {
        this.password = password;
    }
    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        setPassword(new VString(password));
    }

    /**
     * @return the basicAuthentication
     */
    public boolean isBasicAuthentication() {
        return basicAuthentication;
    }

    /**
     * @param basicAuthentication the basicAuthentication to set
     */
    public void setBasicAuthentication(boolean basicAuthentication) {
        this.basicAuthentication = basicAuthentication;
    }
}
