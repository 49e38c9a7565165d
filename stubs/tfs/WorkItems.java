/*
 * Stand-in for the TFS work-item command-line client the tfs scripts run.
 * It is not Team Foundation Server: its work items are a plain folder, the
 * one the command's server URL names.
 *
 *   witclient report /server:FOLDER [/user:U] [/password:P] ID...
 *       prints each work item as "ID:", "Type:", "Title:", "State:" and
 *       "Description:" lines (the description may go on over more lines),
 *       closed by a line "============="
 *   witclient comment /server:FOLDER [/user:U] [/password:P] ID TEXT
 *       adds TEXT to the history of work item ID as a comment by U
 *
 * FOLDER/ID is work item ID: "field: value" lines (Type, Title, State), a
 * blank line, its description, then its history comments, each started by a
 * line "-- WHO yyyy-MM-dd HH:mm:ss". An unknown ID is reported on the error
 * output and makes the exit code 1.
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

public class WorkItems {

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        List<String> operands = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("/") && args[i].contains(":")) {
                options.put(args[i].substring(1, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
            }
            else {
                operands.add(args[i]);
            }
        }
        File folder = new File(options.get("server"));
        int exitCode = 0;
        if (args[0].equals("report")) {
            for (String id : operands) {
                File file = new File(folder, id);
                if (!file.isFile()) {
                    System.err.println("witclient: no work item " + id + " on " + folder);
                    exitCode = 1;
                    continue;
                }
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                Map<String, String> fields = new HashMap<>();
                int i = 0;
                for (; i < lines.size() && !lines.get(i).isEmpty(); i++) {
                    String[] field = lines.get(i).split(":\\s*", 2);
                    fields.put(field[0], field[1]);
                }
                StringBuilder description = new StringBuilder();
                for (i++; i < lines.size() && !lines.get(i).startsWith("-- "); i++) {
                    description.append(lines.get(i)).append('\n');
                }
                System.out.println("ID: " + id);
                System.out.println("Type: " + fields.get("Type"));
                System.out.println("Title: " + fields.get("Title"));
                System.out.println("State: " + fields.get("State"));
                System.out.println("Description: " + description.toString().trim());
                System.out.println("=============");
            }
        }
        else if (args[0].equals("comment")) {
            File file = new File(folder, operands.get(0));
            if (!file.isFile()) {
                System.err.println("witclient: no work item " + operands.get(0) + " on " + folder);
                exitCode = 1;
            }
            else {
                String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String comment = "-- " + options.get("user") + " " + when + "\n" + operands.get(1) + "\n";
                Files.write(file.toPath(), comment.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                System.out.println("Work item " + operands.get(0) + " updated");
            }
        }
        System.exit(exitCode);
    }
}
