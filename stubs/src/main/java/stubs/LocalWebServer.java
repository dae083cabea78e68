/*
 * Stand-in for the web servers the suites fetch from: a small HTTP server on this machine
 * (port 8080, or the first argument). It serves the sample files under /web of its class path
 * and answers any other path with a text page that echoes the request line and headers. As the
 * HTTP proxy of the emulator (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8080) it answers for
 * any host, so no request leaves this machine. Started with:
 * java -cp stubs/target/stubs.jar stubs.LocalWebServer
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

public class LocalWebServer extends Thread {

    private final ServerSocket server;

    public LocalWebServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new LocalWebServer(port).run();
    }

    public void run() {
        System.out.println("Serving http://localhost:" + server.getLocalPort() + "/");
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread() {
                    public void run() {
                        answer(socket);
                    }
                }.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one request and closes the connection. */
    static void answer(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length != 3) {
                socket.close();
                return;
            }
            StringBuffer echo = new StringBuffer(request).append('\n');
            for (String header; (header = in.readLine()) != null && header.length() > 0;) {
                echo.append(header).append('\n');
            }
            String method = parts[0];
            String path = URI.create(parts[1]).getPath();
            boolean named = path.lastIndexOf('.') > path.lastIndexOf('/') + 1;
            InputStream file = !named || path.indexOf("..") != -1 ? null
                    : LocalWebServer.class.getResourceAsStream("/web" + path);
            byte[] body = file != null ? readAll(file) : echo.toString().getBytes("UTF-8");
            String type = path.endsWith(".wav") ? "audio/x-wav" : "text/plain";
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            if (!method.equals("HEAD")) {
                out.write(body);
            }
            out.flush();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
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
