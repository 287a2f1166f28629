/*
 * Part of the backend replacement (stubs/server): the web pages the app opens in its WebViews.
 * A page that ends a flow hands its result to the app the way the real pages do, by calling the
 * app's JavaScript bridge ("android") from a script.
 */
package backend;

final class Pages {

    private Pages() {
    }

    static Http.Response page(String title, String script) {
        return Http.Response.text(200, "text/html; charset=utf-8", html(title, script));
    }

    static String html(String title, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><script>\n" + script + "\n</script></body></html>";
    }

    /** A JavaScript string literal ('...') holding s. */
    static String jsString(String s) {
        StringBuilder b = new StringBuilder("'");
        for (char ch : s.toCharArray()) {
            if (ch == '\\' || ch == '\'') b.append('\\').append(ch);
            else if (ch == '\n') b.append("\\n");
            else b.append(ch);
        }
        return b.append('\'').toString();
    }
}
