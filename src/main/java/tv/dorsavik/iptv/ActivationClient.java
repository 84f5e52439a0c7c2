/*
 * Runs a two-step challenge and response activation check over HTTPS and turns the server's answer
 * into a validated Status. check sends a challenge request with the app code and device id,
 * decrypts the returned ciphertext through ActivationProof, then sends the secret back in a verify
 * request. parse checks that response strictly. post carries each JSON exchange with 10-second
 * timeouts, no redirects and a 4096-byte reply cap.
 */
package tv.dorsavik.iptv;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ActivationClient {
    private ActivationClient() {}

    public static final class Status {
        public final boolean active;
        public final String plan;
        public final long expires;
        Status(boolean active, String plan, long expires) {
            this.active = active;
            this.plan = plan;
            this.expires = expires;
        }
    }

    /**
     * Both requests go to the same endpoint, and the verify request reuses the challenge's "id".
     * Any failure propagates as an exception, including a network error, a non-200 reply, bad
     * JSON, a decryption error or a validation error.
     */
    public static Status check(Context context, String endpoint) throws Exception {
        // Only one package name maps to an app code; any other leaves it empty, so the call is
        // rejected before any request is sent.
        String app = "com.nabawy.dorsavik".equals(context.getPackageName()) ? "voltex" : "";
        if (app.isEmpty()) throw new IllegalArgumentException("Unknown application");
        String id = RemotePlaylist.id(context);
        JSONObject challenge = post(endpoint, new JSONObject().put("action", "challenge")
                .put("app", app).put("id", id));
        String secret = ActivationProof.decrypt(context, challenge.getString("ciphertext"));
        JSONObject response = post(endpoint, new JSONObject().put("action", "verify")
                .put("app", app).put("id", id).put("challenge", challenge.getString("id"))
                .put("secret", secret));
        return parse(response);
    }

    static Status parse(JSONObject response) throws Exception {
        // "active" must be a real JSON boolean, so a missing field or a string such as "true" is
        // rejected here. The getBoolean call at the end therefore never coerces.
        if (!(response.opt("active") instanceof Boolean)) throw new IOException("Invalid activation status");
        String plan = response.getString("status");
        if (!"trial".equals(plan) && !"annual".equals(plan)
                && !"lifetime".equals(plan) && !"grandfathered".equals(plan)) {
            throw new IOException("Invalid activation plan");
        }

        // Permanent plans must not expose an expiry, and timed plans must expose
        // a bounded Unix expiry.
        long expires = 0L;
        if ("trial".equals(plan) || "annual".equals(plan)) {
            Object value = response.opt("expires");
            // opt returns the raw value, so a numeric string such as "123" is not a Number and is
            // rejected.
            if (!(value instanceof Number)) throw new IOException("Invalid activation expiry");
            // longValue truncates a fractional expiry toward zero, and the bounds are checked
            // after truncation.
            expires = ((Number) value).longValue();
            if (expires <= 0L || expires > 4_102_444_800L) {
                throw new IOException("Invalid activation expiry");
            }
        } else if (!response.isNull("expires")) {
            throw new IOException("Invalid permanent activation");
        }

        // Permanent plans reach here with expires left at 0.
        return new Status(
                response.getBoolean("active"), plan,
                expires);
    }

    private static JSONObject post(String endpoint, JSONObject body) throws Exception {
        URL url = new URL(endpoint);
        // The scheme is checked before any connection is opened, so a plain http endpoint fails
        // without network traffic.
        if (!"https".equals(url.getProtocol())) throw new IOException("Invalid activation service");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // Redirects are not followed, so a 3xx reply fails the 200 check below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream output = connection.getOutputStream()) { output.write(bytes); }
            // getResponseCode completes the request and reads the status; anything but 200 becomes
            // an IOException.
            if (connection.getResponseCode() != 200) throw new IOException("Activation service unavailable");
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[1024];
                int count;
                while ((count = input.read(chunk)) != -1) {
                    // The size is checked before each write, so a body of exactly 4096 bytes is
                    // accepted and one byte more throws.
                    if (output.size() + count > 4096) throw new IOException("Activation response too large");
                    output.write(chunk, 0, count);
                }
                return new JSONObject(output.toString("UTF-8"));
            }
        } finally {
            // disconnect runs on both success and failure, after the response has been read.
            connection.disconnect();
        }
    }
}
