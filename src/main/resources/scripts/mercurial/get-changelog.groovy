// Runs hg log in the work folder over the command's dates with the template
// MercurialChangelogXmlFormatter reads, and writes the change-log XML to the
// command's path; the summary is the result. The formatter copies the log to
// the standard output. Bean: command (MercurialGetChangelogCommand).
import com.torrotix.vcsdriver3.ChangeLogSummary
import com.torrotix.vcsdriver3.mercurial.MercurialChangelogXmlFormatter
import com.torrotix.vcsdriver3.mercurial.MercurialGetRevisionCommand
import java.text.SimpleDateFormat

def template = "id: {node}\\nauthor: {author|user}\\ndate: {date|isodate}\\nfiles: {files}\\n" +
        "file-adds: {file_adds}\\nfile-dels: {file_dels}\\ndescription: {desc}\\n=============\\n"
def args = [command.resolvedCommandPath ?: "hg", "log", "--template", template]
def dates = new SimpleDateFormat(MercurialGetRevisionCommand.MERCURIAL_DATE_FORMAT)
if (command.startDate != null && command.endDate != null) {
    args += ["-d", dates.format(command.startDate) + " to " + dates.format(command.endDate)]
}
else if (command.startDate != null) {
    args += ["-d", ">" + dates.format(command.startDate)]
}
else if (command.endDate != null) {
    args += ["-d", "<" + dates.format(command.endDate)]
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
def hgLog = new ByteArrayOutputStream()
shell.quiet = true
shell.outputStream = hgLog
shell.errorStream = command.standardOut
command.standardOut.println("command: " + shell.commandLine)
result.exitCode = shell.run()

if (result.exitCode == 0) {
    def summary = new ChangeLogSummary()
    def xml = new FileOutputStream(command.changelogXmlFilePath.pathFile)
    try {
        def formatter = new MercurialChangelogXmlFormatter(
                new ByteArrayInputStream(hgLog.toByteArray()), xml, command, summary)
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
else {
    command.standardOut.write(hgLog.toByteArray())
}
