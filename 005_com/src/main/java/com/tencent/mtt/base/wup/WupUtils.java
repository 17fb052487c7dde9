package com.tencent.mtt.base.wup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where WUP packets go and how they get there. The server address comes from the system property
 * "mtt.wup.server" and defaults to a server on this machine.
 */
public class WupUtils {

    public static final String SERVER_PROPERTY = "mtt.wup.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    private static final int TIMEOUT = 20000;

    public static String getServerAddress() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.trim().length() == 0 ? DEFAULT_SERVER : server.trim();
    }

    /**
     * Posts one encoded packet to the WUP server and answers the packet it sends back. Any status
     * other than 200, or an empty answer, is an IOException.
     */
    static byte[] post(byte[] packet) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerAddress()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/multipart-formdata");
            connection.setFixedLengthStreamingMode(packet.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(packet);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("WUP server answered " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            if (body.size() == 0) {
                throw new IOException("WUP server sent an empty answer");
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
