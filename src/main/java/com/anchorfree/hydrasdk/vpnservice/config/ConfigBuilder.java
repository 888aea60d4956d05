/*
 * Collects the settings for one tunnel config through chained setters and add methods, and build
 * then wraps them into a ConfigParams. Each setter call overwrites its scalar value, while server,
 * domain and port-rule entries accumulate in per-group lists keyed by group name.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

import android.util.Pair;

import com.anchorfree.hydrasdk.vpnservice.config.ConfigFactory.RoutingMode;
import com.anchorfree.hydrasdk.vpnservice.config.ConfigLoader.ConfigParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConfigBuilder {

    private String tunnelType;
    private List<Pair<RoutingMode, String>> dnsRules;
    private File blackListFile;
    private int authMode;
    /**
     * The group maps start empty, so a ConfigParams built without any add call carries empty maps
     * rather than null. tunnelType, dnsRules and blackListFile stay null unless they are set.
     */
    private Map<String, List<String>> domainGroups = new HashMap<>();
    private Map<String, List<String>> serverGroups = new HashMap<>();
    private Map<String, List<PortRule>> portRules = new HashMap<>();

    /**
     * Gathers the values that differ between config templates
     * and wraps them into {@link ConfigParams}.
     */
    public ConfigBuilder() {
    }

    /**
     * Hands over the builder's own maps and list references, not copies, so adding to the builder
     * after build also changes the returned params.
     */
    public ConfigParams build() {
        return new ConfigParams(tunnelType, dnsRules, blackListFile, authMode, domainGroups, serverGroups, portRules);
    }

    public ConfigBuilder setAuthMode(int authMode) {
        this.authMode = authMode;
        return this;
    }

    public ConfigBuilder setBlackListFile(File blackListFile) {
        this.blackListFile = blackListFile;
        return this;
    }

    public ConfigBuilder setDnsRules(List<Pair<RoutingMode, String>> dnsRules) {
        this.dnsRules = dnsRules;
        return this;
    }

    public ConfigBuilder setTunnelType(String tunnelType) {
        this.tunnelType = tunnelType;
        return this;
    }

    /**
     * Appends to the group's list and creates that list on first use. Duplicates are kept, so
     * adding the same rule twice gives two entries.
     */
    public ConfigBuilder addPortRule(String groupName, PortRule portRule) {
        List<PortRule> portRuleList = portRules.get(groupName);
        if (portRuleList == null) {
            portRuleList = new ArrayList<>();
        }
        portRuleList.add(portRule);
        portRules.put(groupName, portRuleList);

        return this;
    }

    public ConfigBuilder addServer(String groupName, String ip) {
        List<String> serverList = serverGroups.get(groupName);
        if (serverList == null) {
            serverList = new ArrayList<>();
        }
        serverList.add(ip);
        serverGroups.put(groupName, serverList);

        return this;
    }

    public ConfigBuilder addServers(String groupName, Collection<String> items) {
        List<String> serverList = serverGroups.get(groupName);
        if (serverList == null) {
            serverList = new ArrayList<>();
        }
        serverList.addAll(items);
        serverGroups.put(groupName, serverList);

        return this;
    }

    /**
     * Appends the domains in array order, and a second call for the same group extends its list;
     * for example, two calls with three domains each leave six entries.
     */
    public ConfigBuilder addDomains(String groupName, String[] domains) {
        List<String> domainList = domainGroups.get(groupName);
        if (domainList == null) {
            domainList = new ArrayList<>();
        }
        for (String domain : domains) {
            domainList.add(domain);
        }
        domainGroups.put(groupName, domainList);

        return this;
    }
}
