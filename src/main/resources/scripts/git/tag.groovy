// Tags the checked-out commit of the work folder: an annotated tag when the
// command has a message, else a plain one. Bean: command (GitTagCommand).
if (!command.tagName) {
    throw new IllegalArgumentException("No tag name given")
}
def args = [command.resolvedCommandPath ?: "git", "tag"]
if (command.tagMessage) {
    args += ["-a", "-m", command.tagMessage]
}
args << command.tagName
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
