// Clones the repository at the command's URL in the work folder, up to the
// command's revision when given, into the repository folder when one is named.
// Bean: command (MercurialCloneRepositoryCommand).
if (!command.resolvedRepoUrl) {
    throw new IllegalArgumentException("No repository URL given")
}
def args = [command.resolvedCommandPath ?: "hg", "clone"]
if (command.revision) {
    args += ["-r", command.revision]
}
args << command.resolvedRepoUrl
if (command.resolvedRepositoryName) {
    args << command.resolvedRepositoryName
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
