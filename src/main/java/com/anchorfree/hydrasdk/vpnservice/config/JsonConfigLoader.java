/*
 * Fills the hydra2 template with the credentials, a routes object built from the server groups,
 * the DNS proxy rules, the auth mode and the tunnel type.
 */
package com.anchorfree.hydrasdk.vpnservice.config;

import android.content.res.Resources;

import com.anchorfree.hydrasdk.api.response.Credentials;

import java.io.IOException;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonConfigLoader extends ConfigLoader {

    /**
     * Produces one key per server group, and each key holds one section per server address. For
     * example, a torrent group with two IPs gives
     * {"torrent":{"sections":[{"servers":[{"ips":[ip1]}]},{"servers":[{"ips":[ip2]}]}]}}.
     */
    private String buildRoutesJson(ConfigParams configParams) throws JSONException {

        JSONObject routesJson = new JSONObject();
        for (String groupName : configParams.serverGroups.keySet()) {
            JSONObject ruleJson = new JSONObject();

            JSONArray sections = new JSONArray();
            for (String server : configParams.serverGroups.get(groupName)) {
                JSONObject section = new JSONObject();

                // build servers json
                JSONArray names = new JSONArray();
                names.put(server);
                JSONObject serverNamesJson = new JSONObject();
                serverNamesJson.put("ips", names);

                JSONArray servers = new JSONArray();
                servers.put(serverNamesJson);
                section.put("servers", servers);

                sections.put(section);
            }

            ruleJson.put("sections", sections);
            routesJson.put(groupName, ruleJson);
        }

        return routesJson.toString();
    }

    public JsonConfigLoader(Resources resources, String packageName) {
        super(resources, packageName);
    }


    public String buildConfig(ConfigParams configParams, Credentials credentials) throws IOException, JSONException {

        String pwd = credentials.getPassword();
        String auth = credentials.getUsername();

        String config = loadHydraV2();
        String dnsProxyRulesJsonArray = buildDnsProxyRules(configParams.tunnelType, configParams.dnsRules, configParams.blackListFile);

        // Placeholders written with surrounding quotes are replaced together with those quotes, so
        // the routes, the rule array and the auth mode land as raw JSON values rather than
        // strings. The password goes through quoteReplacement, so any dollar signs or backslashes
        // in it are kept literally.
        config = config
                .replaceAll("%AUTH_STRING%", auth)
                .replaceAll("%PWD%", Matcher.quoteReplacement(pwd))
                .replaceAll("\"%ROUTES%\"", buildRoutesJson(configParams))
                .replaceAll("\"%DNS_PROXY_RULES%\"", "[" + dnsProxyRulesJsonArray + "]")
                .replaceAll("\"%SERVER_AUTH_MODE%\"", String.valueOf(configParams.authMode))
                .replaceAll("%TYPE%", configParams.tunnelType)
                ;

        return config;
    }
}
