/*
 * Each call posts a URL-encoded form and parses the reply as one JSON object. login stores the
 * returned token, which countries and credentials send as access_token; without a token they fail
 * with Not logged in before any request is made. Transport errors and non-2xx answers surface as
 * IOException, and missing fields as JSONException.
 */
package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The VPN backend over HTTP: form posts to hostUrl + "/login", "/countries" and "/credentials",
 * answered with JSON. Login gives the access token that the other two calls carry.
 */
public class BackendClient {
    private final String hostUrl;
    private final String carrierId;
    /**
     * Volatile since login writes it on a worker thread while isLoggedIn may read it on another.
     */
    private volatile String accessToken;

    public BackendClient(String hostUrl, String carrierId) {
        this.hostUrl = hostUrl;
        this.carrierId = carrierId;
    }

    public boolean isLoggedIn() {
        return accessToken != null;
    }

    public void login() throws IOException, JSONException {
        accessToken = post("/login", "carrier_id=" + URLEncoder.encode(carrierId, "UTF-8")).getString("access_token");
    }

    public List<Country> countries() throws IOException, JSONException {
        JSONArray array = post("/countries", tokenParam()).getJSONArray("countries");
        List<Country> countries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            countries.add(new Country(array.getJSONObject(i).getString("country")));
        }
        return countries;
    }

    /**
     * An empty country asks for a server anywhere.
     */
    public Credentials credentials(String country) throws IOException, JSONException {
        // For country de the form is access_token=, then the encoded token, then &country=de.
        JSONObject json = post("/credentials", tokenParam() + "&country=" + URLEncoder.encode(country, "UTF-8"));
        JSONArray array = json.getJSONArray("servers");
        List<String> servers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            servers.add(array.getString(i));
        }
        // A missing username, password or servers field throws JSONException, so no partial
        // Credentials is built.
        return new Credentials(json.getString("username"), json.getString("password"), servers);
    }

    private String tokenParam() throws IOException {
        if (accessToken == null) {
            throw new IOException("Not logged in");
        }
        return "access_token=" + URLEncoder.encode(accessToken, "UTF-8");
    }

    private JSONObject post(String path, String form) throws IOException, JSONException {
        // hostUrl is joined to the path as given, with no slash added or removed.
        HttpURLConnection connection = (HttpURLConnection) new URL(hostUrl + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        int code = connection.getResponseCode();
        // Non-2xx replies are read from the error stream, which can be null, hence the null check
        // in the loop.
        InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        // The body is read before this check so the exception can quote it, e.g. Backend answered
        // 401 to /countries: followed by the reply.
        if (code / 100 != 2) {
            throw new IOException("Backend answered " + code + " to " + path + ": " + body.toString("UTF-8"));
        }
        // A 2xx answer with an empty or non-object body fails here with JSONException.
        return new JSONObject(body.toString("UTF-8"));
    }
}
