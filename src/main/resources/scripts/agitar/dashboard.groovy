// Runs AgitarOne's agitator in its dashboard mode for an AgitarCommand: the
// command path (or agitator on the path) in the work folder, on the project,
// with the class list or else the class pattern, the log level and config the
// command carries; ECLIPSE_HOME is the command's Eclipse home when given. The
// exit code is the agitator's.
import com.torrotix.shell.CommandLine

def cmdLine = new CommandLine()
cmdLine.addArgument(command.resolvedCommandPath ?: "agitator")
cmdLine.addArgument("-dashboard")
def option = { name, value -> if (value) { cmdLine.addArgument(name); cmdLine.addArgument(value.toString()) } }
option("-project", command.resolvedProject)
option("-classlist", command.resolvedClassList)
if (!command.resolvedClassList) {
    option("-classregex", command.resolvedClassRegex)
}
option("-loglevel", command.logLevel)
if (command.hasConfig) {
    cmdLine.addArgument("-config")
}

def shell = command.createShell(cmdLine)
shell.addEnvironmentVariable("ECLIPSE_HOME", command.resolvedEclipseHomeEnvVar)
shell.directory = command.workDir?.pathFile
shell.outputStream = command.standardOut
result.exitCode = shell.run()
