// Updates the work folder to the command's revision, or to the newest head of
// its branch when none is given. Bean: command (MercurialUpdateCommand).
def args = [command.resolvedCommandPath ?: "hg", "update"]
if (command.revision) {
    args += ["-r", command.revision]
}
def shell = command.createShell(args as String[])
if (command.workDir != null) {
    shell.directory = command.workDir.pathFile
}
shell.outputStream = command.standardOut
result.exitCode = shell.run()
