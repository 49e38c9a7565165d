// Runs Visual Studio for a VSBuildCommand: devenv (the command path, or devenv
// on the path) on the solution file with the command argument (such as /build)
// and the mode argument (the solution configuration, such as Release), then
// the build parameters, in the work folder. The build properties are
// environment variables; the exit code is devenv's.
import com.torrotix.devilfish.services.var.VarService
import com.torrotix.shell.CommandLine

def vars = VarService.getInstance()
def cmdLine = new CommandLine()
cmdLine.addArgument(command.commandPath?.resolvedArg ?: "devenv")
def args = [command.solutionFilePath?.resolvedArg, vars.resolve(command.commandArg), vars.resolve(command.modeArg)]
args.addAll(command.buildParams*.resolvedArg)
args.findAll().each { cmdLine.addArgument(it) }

def shell = command.createShell(cmdLine)
shell.directory = command.workDir?.pathFile
shell.outputStream = command.standardOut
result.exitCode = shell.run()
