package com.starbase.starteam;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Replacement of the StarTeam SDK's <code>Server</code>: the folder of the
 * stand-in's state that the connect string's host names (see {@link StarTeamFinder}).
 */
public class Server {

    private final java.io.File folder;

    private final PropertyNames propertyNames = new PropertyNames();

    private final TypeNames typeNames = new TypeNames();

    Server(java.io.File folder) {
        this.folder = folder;
    }

    /**
     * @return the audit, file and folder types
     */
    public Type[] getTypes() {
        PropertyNames names = propertyNames;
        return new Type[] {
            new Type(typeNames.AUDIT, names.AUDIT_DESCRIPTOR, names.CREATED_TIME, names.AUDIT_USER_ID,
                    names.AUDIT_EVENT_ID),
            new Type(typeNames.FILE, names.FILE_NAME, names.DOTNOTATION, names.COMMENT),
            new Type(typeNames.FOLDER, names.FILE_NAME)
        };
    }

    /**
     * @return the names of the types
     */
    public TypeNames getTypeNames() {
        return typeNames;
    }

    /**
     * @param typeName a type name
     * @return whether the server has the type
     */
    public boolean isTypeSupported(String typeName) {
        for (Type type : getTypes()) {
            if (type.getName().equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the enumerated property values
     */
    public PropertyEnums getPropertyEnums() {
        return new PropertyEnums();
    }

    /**
     * @return the property names
     */
    public PropertyNames getPropertyNames() {
        return propertyNames;
    }

    /**
     * @param id a user id
     * @return the user of that id in the server's users file
     */
    public User getUser(int id) {
        try {
            for (String line : Files.readAllLines(new java.io.File(folder, "users").toPath())) {
                String[] fields = line.split("\t");
                if (fields[0].equals(String.valueOf(id))) {
                    return new User(fields[1]);
                }
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new User("Unknown user " + id);
    }
}
