// Stand-in for the maker's log server: prints each event the plug-in posts, one line each, and answers 200.
// Run: java stubs/LogServer.java 8765   (listens on 127.0.0.1; the JDK server's Date header is the server time)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LogServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                System.out.println(URLDecoder.decode(body.replace("&", " "), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("LogServer listening on http://127.0.0.1:" + port + "/log");
    }
}
