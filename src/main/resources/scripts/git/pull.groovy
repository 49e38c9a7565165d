// Pulls into the work folder from the command's URL, or from the clone's own
// remote when none is given. Bean: command (GitPullCommand).
def args = [command.resolvedCommandPath ?: "git", "pull"]
if (command.resolvedRepoUrl) {
    args << command.resolvedRepoUrl
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
