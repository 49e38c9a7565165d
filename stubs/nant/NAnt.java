// Stands in for NAnt (bin/nant of a NAnt home), which is not packaged here. It
// reads the build file it is given (-buildfile: or -f:, else the one *.build
// file in the folder), its property elements and -D: properties, and builds
// the targets named (else the project's default) with their depends: echo
// tasks print their message with ${name} expanded, a fail task fails the
// build. Exit code 1 when the build file or a target is missing, or the build
// fails.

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

public class NAnt {

    static final Map<String, String> properties = new LinkedHashMap<>();
    static final Map<String, Element> targets = new LinkedHashMap<>();
    static final Set<String> built = new LinkedHashSet<>();

    public static void main(String[] args) throws Exception {
        String buildFile = null;
        List<String> wanted = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("-buildfile:") || arg.startsWith("-f:")) {
                buildFile = arg.substring(arg.indexOf(':') + 1);
            }
            else if (arg.startsWith("-D:")) {
                int eq = arg.indexOf('=');
                properties.put(arg.substring(3, eq), arg.substring(eq + 1));
            }
            else if (!arg.startsWith("-")) {
                wanted.add(arg);
            }
        }
        System.out.println("NAnt (stand-in)");
        System.out.println();
        if (buildFile == null) {
            File[] found = new File(".").listFiles((d, n) -> n.endsWith(".build"));
            if (found == null || found.length != 1) {
                fail("Could not find a '*.build' file in '" + new File(".").getCanonicalPath() + "'");
            }
            buildFile = found[0].getPath();
        }
        File file = new File(buildFile);
        if (!file.isFile()) {
            fail("Could not find build file '" + buildFile + "'.");
        }
        System.out.println("Buildfile: " + file.getCanonicalFile().toURI());
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Element property : children(root, "property")) {
            properties.putIfAbsent(property.getAttribute("name"), expand(property.getAttribute("value")));
        }
        for (Element target : children(root, "target")) {
            targets.put(target.getAttribute("name"), target);
        }
        if (wanted.isEmpty() && !root.getAttribute("default").isEmpty()) {
            wanted.add(root.getAttribute("default"));
        }
        System.out.println("Target(s) specified: " + String.join(" ", wanted));
        for (String name : wanted) {
            build(name);
        }
        System.out.println();
        System.out.println("BUILD SUCCEEDED");
    }

    static void build(String name) {
        if (!built.add(name)) {
            return;
        }
        Element target = targets.get(name);
        if (target == null) {
            fail("Target '" + name + "' does not exist in this project.");
        }
        for (String dependency : target.getAttribute("depends").split(",")) {
            if (!dependency.trim().isEmpty()) {
                build(dependency.trim());
            }
        }
        System.out.println();
        System.out.println(name + ":");
        System.out.println();
        for (Element task : children(target, null)) {
            String message = expand(task.hasAttribute("message") ? task.getAttribute("message") : task.getTextContent().trim());
            if (task.getTagName().equals("echo")) {
                System.out.println("     [echo] " + message);
            }
            else if (task.getTagName().equals("fail")) {
                fail(message);
            }
        }
    }

    static String expand(String text) {
        Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(result, Matcher.quoteReplacement(properties.getOrDefault(m.group(1), m.group())));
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
        System.out.println();
        System.out.println("BUILD FAILED");
        System.out.println();
        System.out.println(message);
        System.exit(1);
    }
}
