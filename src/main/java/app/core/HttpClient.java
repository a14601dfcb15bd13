package app.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP over HttpURLConnection. Failures give null, or code 0
 * to a Callback; nothing throws. URLs on a placeholder host (*.example) go to the server set in
 * the preference "server_url" when it is set.
 */
public class HttpClient {

    public interface Callback {
        void onResponse(int code, String body);
    }

    /**
     * Applied to the connect and to the read separately, so one call can wait about 30 s in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * Protected so that a subclass can be made; callers go through getInstance.
     */
    protected HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the body of a 2xx answer, or null.
     */
    public String get(String url) {
        Response response = request("GET", url, null);
        return response.isOk() ? response.body : null;
    }

    /**
     * Posts a JSON body; returns the body of a 2xx answer, or null.
     */
    public String post(String url, String json) {
        Response response = request("POST", url, json);
        return response.isOk() ? response.body : null;
    }

    /**
     * GET on the calling thread; the callback runs on the main thread with the HTTP status (0 on
     * failure) and the body.
     */
    public void get(String url, final Callback callback) {
        final Response response = request("GET", url, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response.code, response.body);
            }
        });
    }

    private static class Response {
        final int code; // 0 on failure
        final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        boolean isOk() {
            return code >= 200 && code < 300;
        }
    }

    private Response request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            // rewrite runs inside the try, so a malformed url also ends as code 0.
            connection = (HttpURLConnection) new URL(rewrite(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null body sends no request body. An empty string still sends one, with zero bytes.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // From 400 up the answer is read from the error stream, because getInputStream throws
            // for those codes.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, read(in));
        } catch (Exception e) {
            AppLog.logDebug(e);
            return new Response(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // getErrorStream can be null for an error without a body; that reads as "".
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    // https://cloud.example/api/data_get?x=1 -> <server_url>/api/data_get?x=1
    private static String rewrite(String url) throws java.net.MalformedURLException {
        URL parsed = new URL(url);
        String server = PrefsHelper.getString("server_url", "");
        // Only hosts ending in ".example" are redirected, and only while server_url is non-empty.
        if (TextUtils.isEmpty(server) || !parsed.getHost().endsWith(".example")) {
            return url;
        }
        // getFile keeps the path and query but drops host, port and fragment. A trailing slash on
        // server_url gives a double slash.
        return server + parsed.getFile();
    }
}
