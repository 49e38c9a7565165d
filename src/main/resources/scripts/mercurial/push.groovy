// Pushes the repository of the work folder to the command's URL, or to its
// default path when none is given; forced when asked. Hg's exit code 1 (nothing
// to push) is kept as it is. Bean: command (MercurialPushCommand).
def args = [command.resolvedCommandPath ?: "hg", "push"]
if (command.force) {
    args << "-f"
}
if (command.resolvedRepoUrl) {
    args << command.resolvedRepoUrl
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
