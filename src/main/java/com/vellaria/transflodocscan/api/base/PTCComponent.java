package com.vellaria.transflodocscan.api.base;

import com.vellaria.transflodocscan.api.PTCClient;

/**
 * This class represents the base PTC SDK component type
 */
public abstract class PTCComponent {

    /**
     * Protected and not final, so subclasses read it directly, for example to check
     * initialization.
     */
    protected PTCClient client;
    /**
     * Fixed at construction; PTCRegistration passes "registration".
     */
    private final String componentName;

    protected PTCComponent(String componentName, PTCClient client) {
        this.componentName = componentName;
        this.client = client;
    }

    /**
     * This will return the PTC client which controls the app
     *
     * @return The client.
     */
    public PTCClient getClient() {
        return this.client;
    }

    /**
     * This will return the component name.
     *
     * @return The component name.
     */
    public String getComponentName() {
        return this.componentName;
    }

}
