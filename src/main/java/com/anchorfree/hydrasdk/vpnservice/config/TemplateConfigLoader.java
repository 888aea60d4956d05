/*
 * Fills the plain hydra template with the credentials, the server host resolved to an IP, the DNS
 * proxy rules, the auth mode and the tunnel type.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

import android.content.res.Resources;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.credentials.CredentialFormatter;

import java.io.IOException;
import java.util.regex.Matcher;

class TemplateConfigLoader extends ConfigLoader {

    public TemplateConfigLoader(Resources resources, String packageName) {
        super(resources, packageName);
    }

    public String buildConfig(ConfigParams configParams, Credentials credentials) throws IOException {

        String pwd = credentials.getPassword();
        String auth = credentials.getUsername();
        String hydraHost = CredentialFormatter.getServerHost(credentials);

        String config = loadHydra();
        // Resolution happens before any substitution, so a host that cannot be resolved fails the
        // whole build with UnknownHostException.
        String ip = resolveHost(hydraHost);
        String dnsProxyRulesJsonArray = buildDnsProxyRules(configParams.tunnelType, configParams.dnsRules, configParams.blackListFile);

        // Quoted placeholders are swapped out together with their quotes, which leaves the rule
        // array and the auth mode as raw JSON. The password is passed through quoteReplacement, so
        // its characters are inserted literally.
        config = config
                .replaceAll("%AUTH_STRING%", auth)
                .replaceAll("%PWD%", Matcher.quoteReplacement(pwd))
                .replaceAll("%IP%", ip)
                .replaceAll("\"%DNS_PROXY_RULES%\"", "[" + dnsProxyRulesJsonArray + "]")
                .replaceAll("\"%SERVER_AUTH_MODE%\"", String.valueOf(configParams.authMode))
                .replaceAll("%TYPE%", configParams.tunnelType);

        return config;
    }
}
