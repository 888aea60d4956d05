package com.anchorfree.hydrasdk.credentials;

import com.anchorfree.hydrasdk.api.response.Credentials;

import java.util.ArrayList;
import java.util.List;

public class CredentialFormatter {
    /**
     * The server addresses, in the backend's order.
     */
    public static List<String> getServers(Credentials credentials) {
        return new ArrayList<>(credentials.getServers());
    }

    /**
     * The server the template config connects to: the first one.
     */
    public static String getServerHost(Credentials credentials) {
        return credentials.getServers().get(0);
    }
}
