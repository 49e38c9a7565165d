package com.torrotix.vcsdriver3.git;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GitUsersSummaryFormatter extends ChangeLogXmlFormatter {
    
    public static class User {
        String username;
        Date lastSeen;
    }
    
    SimpleDateFormat dateFormatter = new SimpleDateFormat(GitGetChangelogCommand.GIT_DATE_FORMAT, Locale.ENGLISH);

    public GitUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }
    
    protected User getNextUser(BufferedReader reader) throws IOException, ParseException {
        String commitId = reader.readLine();
        if (commitId == null) {
            return null;
        }
        String commitDateString = reader.readLine();
        if (commitDateString == null) {
            return null;
        }
        Date lastSeen = dateFormatter.parse(commitDateString);
        String authorName = reader.readLine();
        if (authorName == null) {
            return null;
        }
        String authorEmail = reader.readLine();
        if (authorEmail == null) {
            return null;
        }

        String username;
        if (authorEmail.contains("@")) {
            username = authorEmail.substring(0, authorEmail.indexOf("@"));
        }
        else {
            username = authorName;
        }
        
        User user = new User();
        user.lastSeen = lastSeen;
        user.username = username;
        return user;
    }

    @Override
    protected synchronized void doFormat() {
        BufferedReader reader = null;
        try {
            reader = getReaderForStream(getSource());

            try {
                User user;

                while ((user = getNextUser(reader)) != null) {
                    getSummary().addUser(user.username, user.lastSeen);
                }
            }
            finally {
                reader.close();
            }
        }
        catch (Throwable t) {
            setFormattingThrowable(t);

            return;
        }
        finally {
            setDone(true);
            notifyAll();
        }
    }

    /**
     * Return the value in the line that follows the given key. The first
     * key.length() characters of the line are cut off and the rest is trimmed
     * and returned. If nothing follows the key, null is returned. It is not
     * checked if the key is really there. Just substring...
     * 
     * @param line Line to take the value from.
     * @param key Key whose length is cut off the start of the line.
     * @return String the stripped and trimmed value. Null if nothing follows the key.
     */
    public String getLineValue(String line, String key) {
        String result = null;
        String valueStr = line.substring(key.length());
        if (valueStr != null && valueStr.length() > 0) {
            result = valueStr.trim();
        }
        return result;
    }

    
}
