// Runs the script body with the interpreter (the default shell when none is
// given) in the work folder, with the command's environment variables, and
// streams its output. Bindings: see RunShellCommand.
def scriptFile = tempFileService.createTempFile(".sh")
try {
    scriptFile.text = scriptBody
    def args = interpreter ? interpreter.trim().split(/\s+/).toList() : ["/bin/sh"]
    args << scriptFile.absolutePath
    def shell = command.createShell(args as String[])
    if (workDir != null) {
        shell.directory = workDir.pathFile
    }
    shell.outputStream = out
    if (err != out) {
        shell.errorStream = err
    }
    result.exitCode = shell.run()
}
finally {
    scriptFile.delete()
}
