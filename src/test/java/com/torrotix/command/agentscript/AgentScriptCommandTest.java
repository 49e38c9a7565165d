package com.torrotix.command.agentscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandRunner;

import org.junit.Test;

public class AgentScriptCommandTest {

    @Test
    public void returnsTheStringFormOfAValueThatIsNotSerializable() throws Exception {
        CommandInfo info = CommandRunner.run(new AgentScriptCommand(null, "beanshell",
                "out.println(\"to out\"); new Thread(\"worker\")"));
        assertEquals("to out\n", CommandRunner.stdOut(info));
        assertTrue(info.getResult().getValue().toString().startsWith("Thread[worker"));
    }
}
