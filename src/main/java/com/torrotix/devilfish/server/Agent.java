package com.torrotix.devilfish.server;

import com.torrotix.commons.util.logging.MultiFileAppender;
import com.torrotix.devilfish.server.dvlf.DvlfServer;
import com.torrotix.devilfish.server.jms.ServiceListener;
import com.torrotix.devilfish.services.command.CommandService;
import com.torrotix.devilfish.services.command.dvlf.CommandServiceHandler;
import com.torrotix.devilfish.services.file.FileService;
import com.torrotix.devilfish.services.var.VarService;
import com.torrotix.drivers.util.LogPathHelper;
import com.torrotix.plugin.HttpPluginDownloader;
import com.torrotix.plugin.PluginCacheManager;
import com.torrotix.plugin.PluginManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Starts the agent: <code>java -jar torrotix-agent.jar [settings.properties]</code>.
 * The settings file gives <code>agent.port</code> (7915), <code>agent.host</code>
 * (127.0.0.1), <code>agent.log.root</code> (var/log) and <code>agent.plugin.root</code>
 * (var/plugins, the plug-in cache); with <code>agent.jms.url</code> (a broker URL) the
 * agent also serves the requests on its queue <code>agent.jms.queue</code> (torrotix.agent).
 * Every setting is also an agent variable.
 */
public class Agent {

    private static final Logger log = Logger.getLogger(Agent.class);

    public static void main(String[] args)
    throws IOException {
        Properties settings = new Properties();
        if (args.length > 0) {
            InputStream in = new FileInputStream(args[0]);
            try {
                settings.load(in);
            }
            finally {
                in.close();
            }
        }
        Agent agent = new Agent(settings);
        log.info("Agent serving on " + agent.getSetting("agent.host") + ":" + agent.server.getPort());
        agent.server.run();
    }

    private final Properties settings;

    private final DvlfServer server;

    /**
     * Sets the agent up from its settings and binds its server.
     */
    public Agent(Properties settings)
    throws IOException {
        this.settings = settings;
        setupLogging();
        LogPathHelper.getInstance().setLogRoot(new File(getSetting("agent.log.root")).getAbsoluteFile());

        Map<String, String> vars = new HashMap<String, String>();
        for (String name : settings.stringPropertyNames()) {
            vars.put(name, settings.getProperty(name));
        }
        VarService.getInstance().setVars(vars);

        CommandService commandService = new CommandService();
        ServiceRegistry.getInstance().register(commandService);
        ServiceRegistry.getInstance().register(new FileService());

        PluginCacheManager plugins = PluginManagerFactory.getInstance().getManager();
        plugins.setStorageDir(new File(getSetting("agent.plugin.root")).getAbsoluteFile());
        plugins.setPluginDownloader(new HttpPluginDownloader());

        server = new DvlfServer(getSetting("agent.host"), Integer.parseInt(getSetting("agent.port")));
        server.addHandler(commandService.getServiceName(), new CommandServiceHandler(commandService));

        String brokerUrl = getSetting("agent.jms.url");
        if (brokerUrl != null) {
            new ServiceListener(brokerUrl, getSetting("agent.jms.queue"));
            log.info("Agent listening on queue " + getSetting("agent.jms.queue") + " of " + brokerUrl);
        }
    }

    public DvlfServer getServer() {
        return server;
    }

    /**
     * @return the setting, or its default
     */
    public String getSetting(String name) {
        String defaultValue = null;
        if ("agent.host".equals(name)) {
            defaultValue = "127.0.0.1";
        }
        else if ("agent.port".equals(name)) {
            defaultValue = "7915";
        }
        else if ("agent.log.root".equals(name)) {
            defaultValue = "var/log";
        }
        else if ("agent.jms.queue".equals(name)) {
            defaultValue = "torrotix.agent";
        }
        else if ("agent.plugin.root".equals(name)) {
            defaultValue = "var/plugins";
        }
        return settings.getProperty(name, defaultValue);
    }

    private void setupLogging() {
        // replaces the configuration that a library jar may bring
        LogManager.resetConfiguration();
        Logger root = Logger.getRootLogger();
        PatternLayout layout = new PatternLayout("%d %-5p [%t] %c{1} - %m%n");
        root.addAppender(new ConsoleAppender(layout));
        MultiFileAppender perCommand = new MultiFileAppender();
        perCommand.setLayout(layout);
        root.addAppender(perCommand);
        root.setLevel(Level.INFO);
    }
}
