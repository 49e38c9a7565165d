package com.torrotix.command.script;

import static org.junit.Assert.assertEquals;

import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.scripting.ScriptMetaData;
import com.torrotix.scripting.ScriptSourceImplString;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class EvaluateBSFScriptCommandTest {

    private CommandInfo evaluate(String language, String script) throws Exception {
        VarService.getInstance().setVars(Collections.singletonMap("greeting", "hi"));
        EvaluateBSFScriptCommand command = new EvaluateBSFScriptCommand(null,
                new ScriptMetaData("eval", "inline", language, new ScriptSourceImplString(script)));
        command.setBinding(Collections.singletonMap("word", "${greeting} there"));
        return CommandRunner.run(command);
    }

    @Test
    public void returnsTheGroovyScriptsValue() throws Exception {
        CommandInfo info = evaluate("groovy", "out.println(word); word.split(' ') as List");
        assertEquals(Arrays.asList("hi", "there"), info.getResult().getValue());
        assertEquals("hi there\n", CommandRunner.stdOut(info));
    }

    @Test
    public void takesABeanshellScriptsResultAndExitCode() throws Exception {
        CommandInfo info = evaluate("beanshell", "result.setResult(word + \"!\"); result.setExitCode(2);");
        assertEquals("hi there!", info.getResult().getValue());
        assertEquals(2, info.getResult().getExitCode());
    }
}
