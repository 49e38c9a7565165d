package com.torrotix.vcsdriver3.clearcase;

import com.torrotix.command.shell.ShellCommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The folder of the cleartool stand-in (stubs/cleartool) that the ClearCase tests make: VOBs
 * with their history and versions, views with their folder and config spec.
 */
public class ClearCaseRegistry {

    /** The stand-in, run by the tests' commands. */
    public static final String CLEARTOOL = new File("stubs/cleartool/cleartool").getAbsolutePath();

    private final File folder;

    public ClearCaseRegistry(File folder) {
        this.folder = folder;
    }

    /**
     * A registry with the VOB /vobs/proj: alice checks in src/a.c, bob src/b.c, bob makes the
     * branch rel1 of a.c, carol checks in a.c on it, alice doc/notes.txt, dave a.c on main,
     * from 1 to 6 January 2020. A version holds its comment.
     */
    public static ClearCaseRegistry withProject(File folder)
    throws IOException {
        ClearCaseRegistry registry = new ClearCaseRegistry(folder);
        registry.history("/vobs/proj",
                "20200101.100000|alice|checkin|src/a.c@@/main/1|a one",
                "20200102.100000|bob|checkin|src/b.c@@/main/1|b one",
                "20200103.100000|bob|mkbranch|src/a.c@@/main/rel1|",
                "20200104.100000|carol|checkin|src/a.c@@/main/rel1/1|a on rel1",
                "20200105.100000|alice|checkin|doc/notes.txt@@/main/1|notes",
                "20200106.100000|dave|checkin|src/a.c@@/main/2|a two");
        return registry;
    }

    /**
     * A registry with the component VOB /vobs/comp and the project VOB /vobs/pvob. In January
     * 2020 alice checks in src/a.c (activity SAMPL00000001), bob src/b.c (tidy_b), carol b.c on
     * the stream dev (dev_work), dave a.c (SAMPL00000002), erin doc/readme (docs); the
     * baseline BL1 holds the first two activities, BL2 all but dev_work. The stream dev stands
     * on BL1, with BL2 recommended.
     */
    public static ClearCaseRegistry withUcmProject(File folder)
    throws IOException {
        ClearCaseRegistry registry = new ClearCaseRegistry(folder);
        registry.history("/vobs/comp",
                "20200101.100000|alice|checkin|src/a.c@@/main/int/1|a int 1",
                "20200102.100000|bob|checkin|src/b.c@@/main/int/1|b int 1",
                "20200103.100000|carol|checkin|src/b.c@@/main/dev/1|b dev 1",
                "20200104.100000|dave|checkin|src/a.c@@/main/int/2|a int 2",
                "20200105.100000|erin|checkin|doc/readme@@/main/int/1|readme");
        registry.write("vobs/pvob/activity/SAMPL00000001", "add a\n/vobs/comp/src/a.c@@/main/int/1\n");
        registry.write("vobs/pvob/activity/tidy_b", "tidy b\n/vobs/comp/src/b.c@@/main/int/1\n");
        registry.write("vobs/pvob/activity/dev_work", "work on b\n/vobs/comp/src/b.c@@/main/dev/1\n");
        registry.write("vobs/pvob/activity/SAMPL00000002", "fix a\n/vobs/comp/src/a.c@@/main/int/2\n");
        registry.write("vobs/pvob/activity/docs", "readme\n/vobs/comp/doc/readme@@/main/int/1\n");
        registry.write("vobs/pvob/baseline/BL1", "component /vobs/comp\nactivity SAMPL00000001\nactivity tidy_b\n");
        registry.write("vobs/pvob/baseline/BL2",
                "component /vobs/comp\nactivity SAMPL00000001\nactivity tidy_b\nactivity SAMPL00000002\nactivity docs\n");
        registry.write("vobs/pvob/stream/dev", "baseline BL1\nrecommended BL2\nactivity dev_work\n");
        return registry;
    }

    /** Appends events (fields split by |) to a VOB's history, and writes the checked-in versions. */
    public ClearCaseRegistry history(String vob, String... events)
    throws IOException {
        StringBuilder history = new StringBuilder(read(vob + "/history"));
        for (String event : events) {
            String[] fields = event.split("\\|", -1);
            history.append(String.join("\t", fields)).append('\n');
            if (fields[2].equals("checkin")) {
                write(vob + "/" + fields[3], fields[4]);
            }
        }
        write(vob + "/history", history.toString());
        return this;
    }

    /**
     * Registers a view: its folder and config spec; a snapshot view's files are loaded by
     * cleartool. A UCM view also names its stream (see {@link #write}).
     */
    public ClearCaseRegistry view(String tag, File root, String configSpec, boolean snapshot)
    throws IOException {
        write("views/" + tag + "/root", root.getCanonicalPath());
        write("views/" + tag + "/config_spec", configSpec);
        if (snapshot) {
            write("views/" + tag + "/snapshot", "");
        }
        return this;
    }

    /** Lets the command's cleartool find this registry. */
    public void addTo(ShellCommand command) {
        command.addEnvironmentVariable("CLEARCASE_REGISTRY", folder.getPath());
    }

    public File getFolder() {
        return folder;
    }

    /** Writes a file of the registry. */
    public void write(String path, String content)
    throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    /** Reads a file of the registry; empty if there is none. */
    public String read(String path)
    throws IOException {
        File file = new File(folder, path);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /** A date as ClearCase's numeric dates give it: yyyyMMdd.HHmmss. */
    public static Date date(String date)
    throws ParseException {
        return new SimpleDateFormat("yyyyMMdd.HHmmss").parse(date);
    }
}
