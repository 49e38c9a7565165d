// Runs the plug-in's command line in the work folder with the environment
// arguments, and streams its output. Bindings: see RunPluginScriptCommand.
def shell = command.createShell(commandArgs as String[])
if (workDir != null) {
    shell.directory = workDir.pathFile
}
envArgs.each { name, value ->
    shell.addEnvironmentVariable(name, value)
}
shell.outputStream = out
if (err != out) {
    shell.errorStream = err
}
result.exitCode = shell.run()
