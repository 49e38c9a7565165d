// Writes the changes from the start baselines to the end baselines as change-log
// XML (each end baseline against the start baseline at its place in the list):
// cleartool diffbl -versions lists the versions of the activities new in the
// end baseline, cleartool describe gives each one's activity, action, date,
// user and comment. The formatter keeps the versions under the load rules and
// takes the activity as the change set's id, and as its defects property when
// the command's ClearQuest pattern matches it. The summary is the result.
// Bindings: command, result.
import com.torrotix.vcsdriver3.ChangeLogSummary
import com.torrotix.vcsdriver3.clearcase.ucm.dynamic.ClearCaseChangelogXmlFormatter

if (!command.loadRules) {
    throw new IllegalArgumentException("No load rules: the change log keeps the versions under them")
}
def cleartool = { List args, OutputStream out ->
    def shell = command.createShell(([command.commandPath ?: "cleartool"] + args) as String[])
    shell.directory = new File(command.viewPath.resolvedStr)
    shell.quiet = true
    shell.outputStream = out
    shell.errorStream = command.standardOut
    command.standardOut.println("command: " + shell.commandLine)
    def code = shell.run()
    command.standardOut.write(out.toByteArray())
    command.standardOut.flush()
    code
}
def starts = command.startBaselineInfo ?: [] as String[]
def ends = command.endBaselineInfo ?: [] as String[]
def versions = []
int code = 0
ends.eachWithIndex { end, i ->
    if (code == 0 && i < starts.length && starts[i] != end) {
        def diff = new ByteArrayOutputStream()
        code = cleartool(["diffbl", "-versions", starts[i], end], diff)
        boolean added = false
        diff.toString().eachLine { line ->
            if (line.startsWith(">>") || line.startsWith("<<")) {
                added = line.startsWith(">>")
            }
            else if (added && line.contains("@@")) {
                versions << line.trim()
            }
        }
    }
}
def history = new ByteArrayOutputStream()
if (code == 0 && versions) {
    code = cleartool(["describe", "-fmt", "<-----\\nActivity:%[activity]p\\nAction:%o\\nDate:%Nd\\nUser:%u"
            + "\\nObject:%Xn\\nComment:%Nc\\n----->\\n"] + versions, history)
}
result.exitCode = code
if (code == 0) {
    def summary = command.summary ?: new ChangeLogSummary()
    def xml = new FileOutputStream(command.changelogXmlFile.pathFile)
    def formatter = new ClearCaseChangelogXmlFormatter(
            new ByteArrayInputStream(history.toByteArray()), xml, command, summary)
    try {
        formatter.format()
    }
    finally {
        xml.close()
    }
    if (formatter.formattingThrowable != null) {
        throw formatter.formattingThrowable
    }
    command.standardOut.println("Found ${summary.changeCount} changes")
    result.result = summary
}
