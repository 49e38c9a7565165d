/*
 * Stand-in for the build server that sends commands to agents. It is not the
 * server: it evaluates a Groovy job file that builds and returns one Command
 * (its fields set as a server would), sends it over the dvlf protocol through
 * the agent's own DvlfCommandServiceClientFactory and CommandServiceClient,
 * and prints the CommandInfo that comes back. Over JMS it holds the server's
 * broker (--broker, on 127.0.0.1) and sends to an agent's queue on it through
 * JmsCommandServiceClientFactory, polling the result every 5 seconds.
 *
 *   send HOST:PORT JOB.groovy [--abort-after SECONDS]
 *   send HOST:PORT --recover HANDLE
 *   send HOST:PORT --count HANDLE std.out|log.log
 *   send HOST:PORT --lines HANDLE std.out|log.log MIN MAX
 *   send --broker PORT
 *   send HOST:PORT/QUEUE ... (the same modes over JMS: broker HOST:PORT, agent's queue QUEUE)
 */
import com.torrotix.command.Command;
import com.torrotix.devilfish.client.DvlfServiceEndpoint;
import com.torrotix.devilfish.client.JmsServiceEndpoint;
import com.torrotix.devilfish.common.Handle;
import com.torrotix.devilfish.services.command.CommandInfo;
import com.torrotix.devilfish.services.command.CommandReceipt;
import com.torrotix.devilfish.services.command.CommandRequest;
import com.torrotix.devilfish.services.command.CommandResult;
import com.torrotix.devilfish.services.command.CommandServiceClient;
import com.torrotix.devilfish.services.command.dvlf.DvlfCommandServiceClientFactory;
import com.torrotix.devilfish.services.command.jms.JmsCommandServiceClientFactory;
import com.torrotix.devilfish.services.jms.MessageService;

import groovy.lang.GroovyShell;

import java.io.File;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Send {

    public static void main(String[] args) throws Throwable {
        LogManager.resetConfiguration();
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.WARN);

        if ("--broker".equals(args[0])) {
            BrokerService broker = new BrokerService();
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.addConnector("tcp://127.0.0.1:" + args[1]);
            broker.start();
            broker.waitUntilStopped();
            return;
        }
        if (args[0].contains("/")) {
            String[] brokerQueue = args[0].split("/", 2);
            MessageService messages = new MessageService("tcp://" + brokerQueue[0]);
            JmsCommandServiceClientFactory factory = new JmsCommandServiceClientFactory();
            factory.setMessageService(messages);
            factory.setCommandResultTimeout(5000);
            factory.setCommandResultTimeoutFudge(2000);
            try {
                run(factory.newCommandServiceClient(new JmsServiceEndpoint(brokerQueue[1])), args);
            }
            finally {
                messages.close();
            }
            return;
        }
        String[] hostPort = args[0].split(":");
        run(new DvlfCommandServiceClientFactory().newCommandServiceClient(
                new DvlfServiceEndpoint(hostPort[0], Integer.parseInt(hostPort[1]))), args);
    }

    private static void run(CommandServiceClient client, String[] args) {
        try {
            send(client, args);
        }
        catch (Exception e) {
            System.out.println("exception: " + e);
            System.exit(1);
        }
    }

    private static void send(final CommandServiceClient client, String[] args) throws Exception {
        if ("--recover".equals(args[1])) {
            print(client, client.recoverExecution(receipt(args[2])));
        }
        else if ("--count".equals(args[1])) {
            System.out.println(client.getILogFileLineCount(receipt(args[2]), new File(args[3])));
        }
        else if ("--lines".equals(args[1])) {
            System.out.print(client.getILogFileLines(receipt(args[2]), new File(args[3]),
                    Long.parseLong(args[4]), Long.parseLong(args[5])));
        }
        else {
            Object job = new GroovyShell().evaluate(new File(args[1]));
            final CommandRequest request = job instanceof CommandRequest
                    ? (CommandRequest) job : new CommandRequest((Command) job);
            if (args.length > 3 && "--abort-after".equals(args[2])) {
                final long millis = (long) (Double.parseDouble(args[3]) * 1000);
                Thread aborter = new Thread(() -> {
                    try {
                        Thread.sleep(millis);
                        client.abort(request);
                        System.out.println("abort sent");
                    }
                    catch (Exception e) {
                        System.out.println("abort failed: " + e);
                    }
                });
                aborter.setDaemon(true);
                aborter.start();
            }
            CommandInfo info = client.executeAndWait(request,
                    receipt -> System.out.println("receipt: handle " + receipt.getHandle().getHandle()));
            print(client, info);
        }
    }

    private static CommandReceipt receipt(String handle) {
        return new CommandReceipt(new Handle(Long.parseLong(handle), "Command"));
    }

    private static void print(CommandServiceClient client, CommandInfo info) throws Exception {
        CommandResult result = info.getResult();
        System.out.println("handle: " + info.getHandle().getHandle());
        if (result == null) {
            System.out.println("no result yet");
            return;
        }
        System.out.println("exit code: " + result.getExitCode());
        System.out.println("result: " + (result.getValue() instanceof Object[]
                ? java.util.Arrays.deepToString((Object[]) result.getValue()) : result.getValue()));
        if (result.getException() != null) {
            System.out.println("exception: " + result.getException());
        }
        CommandReceipt receipt = new CommandReceipt(info.getHandle());
        File stdOut = new File("std.out");
        long count = client.getILogFileLineCount(receipt, stdOut);
        System.out.println("--- std.out (" + count + " lines) ---");
        System.out.print(client.getILogFileLines(receipt, stdOut, 0, count));
    }
}
