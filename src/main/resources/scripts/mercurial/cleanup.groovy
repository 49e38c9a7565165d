// Puts the work folder back to its parent revision: drops local changes, then
// untracked and ignored files. Bean: command (MercurialCleanupCommand).
int exitCode = 0
for (step in [["update", "--clean", "-r", "."], ["purge", "--all", "--no-confirm"]]) {
    if (exitCode == 0) {
        def shell = command.createShell(([command.resolvedCommandPath ?: "hg"] + step) as String[])
        if (command.workDir != null) {
            shell.directory = command.workDir.pathFile
        }
        shell.outputStream = command.standardOut
        exitCode = shell.run()
    }
}
result.exitCode = exitCode
