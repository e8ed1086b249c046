package com.jaltavo.xiaotemai;

import com.facebook.soloader.SoLoader;

import java.io.IOException;

import xiaotemai.server.ApiServer;

/** The host's part: SoLoader in test mode for Fresco, and the stand-in API server on loopback, before App starts. */
public class TestApp extends App {
    public static ApiServer server;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            if (server != null) {
                server.stop();
            }
            server = ApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        App.setBaseUrl(server.baseUrl());
        super.onCreate();
    }
}
