package com.anchorfree.hydrasdk.api.response;

import java.util.List;

/**
 * What the backend hands out for one connection: the tunnel's user and password and its servers.
 */
public class Credentials {
    private final String username;
    private final String password;
    private final List<String> servers;

    public Credentials(String username, String password, List<String> servers) {
        this.username = username;
        this.password = password;
        this.servers = servers;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public List<String> getServers() {
        return servers;
    }
}
