package com.torrotix.devilfish.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the build server's HTTP stand-in (stubs/server/receive) on a free port.
 */
public final class ServerStandIn {

    private final Process process;

    private final int port;

    public ServerStandIn(File folder, String token)
    throws IOException {
        process = new ProcessBuilder(new File("stubs/server/receive").getAbsolutePath(), "0",
                folder.getPath(), token).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        port = Integer.parseInt(line.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        process.destroy();
    }
}
