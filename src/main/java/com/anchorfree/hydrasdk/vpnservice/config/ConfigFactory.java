/*
 * Builds the tunnel configuration string in one of two ways. buildConfig, which
 * buildProxyPeerConfig calls with the proxy_peer type, either fills the plain template through
 * TemplateConfigLoader or, when extra domains are enabled, builds domain groups, the credentials'
 * server list, a shuffled torrent server group and torrent port rules and passes them to
 * JsonConfigLoader. The constructor creates both loaders once from the same resources and package
 * name, and every call reuses them.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

import android.content.res.Resources;
import android.util.Pair;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.credentials.CredentialFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFactory {

    private TemplateConfigLoader templateLoader;
    private JsonConfigLoader jsonLoader;

    public ConfigFactory(String packageName, Resources res) {
        templateLoader = new TemplateConfigLoader(res, packageName);
        jsonLoader = new JsonConfigLoader(res, packageName);
    }

    private String buildConfigWithExtraDomains(String serverType,
                                             Credentials credentials,
                                             List<Pair<RoutingMode, String>> dnsRules,
                                             File blackListFile,
                                             int authMode,
                                             List<String> favoriteServerList
    ) throws IOException, JSONException {

        // Nine fixed domains go into the default group and two into the social group, and each
        // server from the credentials joins the default server group.
        ConfigBuilder builder = new ConfigBuilder();
        String[] defaultDomain = new String[]{
                "taobao.com",
                "mozilla.org",
                "emirates.com",
                "emiratesnbd.com",
                "haraj.com.sa",
                "get.adobe.com",
                "sabq.org",
                "imgur.com",
                "blogspot.com",
        };
        builder
                .setTunnelType(serverType)
                .setDnsRules(dnsRules)
                .setBlackListFile(blackListFile)
                .setAuthMode(authMode)
                .addDomains("default", defaultDomain)
                .addDomains("social", new String[]{"twitter.com", "facebook.com"})
        ;


        for (String server : favoriteServerList) {
            builder.addServer("default", server);
        }

        List<String> torrentIps = new ArrayList<>();
        torrentIps.add("203.0.113.1");
        torrentIps.add("203.0.113.2");
        torrentIps.add("203.0.113.3");
        torrentIps.add("203.0.113.4");
        torrentIps.add("203.0.113.5");
        torrentIps.add("203.0.113.6");
        torrentIps.add("203.0.113.7");
        torrentIps.add("203.0.113.8");
        torrentIps.add("203.0.113.9");
        torrentIps.add("203.0.113.10");
        // Shuffled on every call, so the order of the ten torrent servers, and therefore of their
        // route sections, changes between builds.
        Collections.shuffle(torrentIps);

        // Reads the hydra_torrent_ports raw resource as a JSON array. Each entry holds a proto and
        // either a port-range object with low and high or a single port.
        JSONArray torrentPortsJsonArray =
                new JSONArray(jsonLoader.readRawResource(jsonLoader.getRawResourceId("hydra_torrent_ports")));

        builder.addServers("torrent", torrentIps);
        for (int i = 0; i < torrentPortsJsonArray.length(); i++) {
            JSONObject portData = torrentPortsJsonArray.optJSONObject(i);
            JSONObject portRange = portData.optJSONObject("port-range");

            // An entry with a port-range becomes a range rule and any other entry becomes a
            // single-port rule. The opt getters read missing values as 0 or an empty string.
            if (portRange != null) {
                builder.addPortRule("torrent", new PortRule(portRange.optInt("low"), portRange.optInt("high"), portData.optString("proto")));
            } else {
                builder.addPortRule("torrent", new PortRule(portData.optInt("port"), portData.optString("proto")));
            }
        }

        return jsonLoader.buildConfig(builder.build(), credentials);
    }

    public String buildProxyPeerConfig(Credentials credentials,
                                       List<Pair<RoutingMode, String>> dnsRules,
                                       File blackListFile,
                                       int authMode,
                                       boolean isExtraDomainsEnabled) throws IOException, JSONException {

        return buildConfig("proxy_peer", credentials, dnsRules, blackListFile, authMode, isExtraDomainsEnabled);
    }

    public String buildConfig(String serverType,
                              Credentials credentials,
                              List<Pair<RoutingMode, String>> dnsRules,
                              File blackListFile,
                              int authMode,
                              boolean isExtraDomainsEnabled) throws IOException, JSONException {
        // Only this path uses the credentials' server list; the plain path below leaves every
        // group map empty.
        if (isExtraDomainsEnabled) {
            return buildConfigWithExtraDomains(serverType, credentials,
                    dnsRules, blackListFile, authMode,
                    CredentialFormatter.getServers(credentials));
        }

        ConfigBuilder builder = new ConfigBuilder();
        builder.setTunnelType(serverType)
                .setDnsRules(dnsRules)
                .setBlackListFile(blackListFile)
                .setAuthMode(authMode);

        return templateLoader.buildConfig(builder.build(), credentials);
    }

    /**
     * toString returns the lowercase mode name, which replaces %TYPE% in each DNS proxy rule.
     */
    public enum RoutingMode {
        BYPASS("bypass"),
        PROXY_PEER("proxy_peer"),
        VPN("vpn");

        private final String modeAsString;

        RoutingMode(String mode) {
            modeAsString = mode;
        }

        public String toString() {
            return modeAsString;
        }
    }
}
