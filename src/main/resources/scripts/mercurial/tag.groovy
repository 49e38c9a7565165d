// Tags the command's revision (the work folder's parent when none is given),
// with the command's message as the commit message when given.
// Bean: command (MercurialTagCommand).
if (!command.tagName) {
    throw new IllegalArgumentException("No tag name given")
}
def args = [command.resolvedCommandPath ?: "hg", "tag"]
if (command.resolvedMessage) {
    args += ["-m", command.resolvedMessage]
}
if (command.revision) {
    args += ["-r", command.revision]
}
args << command.tagName
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
