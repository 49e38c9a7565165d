// Runs the script body of a ShellScriptBuildCommand with its interpreter (else
// the anthill3/shell agent variable, else /bin/sh) in the work folder, with the
// command's environment variables, as the command's user when one is given
// (su USER -c). The output goes to the output file when one is given (relative
// to the work folder), else to the command's output. A daemon is started and
// left running: the command ends at once with exit code 0.
// Bindings: see ShellScriptBuildCommand.
def dir = workDir?.pathFile
def scriptFile = tempFileService.createTempFile(".sh")
scriptFile.text = scriptBody
scriptFile.setReadable(true, false)
def args = (interpreter ?: defaultShell ?: "/bin/sh").trim().split(/\s+/).toList()
args << scriptFile.absolutePath
def user = command.user?.resolvedStr
if (user) {
    args = ["su", user, "-c", args.collect { "'" + it.replace("'", "'\\''") + "'" }.join(" ")]
}
def shell = command.createShell(args as String[])
shell.directory = dir

def output = null
if (outputFilePath) {
    def outputFile = new File(outputFilePath)
    output = new FileOutputStream(outputFile.absolute || !dir ? outputFile : new File(dir, outputFilePath))
    shell.outputStream = output
}
else if (!command.daemon) {
    shell.outputStream = out
    if (err != out) {
        shell.errorStream = err
    }
}

if (command.daemon) {
    shell.execute()
    out.println("started daemon: " + args.join(" "))
    result.exitCode = 0
}
else {
    try {
        result.exitCode = shell.run()
    }
    finally {
        output?.close()
        scriptFile.delete()
    }
}
