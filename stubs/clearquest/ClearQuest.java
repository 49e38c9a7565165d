/*
 * Stand-in for the ClearQuest command-line client the clearquest scripts run.
 * It is not ClearQuest: its user database is a plain folder.
 *
 *   cqclient details -database FOLDER [-schema S] [-user U] [-password P] ID...
 *       prints the defects as <defects><defect><id/><name/><type/><status/>
 *       <description/></defect>...</defects>
 *   cqclient comment -database FOLDER [-schema S] [-user U] [-password P] ID TEXT
 *       adds TEXT to defect ID as a comment by U
 *
 * FOLDER/ID is defect ID: "field: value" lines (name, type, status), a blank
 * line, its description, then its comments, each started by a line
 * "-- WHO yyyy-MM-dd HH:mm:ss". An unknown ID is reported on the error output
 * and makes the exit code 1.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClearQuest {

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        List<String> operands = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("-") && i + 1 < args.length) {
                options.put(args[i].substring(1), args[++i]);
            }
            else {
                operands.add(args[i]);
            }
        }
        File folder = new File(options.get("database"));
        int exitCode = 0;
        if (args[0].equals("details")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<defects>\n");
            for (String id : operands) {
                File file = new File(folder, id);
                if (!file.isFile()) {
                    System.err.println("cqclient: no defect " + id + " in " + folder);
                    exitCode = 1;
                    continue;
                }
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                xml.append("  <defect>\n");
                element(xml, "id", id);
                int i = 0;
                for (; i < lines.size() && !lines.get(i).isEmpty(); i++) {
                    String[] field = lines.get(i).split(":\\s*", 2);
                    element(xml, field[0], field[1]);
                }
                StringBuilder description = new StringBuilder();
                for (i++; i < lines.size() && !lines.get(i).startsWith("-- "); i++) {
                    description.append(lines.get(i)).append('\n');
                }
                element(xml, "description", description.toString().trim());
                xml.append("  </defect>\n");
            }
            System.out.print(xml.append("</defects>\n"));
        }
        else if (args[0].equals("comment")) {
            File file = new File(folder, operands.get(0));
            if (!file.isFile()) {
                System.err.println("cqclient: no defect " + operands.get(0) + " in " + folder);
                exitCode = 1;
            }
            else {
                String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String comment = "-- " + options.get("user") + " " + when + "\n" + operands.get(1) + "\n";
                Files.write(file.toPath(), comment.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                System.out.println("Added a comment to defect " + operands.get(0));
            }
        }
        System.exit(exitCode);
    }

    private static void element(StringBuilder xml, String name, String value) {
        value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append("    <").append(name).append('>').append(value).append("</").append(name).append(">\n");
    }
}
