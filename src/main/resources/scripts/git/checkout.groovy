// Checks out the command's revision (a commit, branch or tag) in the work
// folder. Bean: command (GitCheckoutCommand).
def args = [command.resolvedCommandPath ?: "git", "checkout"]
if (command.revision) {
    args << command.revision
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
