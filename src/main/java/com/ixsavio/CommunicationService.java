/*
 * Fetches a URL with HttpURLConnection and returns the whole response body as UTF-8 text, or null
 * on any failure.
 */
package com.ixsavio;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommunicationService {

    /** The body of a GET of url, or null when the request fails. */
    public String ObtainResponseFromURL(Context ctx, String url) {
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conexion.getInputStream()) {
                ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    cuerpo.write(buffer, 0, n);
                }
                // Decoding once, after all reads are buffered, keeps a multibyte character that is
                // split across two reads intact.
                return cuerpo.toString("UTF-8");
            } finally {
                conexion.disconnect();
            }
        } catch (Exception e) {
            // Bad URLs, I/O errors and HTTP error statuses (getInputStream throws on them) all end
            // here.
            return null;
        }
    }
}
