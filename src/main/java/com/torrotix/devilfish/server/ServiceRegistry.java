package com.torrotix.devilfish.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services of the agent, by name.
 */
public class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    public void register(Service service) {
        services.put(service.getServiceName(), service);
    }

    /**
     * @return the service of that name, or null
     */
    public Service getService(String name) {
        return services.get(name);
    }
}
