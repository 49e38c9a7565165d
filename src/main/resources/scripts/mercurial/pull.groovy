// Pulls into the repository of the work folder from the command's URL, or from
// its default path when none is given. Bean: command (MercurialPullCommand).
def args = [command.resolvedCommandPath ?: "hg", "pull"]
if (command.resolvedRepoUrl) {
    args << command.resolvedRepoUrl
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
