// Runs AgitarOne's agitator for an AgitateCommand: the command path (or
// agitator on the path) in the work folder, on the project, with the class
// list or else the class pattern, and the log level, config, base checkpoint,
// solving level, time limit, reach-time-limit and coverage merge the command
// carries; ECLIPSE_HOME is the command's Eclipse home when given. The exit
// code is the agitator's.
import com.torrotix.shell.CommandLine

def cmdLine = new CommandLine()
cmdLine.addArgument(command.resolvedCommandPath ?: "agitator")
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
option("-basecheckpoint", command.resolvedBaseCheckpoint)
option("-solvinglevel", command.solvingLevel)
option("-timelimit", command.timeout)
if (command.reachTimeLimit) {
    cmdLine.addArgument("-reachtimelimit")
}
if (command.mergeCovInfo) {
    cmdLine.addArgument("-mergecoverage")
}

def shell = command.createShell(cmdLine)
shell.addEnvironmentVariable("ECLIPSE_HOME", command.resolvedEclipseHomeEnvVar)
shell.directory = command.workDir?.pathFile
shell.outputStream = command.standardOut
result.exitCode = shell.run()
