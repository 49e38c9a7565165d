// Puts the work folder back to its checked-out commit: drops local changes,
// then untracked and ignored files and folders. Bean: command (GitCleanupCommand).
int exitCode = 0
for (step in [["reset", "--hard"], ["clean", "-d", "-f", "-x"]]) {
    if (exitCode == 0) {
        def shell = command.createShell(([command.resolvedCommandPath ?: "git"] + step) as String[])
        if (command.workDir != null) {
            shell.directory = command.workDir.pathFile
        }
        shell.outputStream = command.standardOut
        exitCode = shell.run()
    }
}
result.exitCode = exitCode
