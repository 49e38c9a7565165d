package com.torrotix.shell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A process command line whose masked arguments stay hidden when it is printed.
 */
public class CommandLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CommandLineArg> args = new ArrayList<CommandLineArg>();

    public CommandLine() {
    }

    public CommandLine(String[] args) {
        for (String arg : args) {
            addArgument(arg);
        }
    }

    public void addArgument(String arg) {
        addArgument(new CommandLineArg(arg));
    }

    /**
     * @param arg the argument; null adds nothing
     */
    public void addArgument(CommandLineArg arg) {
        if (arg != null && arg.getValue() != null) {
            args.add(arg);
        }
    }

    /**
     * @return the real values of the arguments
     */
    public String[] getArguments() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = args.get(i).getValue();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (CommandLineArg arg : args) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(arg);
        }
        return result.toString();
    }
}
