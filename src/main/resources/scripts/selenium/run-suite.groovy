// Runs an HTML Selenese suite for a RunSeleniumTestCommand through the Selenium
// server's HTML-suite runner (the agent variable selenium.server: the server's
// jar, run with java -jar, or its executable; else selenium-server on the
// agent's PATH) in the work folder:
//   SERVER -port PORT -htmlSuite *BROWSER URL SUITE RESULTS
// The suite and results paths are relative to the work folder. The exit code
// is the server's (0 when every test passed).
import com.torrotix.devilfish.services.var.VarService
import com.torrotix.shell.CommandLine

def server = VarService.instance.getVarValue("selenium.server") ?: "selenium-server"
def workDir = command.workDirPath?.pathFile
def results = new File(workDir, command.results)
results.parentFile.mkdirs()

def cmdLine = new CommandLine()
if (server.endsWith(".jar")) {
    cmdLine.addArgument("java")
    cmdLine.addArgument("-jar")
}
cmdLine.addArgument(server)
if (command.port) {
    cmdLine.addArgument("-port")
    cmdLine.addArgument(command.port)
}
def browser = command.browser.startsWith("*") ? command.browser : "*" + command.browser
[ "-htmlSuite", browser, command.webAppUrl, new File(workDir, command.testSuitePath).path, results.path ].each {
    cmdLine.addArgument(it)
}

def shell = command.createShell(cmdLine)
shell.directory = workDir
shell.outputStream = command.standardOut
result.exitCode = shell.run()
