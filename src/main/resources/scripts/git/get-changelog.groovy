// Runs git log in the work folder over the command's dates and writes it as
// change-log XML to the command's path; the summary is the result.
// Merges, renames and empty commits (dropped by the "." path) are left out:
// GitChangelogXmlFormatter reads none of them. Bean: command (GitGetChangelogCommand).
import com.torrotix.vcsdriver3.ChangeLogSummary
import com.torrotix.vcsdriver3.git.GitChangelogXmlFormatter
import java.text.SimpleDateFormat

def dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
def args = [command.resolvedCommandPath ?: "git", "log", "--no-merges", "--no-renames",
        "--no-decorate", "--name-status", "--pretty=medium", "--date=default"]
if (command.startDate != null) {
    args << "--since=" + dates.format(command.startDate)
}
if (command.endDate != null) {
    args << "--until=" + dates.format(command.endDate)
}
args += ["--", "."]
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
def gitLog = new ByteArrayOutputStream()
shell.quiet = true
shell.outputStream = gitLog
shell.errorStream = command.standardOut
command.standardOut.println("command: " + shell.commandLine)
result.exitCode = shell.run()
command.standardOut.write(gitLog.toByteArray())
command.standardOut.flush()

if (result.exitCode == 0) {
    def summary = new ChangeLogSummary()
    def xml = new FileOutputStream(command.changelogXmlFilePath.pathFile)
    try {
        def formatter = new GitChangelogXmlFormatter(
                new ByteArrayInputStream(gitLog.toByteArray()), xml, command, summary)
        formatter.format()
        if (formatter.formattingThrowable != null) {
            throw formatter.formattingThrowable
        }
    }
    finally {
        xml.close()
    }
    command.summary = summary
    result.result = summary
}
