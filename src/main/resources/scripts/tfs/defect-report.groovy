// Reads the command's work items through the TFS work-item client (the agent
// variable tfs.workitem.client, or witclient on the agent's PATH) with
// TfsDefectDetailsFormatter; the bugs are the result.
//   CLIENT report /server:URL /user:USER /password:PASSWORD ID...
// The client's exit code is the command's: not 0 when a work item is unknown.
import com.torrotix.bugdriver3.tfs.TfsDefectDetailsFormatter
import com.torrotix.devilfish.services.var.VarService
import com.torrotix.shell.CommandLine
import com.torrotix.shell.CommandLineArg

def commandLine = new CommandLine()
commandLine.addArgument(VarService.instance.getVarValue("tfs.workitem.client") ?: "witclient")
commandLine.addArgument("report")
if (command.resolvedServerUrl != null) {
    commandLine.addArgument("/server:" + command.resolvedServerUrl)
}
if (command.userName != null) {
    commandLine.addArgument("/user:" + command.userName.resolvedStr)
}
if (command.password != null) {
    commandLine.addArgument(new CommandLineArg("/password:" + command.password.resolvedStr, "/password:****"))
}
command.bugIdArray.each { commandLine.addArgument(it) }

def report = new ByteArrayOutputStream()
def shell = command.createShell(commandLine)
shell.quiet = true
shell.outputStream = report
shell.errorStream = command.standardOut
command.standardOut.println("command: " + commandLine)
result.exitCode = shell.run()

// the formatter copies the report to the command's output as it reads it
def formatter = new TfsDefectDetailsFormatter(new ByteArrayInputStream(report.toByteArray()), command)
formatter.format()
if (formatter.formattingException != null) {
    throw formatter.formattingException
}
result.result = command.bugs
