/*
 * Shared base for VersionOne commands. execute checks that the server URL, user name and password
 * all resolve to non-empty text, builds the REST data and meta endpoint URLs, creates the
 * MetaModel and Services that subclasses use, and then hands off to execute0. retrieveDefect finds
 * exactly one Defect or Story by its number, choosing the type by the D- prefix, and
 * retrieveDefectId reduces that match to its Oid. Subclasses can use metaModel and services only
 * inside execute0, because both are null until execute sets them.
 */
package com.torrotix.bugdriver3.versionone;

import com.torrotix.bugdriver3.BugServerCommand;
import com.torrotix.command.Command;
import com.torrotix.command.CommandException;
import com.torrotix.command.var.VString;
import com.versionone.Oid;
import com.versionone.apiclient.Asset;
import com.versionone.apiclient.filters.FilterTerm;
import com.versionone.apiclient.interfaces.IAssetType;
import com.versionone.apiclient.interfaces.IAttributeDefinition;
import com.versionone.apiclient.interfaces.IMetaModel;
import com.versionone.apiclient.interfaces.IServices;
import com.versionone.apiclient.MetaModel;
import com.versionone.apiclient.Query;
import com.versionone.apiclient.services.QueryResult;
import com.versionone.apiclient.Services;
import com.versionone.apiclient.V1APIConnector;
import com.versionone.apiclient.exceptions.V1Exception;

import java.util.Set;

/**
 * This is a base command for all VersionOne commands
 *
 */
public abstract class VersionOneCommand extends Command implements BugServerCommand {

    private static final long serialVersionUID = -1325828491554043021L;
    
    protected final static String DEFECT_TYPE = "Defect";
    /**
     * Numbers that start with this prefix are looked up as Defect assets, and any other number is
     * treated as a Story.
     */
    protected final static String DEFECT_ID_PREFIX = "D-";
    protected final static String STORY_TYPE = "Story";
    
    protected VString serverUrl;
    protected VString userName;
    protected VString password;

    /**
     * Transient, so these are not kept when the command is serialized. They are null until execute
     * builds them again.
     */
    protected transient IMetaModel metaModel = null;
    protected transient IServices services = null;
    
    /**
     * retrieveDefect and subclasses overwrite these each time they pick a type, so they hold the
     * last type used rather than a fixed one.
     */
    protected transient IAssetType defectType = null;
    protected transient IAssetType storyType = null;

    public VersionOneCommand(Set<String> secureValues) {
        super(secureValues);
    }

    public VString getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(VString serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Convenience overload that wraps raw text in a VString; execute reads only its resolved form.
     */
    public void setServerUrl(String serverUrl) {
        setServerUrl(new VString(serverUrl));
    }

    public VString getUserName() {
        return userName;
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

    public void setPassword(VString password) {
        this.password = password;
    }
    
    public void setPassword(String password) {
        setPassword(new VString(password));
    }

    protected abstract Object execute0() throws CommandException;

    /**
     * Checks run in the order server URL, user name, password, so when several are missing the
     * error names the server URL first. Each must be non-null and have non-empty resolved text, or
     * IllegalArgumentException is thrown before any connection is made.
     */
    @Override
    public Object execute() throws CommandException {
        String dataUrl = null;
        String metaUrl = null;
        
        if (serverUrl != null && serverUrl.getResolvedStr() != null && serverUrl.getResolvedStr().length() != 0) {
            if (userName != null && userName.getResolvedStr() != null && userName.getResolvedStr().length() != 0) {
                if (password != null && password.getResolvedStr() != null && password.getResolvedStr().length() != 0) {
                
                    // Adds a slash only when needed: a base ending in /app gets /rest-1.v1/
                    // appended and a base ending in /app/ gets rest-1.v1/, so both give
                    // .../app/rest-1.v1/.
                    if (serverUrl.getResolvedStr().endsWith("/")) {
                        dataUrl = serverUrl.getResolvedStr() + "rest-1.v1/";
                        metaUrl = serverUrl.getResolvedStr() + "meta.v1/";
                    }
                    else {
                        dataUrl = serverUrl.getResolvedStr() + "/rest-1.v1/";
                        metaUrl = serverUrl.getResolvedStr() + "/meta.v1/";
                    }
                    
                    // Only the URL and the user name are printed; the password is not.
                    println("serverUrl:" + serverUrl.getResolvedStr());
                    println("userName:" + userName.getResolvedStr());

                    V1APIConnector dataConnector = new V1APIConnector(dataUrl, userName.getResolvedStr(), password.getResolvedStr());
                    // Only the data connector carries credentials, while the meta connector is
                    // built from the URL alone.
                    V1APIConnector metaConnector = new V1APIConnector(metaUrl);

                    metaModel = new MetaModel(metaConnector);
                    services = new Services(metaModel, dataConnector);

                    // Returns whatever the subclass returns, and exceptions from execute0 pass
                    // through unchanged.
                    Object result = execute0();
                    return result;
                }
                else {
                    throw new IllegalArgumentException("Must specify a Password");
                }
            }
            else {
                throw new IllegalArgumentException("Must specify a User Name");    
            }
        }
        else {
            throw new IllegalArgumentException("Must specify a Server Url");
        }
    }
    
    
    /**
     * Hands the lookup and all its errors to retrieveDefect and keeps only the Oid of the asset it
     * returns.
     */
    protected Oid retrieveDefectId(String defectId) throws V1Exception {
        Oid result = null;

        Asset asset = retrieveDefect(defectId);
        
        if (asset != null) {
            result = asset.getOid();
        }

        return result;
    }

    /**
     * Queries the chosen type with an equality filter on Number. For example, D-01234 searches
     * Defect and B-01234 searches Story. Exactly one match is returned. Several matches or none
     * raise IllegalStateException with the count, a null result or asset array raises
     * IllegalStateException, and a null or empty id raises IllegalArgumentException.
     */
    protected Asset retrieveDefect(String defectId) throws V1Exception {
        Asset result = null;

        if (defectId != null && defectId.length() != 0) {
            if (defectId.startsWith(DEFECT_ID_PREFIX)) {
                // This overwrites the shared defectType field even when the type chosen is Story.
                defectType = metaModel.getAssetType(DEFECT_TYPE);
            }
            else {
                defectType = metaModel.getAssetType(STORY_TYPE);
            }

            Query query = new Query(defectType);

            // TODO: need to replace this with the ID?
            IAttributeDefinition numberAttribute = defectType.getAttributeDefinition("Number");
            query.getSelection().add(numberAttribute);
            FilterTerm numberTerm = new FilterTerm(numberAttribute);
            numberTerm.equal(defectId);
            query.setFilter(numberTerm);

            QueryResult results = services.retrieve(query);
            if (results != null && results.getAssets() != null && results.getAssets().length == 1) {
                result = results.getAssets()[0];                
            }
            else if (results != null && results.getAssets() != null) {
                throw new IllegalStateException("Expected to retrieve one defect and found " + results.getAssets().length);
            }
            else {
                throw new IllegalStateException("No Results Returned");                
            }
        }
        else {
            throw new IllegalArgumentException("Defect/Story Id was blank");
        }
        return result;
    }
}
