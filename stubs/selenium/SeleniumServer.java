// Stands in for the Selenium server's HTML-suite runner (selenium-server 2.53),
// as no browser can run here:
// selenium-server -port PORT -htmlSuite *BROWSER URL SUITE RESULTS
// It takes the port on 127.0.0.1 for the run, reads the suite's test links and
// runs each test case's rows itself against the pages of URL (open TARGET
// loads URL resolved with TARGET; assertTitle, verifyTitle, assertTextPresent
// and verifyTextPresent check the last page loaded; any other command is an
// error), then writes the results file in the server's layout. Exit code 0 when
// every test passed, 1 when one failed or on a bad argument, browser or suite.

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeleniumServer {

    private static final Set<String> BROWSERS = Set.of("*firefox", "*iexplore", "*googlechrome", "*safari",
            "*opera", "*chrome", "*iehta", "*firefoxproxy", "*iexploreproxy", "*safariproxy", "*operablock");

    private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>");

    private static final String CELL = "\\s*<td[^>]*>((?:(?!</?t[dr]).)*)</td>";

    private static final Pattern ROW = Pattern.compile("(?is)<tr[^>]*>" + CELL + CELL + CELL + "\\s*</tr>");

    private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");

    private static int passes;

    private static int failures;

    private static int errors;

    public static void main(String[] args) throws Exception {
        System.out.println("Selenium server 2.53 (stand-in)");
        int at = List.of(args).indexOf("-htmlSuite");
        int portAt = List.of(args).indexOf("-port");
        if (at < 0 || at + 4 >= args.length) {
            fail("Usage: selenium-server [-port PORT] -htmlSuite *BROWSER URL SUITE RESULTS");
        }
        String browser = args[at + 1];
        String base = args[at + 2];
        File suite = new File(args[at + 3]);
        File results = new File(args[at + 4]);
        int port = portAt < 0 ? 4444 : Integer.parseInt(args[portAt + 1]);
        if (!BROWSERS.contains(browser)) {
            fail("Browser not supported: " + browser + " (supported: " + new java.util.TreeSet<>(BROWSERS) + ")");
        }
        if (!suite.isFile()) {
            fail("Can't find HTML Suite file: " + suite.getPath());
        }
        try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Running suite " + suite.getPath() + " in " + browser + " against " + base
                    + " (server on port " + port + ")");
            long start = System.currentTimeMillis();
            String suiteHtml = Files.readString(suite.toPath());
            StringBuilder suiteRows = new StringBuilder();
            StringBuilder tests = new StringBuilder();
            int passed = 0;
            int total = 0;
            Matcher link = LINK.matcher(suiteHtml);
            while (link.find()) {
                File test = new File(suite.getAbsoluteFile().getParentFile(), link.group(1));
                StringBuilder rows = new StringBuilder();
                boolean ok = runTest(test, base, rows);
                String status = ok ? "status_passed" : "status_failed";
                suiteRows.append("<tr class=\"  ").append(status).append("\"><td><a href=\"#testresult").append(total)
                        .append("\">").append(link.group(2)).append("</a></td></tr>\n");
                tests.append("<tr><td><a name=\"testresult").append(total).append("\">").append(link.group(1))
                        .append("</a><br/><div>\n<table border=\"1\" cellpadding=\"1\" cellspacing=\"1\">\n")
                        .append("<thead><tr class=\"title ").append(status).append("\"><td colspan=\"3\">")
                        .append(link.group(2)).append("</td></tr></thead><tbody>\n").append(rows)
                        .append("</tbody></table></div></td></tr>\n");
                System.out.println((ok ? "PASSED " : "FAILED ") + link.group(2));
                passed += ok ? 1 : 0;
                total++;
            }
            boolean ok = passed == total;
            String result = ok ? "passed" : "failed";
            String html = "<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n"
                    + "<title>Test suite results</title></head>\n<body>\n<h1>Test suite results</h1>\n<table>\n"
                    + row("result:", result) + row("totalTime:", (System.currentTimeMillis() - start) / 1000)
                    + row("numTestTotal:", total) + row("numTestPasses:", passed)
                    + row("numTestFailures:", total - passed) + row("numCommandPasses:", passes)
                    + row("numCommandFailures:", failures) + row("numCommandErrors:", errors)
                    + row("Selenium Version:", "2.53 (stand-in)") + row("Selenium Revision:", "none")
                    + "<tr><td><table id=\"suiteTable\" class=\"selenium\" border=\"1\" cellpadding=\"1\" "
                    + "cellspacing=\"1\"><tbody>\n<tr class=\"title status_" + result + "\"><td><b>Test Suite</b>"
                    + "</td></tr>\n" + suiteRows + "</tbody></table></td><td>&nbsp;</td></tr>\n</table>\n<table>\n"
                    + tests + "</table>\n</body>\n</html>\n";
            Files.writeString(results.toPath(), html);
            System.out.println(ok ? "Tests passed" : "Tests failed");
            System.out.println("Results: " + results.getPath());
            System.exit(ok ? 0 : 1);
        }
    }

    /** Runs the rows of one test case, appending their result rows; true when it passed. */
    private static boolean runTest(File test, String base, StringBuilder rows) throws Exception {
        if (!test.isFile()) {
            errors++;
            rows.append("<tr class=\"status_failed\"><td colspan=\"3\">Test case not found: ").append(test.getName())
                    .append("</td></tr>\n");
            return false;
        }
        boolean ok = true;
        String page = null;
        Matcher row = ROW.matcher(Files.readString(test.toPath()));
        while (row.find()) {
            String name = row.group(1).trim();
            String target = row.group(2).trim();
            String status;
            String message = row.group(3);
            try {
                if (name.equals("open")) {
                    try (InputStream in = URI.create(base).resolve(target).toURL().openStream()) {
                        page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    status = "status_done";
                }
                else if (page == null || !name.matches("(assert|verify)(Title|TextPresent)")) {
                    throw new Exception(page == null ? "No page open" : "Unknown command: '" + name + "'");
                }
                else {
                    Matcher title = TITLE.matcher(page);
                    String text = name.endsWith("Title") ? (title.find() ? title.group(1).trim() : "")
                            : page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
                    boolean found = name.endsWith("Title") ? text.equals(target) : text.contains(target);
                    status = found ? "status_passed" : "status_failed";
                    if (found) {
                        passes++;
                    }
                    else {
                        failures++;
                        message = name.endsWith("Title") ? "Actual value '" + text + "' did not match '" + target + "'"
                                : "false";
                    }
                }
            }
            catch (Exception e) {
                errors++;
                status = "status_failed";
                message = e.toString();
            }
            rows.append("<tr class=\"").append(status).append("\"><td>").append(name).append("</td><td>")
                    .append(target).append("</td><td>").append(message).append("</td></tr>\n");
            if (status.equals("status_failed")) {
                ok = false;
                if (!name.startsWith("verify")) {
                    break;
                }
            }
        }
        return ok;
    }

    private static String row(String name, Object value) {
        return "<tr><td>" + name + "</td><td>" + value + "</td></tr>\n";
    }

    private static void fail(String message) {
        System.out.println("ERROR - " + message);
        System.exit(1);
    }
}
