/*
 * Loads raw config templates from app resources and builds the parts that both config loaders
 * share. Resource ids are looked up by name under the raw type of the given package, the text is
 * read line by line, and the DNS proxy rule list is assembled from a rule template. ConfigParams
 * carries the builder's values to the subclasses.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.anchorfree.hydrasdk.ResourceUtils;
import com.anchorfree.hydrasdk.vpnservice.config.ConfigFactory.RoutingMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ConfigLoader {

    private final Resources resources;
    private final String packageName;

    public ConfigLoader(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    private boolean isIpAddress(String value) {
        return Patterns.IP_ADDRESS.matcher(value).matches();
    }

    public String loadHydra() throws IOException {
        return readRawResource(getRawResourceId("hydra"));
    }

    /**
     * Lines are joined with no separator, so line breaks in the resource are dropped and templates
     * must stay valid once their lines are concatenated. Try-with-resources closes the reader and
     * the stream beneath it.
     */
    public String readRawResource(int resId) throws IOException {
        InputStream inputStream = resources.openRawResource(resId);

        String line;
        String result = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        }

        return result;
    }

    /**
     * An IP literal is returned unchanged; any other host is resolved through DNS, which blocks
     * and throws UnknownHostException if resolution fails.
     */
    public String resolveHost(String host) throws UnknownHostException {
        return isIpAddress(host) ? host : InetAddress.getByName(host).getHostAddress();
    }

    /**
     * Produces the inside of a JSON array as comma-joined entries: one per DNS rule, an optional
     * blacklist rule, and a final default rule for the tunnel type. For example, two rules and no
     * blacklist file give three entries. dnsRules is iterated, so it must not be null.
     */
    String buildDnsProxyRules(String tunnelType, final List<Pair<RoutingMode, String>> dnsRules, File blackListFile) throws IOException {
        List<String> rules = new ArrayList<>();

        String rule = readRawResource(getRawResourceId("hydra_dns_proxy_rules"));

        for (Pair<RoutingMode, String> pair : dnsRules) {
            rules.add(
                    rule.replaceAll("%TYPE%", pair.first.toString())
                            .replaceAll("%DOMAIN%", pair.second)
            );
        }

        // The blacklist rule is added only when a file is given and that file exists on disk.
        if (blackListFile != null && blackListFile.exists()) {
            rules.add(readRawResource(getRawResourceId("hydra_dns_black_list_rule"))
                    .replaceAll("%FILE_PATH%", blackListFile.getAbsolutePath()));
        }
        // Appended on every call as the last entry, marked as default and carrying the tunnel
        // type.
        rules.add(String.format("{\"default\":1,\"type\":\"%s\"}", tunnelType));

        return TextUtils.join(",", rules);
    }

    public int getRawResourceId(String name) {
        return ResourceUtils.getIdentifier(resources, packageName, "raw", name);
    }

    public String loadHydraV2() throws IOException {
        return readRawResource(getRawResourceId("hydra2"));
    }

    /**
     * The fields keep the references passed in, so the maps here are the same ones the builder
     * filled.
     */
    public static class ConfigParams {
        final String tunnelType;
        final List<Pair<RoutingMode, String>> dnsRules;
        final File blackListFile;
        final int authMode;
        final Map<String, List<String>> domainGroups;
        final Map<String, List<String>> serverGroups;
        final Map<String, List<PortRule>> portRules;

        public ConfigParams(String tunnelType,
                            List<Pair<RoutingMode, String>> dnsRules,
                            File blackListFile,
                            int authMode,
                            Map<String, List<String>> domainGroups,
                            Map<String, List<String>> serverGroups,
                            Map<String, List<PortRule>> portRules) {
            this.tunnelType = tunnelType;
            this.dnsRules = dnsRules;
            this.blackListFile = blackListFile;
            this.authMode = authMode;
            this.domainGroups = domainGroups;
            this.serverGroups = serverGroups;
            this.portRules = portRules;
        }
    }
}
