/*
 * Stand-in for QuickTest Professional's automation objects
 * (QuickTest.Application, QuickTest.RunResultsOptions), reached through the
 * jacob stand-in. It is not QuickTest: a test is a folder, and running it
 * reads the Reporter.ReportEvent lines of its actions' scripts
 * (TEST/Action.../Script.mts), as QuickTest would report them. A micFail
 * event makes the run Failed, else a micWarning makes it Warning, else it
 * Passed. The run writes Results.xml (the test, the web launcher's address
 * and browser, its status and events) to the RunResultsOptions'
 * ResultsLocation, or to TEST/ResN.
 *
 * Members: Application Open(TEST, READONLY), Test, Quit; Test Settings, Run,
 * Run(OPTIONS), IsRunning, LastRunResults; Settings Launchers; Launchers
 * Item("Web"); the web launcher Address, Browser; RunResultsOptions
 * ResultsLocation; the run results Status.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class QuickTest extends Dispatch {

    private static final Pattern EVENT = Pattern.compile(
            "\\s*Reporter\\.ReportEvent\\s+(mic\\w+)\\s*,\\s*\"([^\"]*)\"\\s*,\\s*\"([^\"]*)\".*");

    private Test test;

    @Override
    protected Variant member(String name, int kind, Object[] args) {
        switch (name) {
            case "Open":
                test = new Test(new File((String) args[0]));
                return null;
            case "Test":
                return new Variant(test);
            case "Quit":
                return null;
            default:
                return super.member(name, kind, args);
        }
    }

    /**
     * A COM object whose members are plain values: properties to get and put,
     * and items by key.
     */
    static class Bag extends Dispatch {

        final Map<String, Object> members = new HashMap<>();

        @Override
        protected Variant member(String name, int kind, Object[] args) {
            if (kind == Put) {
                members.put(name, args[0]);
                return null;
            }
            String key = name.equals("Item") ? (String) args[0] : name;
            if (!members.containsKey(key)) {
                return super.member(key, kind, args);
            }
            return new Variant(members.get(key));
        }
    }

    static class Test extends Dispatch {

        private final File folder;

        private final Bag settings = new Bag();

        private final Bag web = new Bag();

        private final Bag results = new Bag();

        Test(File folder) {
            this.folder = folder;
            Bag launchers = new Bag();
            launchers.members.put("Web", web);
            settings.members.put("Launchers", launchers);
        }

        @Override
        protected Variant member(String name, int kind, Object[] args) {
            switch (name) {
                case "Settings":
                    return new Variant(settings);
                case "Run":
                    Object location = args.length > 0 ? ((Bag) args[0]).members.get("ResultsLocation") : null;
                    run(location != null ? new File((String) location) : nextResults());
                    return null;
                case "IsRunning":
                    return new Variant(false);
                case "LastRunResults":
                    return new Variant(results);
                default:
                    return super.member(name, kind, args);
            }
        }

        private File nextResults() {
            int n = 1;
            while (new File(folder, "Res" + n).exists()) {
                n++;
            }
            return new File(folder, "Res" + n);
        }

        private void run(File location) {
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                List<Path> scripts = files.filter(file -> file.getFileName().toString().equals("Script.mts"))
                        .sorted().collect(Collectors.toList());
                StringBuilder events = new StringBuilder();
                String status = "Passed";
                for (Path script : scripts) {
                    for (String line : Files.readAllLines(script)) {
                        Matcher event = EVENT.matcher(line);
                        if (event.matches()) {
                            if (event.group(1).equals("micFail")) {
                                status = "Failed";
                            }
                            else if (event.group(1).equals("micWarning") && status.equals("Passed")) {
                                status = "Warning";
                            }
                            events.append("  <Event status=\"").append(event.group(1)).append("\" step=\"")
                                    .append(event.group(2)).append("\">").append(event.group(3)).append("</Event>\n");
                        }
                    }
                }
                results.members.put("Status", status);
                location.mkdirs();
                Files.writeString(new File(location, "Results.xml").toPath(), "<Results test=\"" + folder.getName()
                        + "\" address=\"" + web.members.get("Address") + "\" browser=\"" + web.members.get("Browser")
                        + "\" status=\"" + status + "\">\n" + events + "</Results>\n");
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
