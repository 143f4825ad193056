package com.garneren.android;

import org.junit.rules.ExternalResource;

import backend.Backend;

/**
 * Starts the backend stand-in on a free port for a test and points the app at it.
 */
public class BackendRule extends ExternalResource {
    public Backend backend;

    @Override
    protected void before() throws Throwable {
        // Port 0 asks for a free port; the app finds the server through garneren.server.
        backend = new Backend(0);
        System.setProperty("garneren.server", backend.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("garneren.server");
        backend.stop();
    }
}
