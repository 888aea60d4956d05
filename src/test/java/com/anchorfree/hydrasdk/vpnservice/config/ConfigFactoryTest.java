/*
 * Robolectric tests of the JSON that ConfigFactory builds for a "vpn" config and for a proxy-peer
 * config. Inputs are Credentials, two DNS routing rules (bypass then vpn) and an optional
 * blacklist file. Each output is parsed with org.json and checked field by field, including the
 * order of the DNS rules.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Pair;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.vpnservice.config.ConfigFactory.RoutingMode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfigFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConfigFactory factory = new ConfigFactory(context.getPackageName(), context.getResources());
    private final List<Pair<RoutingMode, String>> rules = Arrays.asList(
            new Pair<>(RoutingMode.BYPASS, "a.example"), new Pair<>(RoutingMode.VPN, "b.example"));

    @Test
    public void templateConfigResolvesTheHostAndListsTheDnsRules() throws Exception {
        File blackList = File.createTempFile("black", ".list");
        Credentials credentials = new Credentials("user1", "pa$1s", Collections.singletonList("localhost"));
        // The 2 passed here comes back as the auth mode, and the type string comes back as "type".
        JSONObject config = new JSONObject(factory.buildConfig("vpn", credentials, rules, blackList, 2, false));

        assertEquals("vpn", config.getString("type"));
        assertEquals("user1", config.getJSONObject("auth").getString("user"));
        assertEquals("pa$1s", config.getJSONObject("auth").getString("password"));
        assertEquals(2, config.getJSONObject("auth").getInt("mode"));
        assertEquals("127.0.0.1", config.getJSONObject("server").getString("ip"));
        JSONArray dns = config.getJSONArray("dns_proxy_rules");
        // Four rules while the blacklist file exists: the two given rules in order, one naming the
        // file's absolute path, and a last one with default 1.
        assertEquals(4, dns.length());
        assertEquals("bypass", dns.getJSONObject(0).getString("type"));
        assertEquals("a.example", dns.getJSONObject(0).getJSONArray("domains").getString(0));
        assertEquals("vpn", dns.getJSONObject(1).getString("type"));
        assertEquals(blackList.getAbsolutePath(), dns.getJSONObject(2).getString("file"));
        assertEquals(1, dns.getJSONObject(3).getInt("default"));

        // With the file deleted, the proxy-peer config has three rules: the second has no "file"
        // key and the third has type "proxy_peer".
        blackList.delete();
        JSONArray withoutFile = new JSONObject(factory.buildProxyPeerConfig(credentials, rules, blackList, 0, false))
                .getJSONArray("dns_proxy_rules");
        assertEquals(3, withoutFile.length());
        assertEquals("proxy_peer", withoutFile.getJSONObject(2).getString("type"));
        assertFalse(withoutFile.getJSONObject(1).has("file"));
    }

    @Test
    public void extraDomainsConfigRoutesDefaultAndTorrentServers() throws Exception {
        Credentials credentials = new Credentials("user2", "pa$s2", Arrays.asList("192.0.2.1", "192.0.2.2"));
        // A null blacklist, mode 1 and true for the last argument; routes are checked only in this
        // case.
        JSONObject config = new JSONObject(factory.buildProxyPeerConfig(credentials, rules, null, 1, true));

        assertEquals("proxy_peer", config.getString("type"));
        assertEquals("user2", config.getJSONObject("auth").getString("user"));
        assertEquals("pa$s2", config.getJSONObject("auth").getString("password"));
        JSONObject routes = config.getJSONObject("routes");
        JSONArray defaults = routes.getJSONObject("default").getJSONArray("sections");
        // Each of the two credential servers gets its own default section, in the order given.
        assertEquals("192.0.2.1", defaults.getJSONObject(0).getJSONArray("servers").getJSONObject(0).getJSONArray("ips").getString(0));
        assertEquals("192.0.2.2", defaults.getJSONObject(1).getJSONArray("servers").getJSONObject(0).getJSONArray("ips").getString(0));
        JSONArray torrent = routes.getJSONObject("torrent").getJSONArray("sections");
        Set<String> torrentServers = new HashSet<>();
        // Torrent sections are collected into a set, so duplicate addresses count once.
        for (int i = 0; i < torrent.length(); i++) {
            torrentServers.add(torrent.getJSONObject(i).getJSONArray("servers").getJSONObject(0).getJSONArray("ips").getString(0));
        }
        // Ten distinct torrent addresses, more than the two credential servers, so that list is
        // not made from the credentials alone.
        assertEquals(10, torrentServers.size());
        // A null blacklist still gives three rules, the same count as a missing file.
        assertEquals(3, config.getJSONArray("dns_proxy_rules").length());
    }
}
