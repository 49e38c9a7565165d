/*
 * Stand-in for the Tracker command-line client the tracker scripts run. It is
 * not Tracker: a project is the folder SERVER/PROJECT, SERVER being the
 * command's server name.
 *
 *   trkclient issues -server SERVER -project PROJECT [-user U] [-password P] ID...
 *   trkclient query -server SERVER -project PROJECT [-user U] [-password P] -query NAME
 *
 * Both print the issues (those named, or those the saved query selects) as
 * <issues><issue><issue-id/><issue-name/><issue-type/><issue-status/>
 * <issue-description/><module-associations><module-association><file-name/>
 * <found-revision/><fixed-revision/></module-association>...
 * </module-associations></issue>...</issues>.
 *
 * SERVER/PROJECT/ID is issue ID: "field: value" lines (Title, Type, Status,
 * and "Module: FILE FOUND-REVISION FIXED-REVISION" once per associated file),
 * a blank line, then its description. SERVER/PROJECT/queries/NAME is a saved
 * query: "field: value" lines an issue must all have. An unknown ID or query
 * is reported on the error output and makes the exit code 1.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("-") && i + 1 < args.length) {
                options.put(args[i].substring(1), args[++i]);
            }
            else {
                ids.add(args[i]);
            }
        }
        File project = new File(options.get("server"), options.get("project"));
        int exitCode = 0;
        List<String> query = null;
        if (args[0].equals("query")) {
            File file = new File(new File(project, "queries"), options.get("query"));
            if (file.isFile()) {
                query = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                String[] names = project.list();
                Arrays.sort(names);
                ids.addAll(Arrays.asList(names));
            }
            else {
                System.err.println("trkclient: no query " + options.get("query") + " in " + project);
                exitCode = 1;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<issues>\n");
        for (String id : ids) {
            File file = new File(project, id);
            if (!file.isFile()) {
                if (query == null) {
                    System.err.println("trkclient: no issue " + id + " in " + project);
                    exitCode = 1;
                }
                continue;
            }
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            int i = lines.indexOf("");
            List<String> header = lines.subList(0, i < 0 ? lines.size() : i);
            if (query != null && !header.containsAll(query)) {
                continue;
            }
            Map<String, String> fields = new HashMap<>();
            StringBuilder modules = new StringBuilder();
            for (String line : header) {
                String[] field = line.split(":\\s*", 2);
                fields.put(field[0], field[1]);
                if (field[0].equals("Module")) {
                    String[] module = field[1].split("\\s+");
                    modules.append("      <module-association>\n");
                    element(modules, "file-name", module[0]);
                    element(modules, "found-revision", module[1]);
                    element(modules, "fixed-revision", module[2]);
                    modules.append("      </module-association>\n");
                }
            }
            String description = i < 0 ? "" : String.join("\n", lines.subList(i + 1, lines.size())).trim();
            xml.append("  <issue>\n");
            element(xml, "issue-id", id);
            element(xml, "issue-name", fields.get("Title"));
            element(xml, "issue-type", fields.get("Type"));
            element(xml, "issue-status", fields.get("Status"));
            element(xml, "issue-description", description);
            xml.append("    <module-associations>\n").append(modules).append("    </module-associations>\n");
            xml.append("  </issue>\n");
        }
        System.out.print(xml.append("</issues>\n"));
        System.exit(exitCode);
    }

    private static void element(StringBuilder xml, String name, String value) {
        value = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append("    <").append(name).append('>').append(value).append("</").append(name).append(">\n");
    }
}
