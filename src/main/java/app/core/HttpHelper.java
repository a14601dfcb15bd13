package app.core;

/**
 * Second name of HttpClient.
 */
public class HttpHelper extends HttpClient {
}
