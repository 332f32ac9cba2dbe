/*
 * Stands in for the servlet container in tests. init hands a servlet a config that answers null to
 * every call. get parses a query string into a parameter map and builds a request proxy that
 * serves it. It also builds a response proxy that captures the content type, the writer text and
 * the stream bytes into an Answer. Any method the proxies do not model falls to none, which gives
 * the zero value of a primitive return type and null otherwise. The writer is flushed only after
 * service returns, so Answer.text is complete once get has returned.
 */
package com.Briraro.newsletterDispenser;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test helper: the container's side of a servlet call (config, GET request, response), built with
 * java.lang.reflect.Proxy. Anything not modelled answers null, false or 0.
 */
final class ServletStubs {

    /** What the servlet wrote. */
    static final class Answer {
        /**
         * Set only through the response proxy's setContentType, and stays null if the servlet
         * never calls it.
         */
        String contentType;
        /**
         * Text from getWriter and bytes from getOutputStream are kept apart, so a test reads
         * whichever channel the servlet used.
         */
        final StringWriter text = new StringWriter();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        String text() {
            return text.toString();
        }
    }

    /** Initializes the servlet as the container does, with a config that knows nothing. */
    static <T extends Servlet> T init(T servlet) throws Exception {
        // The lambda answers null to every ServletConfig call, init parameters and servlet context
        // included.
        servlet.init(proxy(ServletConfig.class, (p, m, a) -> null));
        return servlet;
    }

    /** Calls the servlet for a GET with the given query string, e.g. "Z=3&list=4&list=5". */
    static Answer get(Servlet servlet, String query) throws Exception {
        Map<String, List<String>> params = new HashMap<>();
        // Splitting an empty query gives one empty pair, which has no '=' and so adds nothing. A
        // pair with no '=' or a leading '=' (eq is 0) is dropped. Repeated names keep every value
        // in order, so "list=4&list=5" maps list to [4, 5]. Only values are URL-decoded, not
        // names.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<>())
                    .add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Answer answer = new Answer();
        PrintWriter writer = new PrintWriter(answer.text);
        // Only write(int) is overridden, so OutputStream's inherited array writes reach the bytes
        // one at a time through it.
        ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) { answer.bytes.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener listener) { }
        };
        HttpServletRequest req = proxy(HttpServletRequest.class, (p, m, a) -> {
            // Any one-argument call looks its argument up as a parameter name, but only
            // getParameter and getParameterValues use the result. getParameter gives the first
            // value of a repeated name.
            List<String> values = (a != null && a.length == 1) ? params.get(a[0]) : null;
            switch (m.getName()) {
                case "getParameter": return values == null ? null : values.get(0);
                case "getParameterValues": return values == null ? null : values.toArray(new String[0]);
                case "getMethod": return "GET";
                case "getQueryString": return query;
                default: return none(m.getReturnType());
            }
        });
        HttpServletResponse resp = proxy(HttpServletResponse.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getWriter": return writer;
                case "getOutputStream": return stream;
                // The type is recorded so getContentType reads it back; any other header call
                // falls to the default and is lost.
                case "setContentType": answer.contentType = (String) a[0]; return null;
                case "getContentType": return answer.contentType;
                default: return none(m.getReturnType());
            }
        });
        servlet.service((ServletRequest) req, (ServletResponse) resp);
        // Pushes whatever the servlet wrote through getWriter into answer.text before the caller
        // reads it.
        writer.flush();
        return answer;
    }

    private static Object none(Class<?> type) {
        // Array.newInstance fills a new primitive array with its default, so element 0 is 0, false
        // or '\0' for the method's return type. A proxy handler returning null for a primitive
        // return would make the call throw. void and reference types answer null.
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Built with this class's loader and a single interface, so the proxy implements exactly
        // type and the cast cannot fail.
        return type.cast(Proxy.newProxyInstance(ServletStubs.class.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
