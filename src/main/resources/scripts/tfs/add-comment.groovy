// Adds the command's comment to a TFS work item through the work-item client
// (the agent variable tfs.workitem.client, or witclient on the agent's PATH):
//   CLIENT comment /server:URL /user:USER /password:PASSWORD ID TEXT
import com.torrotix.devilfish.services.var.VarService
import com.torrotix.shell.CommandLine
import com.torrotix.shell.CommandLineArg

def commandLine = new CommandLine()
commandLine.addArgument(VarService.instance.getVarValue("tfs.workitem.client") ?: "witclient")
commandLine.addArgument("comment")
if (command.resolvedServerUrl != null) {
    commandLine.addArgument("/server:" + command.resolvedServerUrl)
}
if (command.userName != null) {
    commandLine.addArgument("/user:" + command.userName.resolvedStr)
}
if (command.password != null) {
    commandLine.addArgument(new CommandLineArg("/password:" + command.password.resolvedStr, "/password:****"))
}
commandLine.addArgument(command.bugId)
commandLine.addArgument(command.commentBody)

def shell = command.createShell(commandLine)
shell.outputStream = command.standardOut
result.exitCode = shell.run()
