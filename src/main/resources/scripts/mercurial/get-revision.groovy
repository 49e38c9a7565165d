// The id of the newest changeset of the work folder's repository up to the
// command's end date (of all when none is given) is the result.
// Bean: command (MercurialGetRevisionCommand).
import com.torrotix.vcsdriver3.mercurial.MercurialGetRevisionCommand
import java.text.SimpleDateFormat

def revset = "last(all())"
if (command.endDate != null) {
    def dates = new SimpleDateFormat(MercurialGetRevisionCommand.MERCURIAL_DATE_FORMAT)
    revset = "last(date('<" + dates.format(command.endDate) + "'))"
}
def args = [command.resolvedCommandPath ?: "hg", "log", "-r", revset, "--template", "{node}\\n"]
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
def out = new ByteArrayOutputStream()
shell.quiet = true
shell.outputStream = out
shell.errorStream = command.standardOut
command.standardOut.println("command: " + shell.commandLine)
result.exitCode = shell.run()
def revision = out.toString().trim()
command.standardOut.println(revision)
if (result.exitCode == 0 && revision) {
    result.result = revision
}
