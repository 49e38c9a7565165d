// Stands in for PVCS Version Manager's command line (pcli), which is not packaged here; only
// "vlog" is run by the scripts. The project database (-pr) is a plain folder: a project is a
// folder, an archive is a folder NAME-arc holding one file per revision (1.0, 1.1, 1.1.1.0...)
// whose lines are the author, the check-in date (yyyy-MM-dd HH:mm:ss) and the comment, and a
// "labels" properties file (LABEL=REV).
//   pcli vlog -pr<db> [-id<user>[:<password>]] [-z] [-v<label>] [-r<rev>] [-ds<date>] [-de<date>] /project...
// prints, for each archive of the projects (-z: and their sub-projects), its revisions from -ds to
// -de (dates "dd MMM yyyy HH:mm:ss"), only the one a label names (-v) or those of a branch (-r),
// newest first, branch revisions indented by two spaces. Exit code 1 on a missing database or
// project.

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Pcli {

    static final SimpleDateFormat OUT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    static final SimpleDateFormat STORED = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final String REVISION = "-----------------------------------";
    static final String END = "===================================";

    static String label;
    static String branch;
    static Date start = new Date(Long.MIN_VALUE);
    static Date end = new Date(Long.MAX_VALUE);
    static boolean recurse;

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !args[0].equals("vlog")) {
            System.err.println("pcli: unknown command " + (args.length > 0 ? args[0] : ""));
            System.exit(2);
        }
        File db = null;
        List<String> projects = new ArrayList<>();
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            if (arg.startsWith("-pr")) {
                db = new File(arg.substring(3));
            }
            else if (arg.equals("-z")) {
                recurse = true;
            }
            else if (arg.startsWith("-v")) {
                label = arg.substring(2);
            }
            else if (arg.startsWith("-r")) {
                branch = arg.substring(2);
            }
            else if (arg.startsWith("-ds")) {
                start = OUT.parse(arg.substring(3));
            }
            else if (arg.startsWith("-de")) {
                end = OUT.parse(arg.substring(3));
            }
            else if (!arg.startsWith("-")) {
                projects.add(arg);
            }
        }
        if (db == null || !db.isDirectory()) {
            System.err.println("pcli: cannot open project database " + db);
            System.exit(1);
        }
        for (String project : projects) {
            File folder = new File(db, project);
            if (!folder.isDirectory()) {
                System.err.println("pcli: project " + project + " not found in " + db);
                System.exit(1);
            }
            project(folder);
        }
    }

    static void project(File folder) throws Exception {
        File[] entries = folder.listFiles();
        Arrays.sort(entries);
        for (File entry : entries) {
            if (entry.getName().endsWith("-arc")) {
                archive(entry);
            }
            else if (entry.isDirectory() && recurse) {
                project(entry);
            }
        }
    }

    static void archive(File archive) throws Exception {
        Properties labels = new Properties();
        File labelFile = new File(archive, "labels");
        if (labelFile.isFile()) {
            try (FileReader in = new FileReader(labelFile)) {
                labels.load(in);
            }
        }
        List<String> revisions = new ArrayList<>();
        for (String name : archive.list()) {
            if (name.matches("[0-9.]+")
                    && (label == null || name.equals(labels.getProperty(label)))
                    && (branch == null || name.equals(branch) || name.startsWith(branch + "."))) {
                revisions.add(name);
            }
        }
        revisions.sort((a, b) -> compare(b, a));
        String name = archive.getName();
        System.out.println("Archive:          " + archive.getAbsolutePath());
        System.out.println("Workfile:         " + name.substring(0, name.length() - 4));
        System.out.println("Rev count:        " + revisions.size());
        for (String revision : revisions) {
            List<String> lines = Files.readAllLines(new File(archive, revision).toPath());
            Date date = STORED.parse(lines.get(1));
            if (date.before(start) || date.after(end)) {
                continue;
            }
            String indent = revision.split("\\.").length > 2 ? "  " : "";
            System.out.println(indent + REVISION);
            System.out.println(indent + "Rev " + revision);
            System.out.println(indent + "Checked in:       " + OUT.format(date));
            System.out.println(indent + "Author id:        " + lines.get(0) + "     lines deleted/added/moved: 0/0/0");
            for (String comment : lines.subList(2, lines.size())) {
                System.out.println(indent + comment);
            }
        }
        System.out.println(END);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }
}
