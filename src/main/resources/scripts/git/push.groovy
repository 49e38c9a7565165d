// Pushes the current branch of the work folder to the command's URL, or to the
// clone's own remote when none is given; then all tags when asked.
// Bean: command (GitPushCommand).
def push = { List extra ->
    def args = [command.resolvedCommandPath ?: "git", "push"]
    if (command.resolvedRepoUrl) {
        args << command.resolvedRepoUrl
    }
    def shell = command.createShell((args + extra) as String[])
    if (command.workDir != null) {
        shell.directory = command.workDir.pathFile
    }
    shell.outputStream = command.standardOut
    return shell.run()
}
int exitCode = push([])
if (exitCode == 0 && command.pushTags) {
    exitCode = push(["--tags"])
}
result.exitCode = exitCode
