/*
 * Stand-in for the web servers the suites fetch from: a small HTTP server on this machine
 * (port 8080, or the first argument). It serves the sample files under /web of its class path
 * and answers any other path with a text page that echoes the request line and headers. Started
 * with: java -cp stubs/target/stubs.jar stubs.LocalWebServer
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LocalWebServer implements HttpHandler {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LocalWebServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Serving http://localhost:" + port + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream file = path.endsWith("/") || path.indexOf("..") != -1 ? null
                : LocalWebServer.class.getResourceAsStream("/web" + path);
        byte[] body;
        String type = "text/plain";
        if (file != null) {
            body = readAll(file);
            if (path.endsWith(".wav")) {
                type = "audio/x-wav";
            }
        } else {
            StringBuffer echo = new StringBuffer();
            echo.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI())
                    .append(' ').append(exchange.getProtocol()).append('\n');
            for (Iterator i = exchange.getRequestHeaders().entrySet().iterator(); i.hasNext();) {
                Map.Entry header = (Map.Entry) i.next();
                for (Iterator v = ((List) header.getValue()).iterator(); v.hasNext();) {
                    echo.append(header.getKey()).append(": ").append(v.next()).append('\n');
                }
            }
            body = echo.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
