package com.torrotix.devilfish.services.command;

import com.torrotix.command.Command;
import com.torrotix.drivers.util.LogPathHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/**
 * Runs a command the way the agent does: the request travels serialized, the
 * command service gives it a receipt and runs it in its execution thread.
 */
public final class CommandRunner {

    /**
     * @return the info of the finished command
     */
    public static CommandInfo run(Command command)
    throws IOException, ClassNotFoundException {
        if (!LogPathHelper.getInstance().getLogRoot().isAbsolute()) {
            LogPathHelper.getInstance().setLogRoot(Files.createTempDirectory("agent-log").toFile());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new CommandRequest(command));
        out.close();
        CommandRequest request = (CommandRequest) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        CommandService service = new CommandService();
        CommandReceipt receipt = service.getReceiptForRequest(request);
        CommandInfo info = new CommandInfo(receipt.getHandle(), request);
        info.setReceipt(receipt);
        service.executeAndWait(info);
        return info;
    }

    /**
     * @return what the command wrote to its std.out
     */
    public static String stdOut(CommandInfo info)
    throws IOException {
        File file = info.getResult().getStdOutFile();
        return new String(Files.readAllBytes(file.toPath()));
    }

    private CommandRunner() {
    }
}
