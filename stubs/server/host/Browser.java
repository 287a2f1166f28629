/*
 * The host (stubs/server): the phone's web engine. Robolectric's WebView loads no pages, so this
 * shadow keeps what the app asks the WebView to load or post, and show() does the engine's part
 * for the page it was given: fetches it from the (replacement) server and runs the page script's
 * calls into the app's JavaScript bridges (e.g. android.niceResult('...')), on the main thread.
 * It renders nothing and runs no other script.
 */
package host;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class Browser extends ShadowWebView {

    private String postedUrl;
    private byte[] postedData;
    private String pageUrl;
    private String script;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
        loadUrl(url, null);
    }

    /** A javascript: URL runs in the page shown; it is not a page of its own and starts no page load. */
    @Implementation
    @Override
    protected void loadUrl(String url, java.util.Map<String, String> headers) {
        script = url.startsWith("javascript:") ? url : null;
        if (script != null) return;
        pageUrl = url;
        super.loadUrl(url, headers);
    }

    /** The URL the app loaded last, a script run in the page included. */
    @Override
    public String getLastLoadedUrl() {
        return script != null ? script : super.getLastLoadedUrl();
    }

    /** The URL the app last posted a form to, or null. */
    public String getPostedUrl() {
        return postedUrl;
    }

    /** The form the app last posted, as text. */
    public String getPostedData() {
        return postedData == null ? null : new String(postedData, StandardCharsets.UTF_8);
    }

    /**
     * Loads the page the app gave the WebView last (its POST if the last thing was a post) and
     * runs the page's calls into the app's bridges. Returns the page.
     */
    public static String show(WebView view) throws Exception {
        Browser b = Shadow.extract(view);
        boolean posted = b.postedUrl != null && b.postedUrl.equals(b.pageUrl);
        String page = fetch(b.pageUrl, posted ? b.postedData : null);
        WebViewClient client = b.getWebViewClient();
        // The page starts before its script runs, and finishes after.
        if (client != null) client.onPageStarted(view, b.pageUrl, null);
        for (Call call : calls(page)) {
            Object bridge = b.getJavascriptInterface(call.object);
            if (bridge != null) call.run(bridge);
        }
        if (client != null) client.onPageFinished(view, b.pageUrl);
        b.performSuccessfulPageLoadClientCallbacks();
        return page;
    }

    /** What the engine gets from a URL: a GET, or a POST of the given form. */
    public static String fetch(String url, byte[] form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
            in.close();
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** One call of the form name.method('text', ...) in a page's script. */
    private static final class Call {
        String object;
        String method;
        List<String> args = new ArrayList<>();

        void run(Object bridge) throws Exception {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                        && m.getParameterCount() == args.size()) {
                    m.setAccessible(true);
                    m.invoke(bridge, args.toArray());
                    return;
                }
            }
        }
    }

    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(((?:'(?:\\\\.|[^'\\\\])*'\\s*,?\\s*)*)\\)\\s*;");
    private static final Pattern ARG = Pattern.compile("'((?:\\\\.|[^'\\\\])*)'");

    private static List<Call> calls(String page) {
        List<Call> out = new ArrayList<>();
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(page);
        while (script.find()) {
            Matcher m = CALL.matcher(script.group(1));
            while (m.find()) {
                Call c = new Call();
                c.object = m.group(1);
                c.method = m.group(2);
                Matcher a = ARG.matcher(m.group(3));
                while (a.find()) c.args.add(a.group(1).replaceAll("\\\\(.)", "$1").replace("\\n", "\n"));
                out.add(c);
            }
        }
        return out;
    }
}
