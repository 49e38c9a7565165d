// Maps the server path to the module folder (relative to the work folder; the
// work folder itself when none is given) in the workspace: "tf workfold /map".
// Bean: command (TfsMapModuleCommand).
def args = [command.resolvedCommandPath ?: "tf", "workfold", "/map"]
if (command.serverUrl != null) {
    args << "/server:" + command.serverUrl
}
args << "/workspace:" + command.resolvedWorkspaceName
def workDir = command.workDir?.pathFile
def local = command.resolvedModuleMappingDir != null ? new File(command.resolvedModuleMappingDir) : workDir
if (!local.absolute) {
    local = new File(workDir, local.path)
}
args += [command.resolvedServerPath, local.path]

def shell = command.createShell(args as String[])
if (workDir != null) {
    shell.directory = workDir
}
shell.outputStream = command.standardOut
shell.errorStream = command.standardErr
result.exitCode = shell.run()
