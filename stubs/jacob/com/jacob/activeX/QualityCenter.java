/*
 * Stand-in for Quality Center's OTA connection (TDApiOle80.TDConnection.1),
 * reached through the jacob stand-in. It is not Quality Center: the server URL
 * given to InitConnectionEx is a folder, the project Connect names is the
 * folder SERVER/DOMAIN/PROJECT, and defect ID is the properties file
 * SERVER/DOMAIN/PROJECT/ID of its fields (BG_SUMMARY, BG_STATUS,
 * BG_DEV_COMMENTS...).
 *
 * Members: TDConnection InitConnectionEx, Login, Connect, Disconnect, Logout,
 * ReleaseConnection, BugFactory; BugFactory Item(ID), AddItem, Filter;
 * BugFilter Filter(FIELD) (a put of "V OR V..."), NewList; List Count,
 * Item(N); Bug ID, Summary, AssignedTo, DetectedBy, Priority, Status, Project,
 * Field(FIELD), Post. A Bug of an ID with no file fails when read, as
 * Quality Center's does.
 */
package com.jacob.activeX;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class QualityCenter extends Dispatch {

    /** The fields behind the Bug's named properties. */
    private static final Map<String, String> FIELDS = Map.of("Summary", "BG_SUMMARY", "AssignedTo", "BG_RESPONSIBLE",
            "DetectedBy", "BG_DETECTED_BY", "Priority", "BG_PRIORITY", "Status", "BG_STATUS", "Project", "BG_PROJECT");

    private String server;

    private File project;

    @Override
    protected Variant member(String name, int kind, Object[] args) {
        switch (name) {
            case "InitConnectionEx":
                server = (String) args[0];
                return null;
            case "Connect":
                project = new File(server, args[0] + "/" + args[1]);
                if (!project.isDirectory()) {
                    throw new ComFailException("Failed to Connect Project: no project " + args[1] + " in domain " + args[0]);
                }
                return null;
            case "Login":
            case "Disconnect":
            case "Logout":
            case "ReleaseConnection":
                return null;
            case "BugFactory":
                return new Variant(new BugFactory(project));
            default:
                return super.member(name, kind, args);
        }
    }

    static class BugFactory extends Dispatch {

        private final File project;

        BugFactory(File project) {
            this.project = project;
        }

        @Override
        protected Variant member(String name, int kind, Object[] args) {
            switch (name) {
                case "Item":
                    return new Variant(new Bug(project, String.valueOf(args[0]), false));
                case "AddItem":
                    int id = 0;
                    for (String file : project.list()) {
                        id = Math.max(id, Integer.parseInt(file));
                    }
                    return new Variant(new Bug(project, String.valueOf(id + 1), true));
                case "Filter":
                    return new Variant(new BugFilter(project));
                default:
                    return super.member(name, kind, args);
            }
        }
    }

    static class BugFilter extends Dispatch {

        private final File project;

        private final Map<String, List<String>> filters = new HashMap<>();

        BugFilter(File project) {
            this.project = project;
        }

        @Override
        protected Variant member(String name, int kind, Object[] args) {
            if (name.equals("Filter") && kind == Put) {
                filters.put((String) args[0], Arrays.asList(((String) args[1]).split(" OR ")));
                return null;
            }
            if (!name.equals("NewList")) {
                return super.member(name, kind, args);
            }
            List<Bug> bugs = new ArrayList<>();
            String[] ids = project.list();
            Arrays.sort(ids, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
            for (String id : ids) {
                Bug bug = new Bug(project, id, false);
                if (filters.entrySet().stream().allMatch(filter -> filter.getValue().contains(bug.field(filter.getKey())))) {
                    bugs.add(bug);
                }
            }
            return new Variant(new BugList(bugs));
        }
    }

    static class BugList extends Dispatch {

        private final List<Bug> bugs;

        BugList(List<Bug> bugs) {
            this.bugs = bugs;
        }

        @Override
        protected Variant member(String name, int kind, Object[] args) {
            switch (name) {
                case "Count":
                    return new Variant(bugs.size());
                case "Item":
                    return new Variant(bugs.get(((Number) args[0]).intValue() - 1));
                default:
                    return super.member(name, kind, args);
            }
        }
    }

    static class Bug extends Dispatch {

        private final File file;

        private final boolean added;

        private Properties fields;

        Bug(File project, String id, boolean added) {
            this.file = new File(project, id);
            this.added = added;
        }

        String field(String name) {
            if (fields == null) {
                fields = new Properties();
                if (!added) {
                    try (FileReader reader = new FileReader(file)) {
                        fields.load(reader);
                    }
                    catch (IOException e) {
                        throw new ComFailException("Bug " + file.getName() + " does not exist");
                    }
                }
            }
            return name.equals("BG_BUG_ID") ? file.getName() : fields.getProperty(name);
        }

        @Override
        protected Variant member(String name, int kind, Object[] args) {
            if (name.equals("ID")) {
                return new Variant(Integer.parseInt(file.getName()));
            }
            if (name.equals("Post")) {
                field("BG_BUG_ID");
                try (FileWriter writer = new FileWriter(file)) {
                    fields.store(writer, null);
                }
                catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return null;
            }
            String field = name.equals("Field") ? (String) args[0] : FIELDS.get(name);
            if (field == null) {
                return super.member(name, kind, args);
            }
            String value = field(field);
            if (kind == Put) {
                fields.setProperty(field, String.valueOf(args[args.length - 1]));
                return null;
            }
            return new Variant(value);
        }
    }
}
