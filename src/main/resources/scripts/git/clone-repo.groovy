// Clones the repository at the command's URL in the work folder, into the
// repository folder when one is named. Bean: command (GitCloneRepositoryCommand).
if (!command.resolvedRepoUrl) {
    throw new IllegalArgumentException("No repository URL given")
}
def args = [command.resolvedCommandPath ?: "git", "clone", command.resolvedRepoUrl]
if (command.resolvedRepositoryName) {
    args << command.resolvedRepositoryName
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
