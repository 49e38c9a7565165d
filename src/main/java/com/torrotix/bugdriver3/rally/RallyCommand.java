package com.torrotix.bugdriver3.rally;

import com.torrotix.command.Command;

import java.util.Set;

/**
 * Base of the Rally commands: where Rally is and who signs in.
 */
public abstract class RallyCommand extends Command {
    private static final long serialVersionUID = -3061523880233525377L;

    private String baseUrl = null;
    private String username = null;
    private String password = null;

    public RallyCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * @return the root URL of the Rally server, such as https://rally1.example.com
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
