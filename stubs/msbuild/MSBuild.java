// Stands in for MSBuild (msbuild.exe), which is not packaged here. It reads the
// project file it is given (or finds the one *proj file in the folder), its
// PropertyGroup properties, /p: properties, and builds the /t: targets (else
// DefaultTargets, else the first target) with their DependsOnTargets: each
// target's Message tasks print their Text with $(Name) expanded, an Error task
// fails the build. /v:q and /v:m leave out the headers. Exit code 1 when the
// project file or a target is missing, or the build fails.

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MSBuild {

    static final Map<String, String> properties = new LinkedHashMap<>();
    static final Map<String, Element> targets = new LinkedHashMap<>();
    static final Set<String> built = new LinkedHashSet<>();
    static boolean headers = true;
    static String project;

    public static void main(String[] args) throws Exception {
        String projectArg = null;
        List<String> wanted = new ArrayList<>();
        Map<String, String> given = new LinkedHashMap<>();
        for (String arg : args) {
            String lower = arg.toLowerCase();
            if (lower.startsWith("/t:") || lower.startsWith("/target:")) {
                for (String t : arg.substring(arg.indexOf(':') + 1).split("[;,]")) {
                    if (!t.trim().isEmpty()) {
                        wanted.add(t.trim());
                    }
                }
            }
            else if (lower.startsWith("/p:") || lower.startsWith("/property:")) {
                String p = arg.substring(arg.indexOf(':') + 1);
                int eq = p.indexOf('=');
                given.put(p.substring(0, eq), p.substring(eq + 1));
            }
            else if (lower.startsWith("/v:") || lower.startsWith("/verbosity:")) {
                String v = lower.substring(lower.indexOf(':') + 1);
                headers = !(v.startsWith("q") || v.startsWith("m"));
            }
            else {
                projectArg = arg;
            }
        }
        if (projectArg == null) {
            File[] found = new File(".").listFiles((d, n) -> n.endsWith("proj"));
            if (found == null || found.length != 1) {
                fail("MSBUILD : error MSB1003: Specify a project or solution file.");
            }
            projectArg = found[0].getName();
        }
        File file = new File(projectArg);
        if (!file.isFile()) {
            fail("MSBUILD : error MSB1009: Project file does not exist.\nSwitch: " + projectArg);
        }
        project = file.getAbsolutePath();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Element group : children(root, "PropertyGroup")) {
            for (Element property : children(group, null)) {
                properties.put(property.getTagName(), property.getTextContent().trim());
            }
        }
        properties.putAll(given);
        for (Element target : children(root, "Target")) {
            targets.put(target.getAttribute("Name"), target);
        }
        if (wanted.isEmpty()) {
            String defaults = root.getAttribute("DefaultTargets");
            if (!defaults.isEmpty()) {
                wanted.addAll(List.of(defaults.split(";")));
            }
            else if (!targets.isEmpty()) {
                wanted.add(targets.keySet().iterator().next());
            }
        }
        String names = String.join(";", wanted);
        if (headers) {
            System.out.println("Project \"" + project + "\" on node 1 (" + names + " target(s)).");
        }
        for (String name : wanted) {
            build(name);
        }
        if (headers) {
            System.out.println("Done Building Project \"" + project + "\" (" + names + " target(s)).");
            System.out.println();
            System.out.println("Build succeeded.");
            System.out.println("    0 Warning(s)");
            System.out.println("    0 Error(s)");
        }
    }

    static void build(String name) {
        if (!built.add(name)) {
            return;
        }
        Element target = targets.get(name);
        if (target == null) {
            fail(project + " : error MSB4057: The target \"" + name + "\" does not exist in the project.");
        }
        for (String dependency : expand(target.getAttribute("DependsOnTargets")).split(";")) {
            if (!dependency.trim().isEmpty()) {
                build(dependency.trim());
            }
        }
        if (headers) {
            System.out.println(name + ":");
        }
        for (Element task : children(target, null)) {
            String text = expand(task.getAttribute("Text"));
            if (task.getTagName().equals("Message")) {
                System.out.println("  " + text);
            }
            else if (task.getTagName().equals("Error")) {
                fail(project + " : error : " + text);
            }
        }
    }

    static String expand(String text) {
        Matcher m = Pattern.compile("\\$\\(([^)]+)\\)").matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(result, Matcher.quoteReplacement(properties.getOrDefault(m.group(1), "")));
        }
        return m.appendTail(result).toString();
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    static void fail(String message) {
        System.out.println(message);
        System.out.println();
        System.out.println("Build FAILED.");
        System.exit(1);
    }
}
