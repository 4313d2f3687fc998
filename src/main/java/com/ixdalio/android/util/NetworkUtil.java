package com.ixdalio.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class NetworkUtil {

    /** Scheme and host of the webinsert server, which OnUpdate and PopupManager ask. */
    public static String WEBINSERT_SERVER = "https://webinsert.example";

    /**
     * GETs the URL; IOException when the answer is not a success.
     */
    public static InputStream getInputStreamForUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    /**
     * The webinsert server's command address for the query.
     */
    public static URI getWebinsertUri(String query) throws URISyntaxException {
        URI server = URI.create(WEBINSERT_SERVER);
        return new URI(server.getScheme(), server.getAuthority(), "/adm/srvcmd.php", query, null);
    }
}
