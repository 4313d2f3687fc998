package com.ixdalio;

import com.ixdalio.android.util.NetworkUtil;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.nio.file.Path;

import webinsert.WebinsertServer;

/**
 * The replacement webinsert server on this machine, with the app's server setting pointed at it,
 * answering from the files notice and popups.
 */
public class WebinsertRule extends ExternalResource {

    public Path notice;
    public Path popups;
    public WebinsertServer server;
    private String defaultServer;

    @Override
    protected void before() throws Exception {
        Path folder = Files.createTempDirectory("webinsert");
        notice = folder.resolve("notice.json");
        popups = folder.resolve("popups.json");
        server = new WebinsertServer(0, notice, popups);
        defaultServer = NetworkUtil.WEBINSERT_SERVER;
        NetworkUtil.WEBINSERT_SERVER = "http://127.0.0.1:" + server.getPort();
    }

    @Override
    protected void after() {
        server.stop();
        NetworkUtil.WEBINSERT_SERVER = defaultServer;
    }
}
