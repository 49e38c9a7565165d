// Gives the foundation baselines of the stream of the view in the view path
// (cleartool lsstream -cview) as the result: their selectors, as the baseline
// change log takes them. Bindings: command, result.
def shell = command.createShell([command.commandPath ?: "cleartool", "lsstream", "-cview",
        "-fmt", "%[found_bls]Xp"] as String[])
shell.directory = new File(command.viewPath.resolvedStr)
def out = new ByteArrayOutputStream()
shell.quiet = true
shell.outputStream = out
shell.errorStream = command.standardOut
command.standardOut.println("command: " + shell.commandLine)
result.exitCode = shell.run()
command.standardOut.println(out.toString())
if (result.exitCode == 0) {
    result.result = out.toString().trim().split(/\s+/).findAll { it } as String[]
}
