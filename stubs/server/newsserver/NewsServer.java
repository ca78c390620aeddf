package newsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's news server, which can't be had here: serves the files of a folder over
 * HTTP on this machine (the sync files under sync/ and sync2/, and config.txt) and answers 404 for
 * what the folder does not hold. The app's Base64 URL strings name its port.
 * Alone: java stubs/server/newsserver/NewsServer.java [folder]
 */
public class NewsServer {

    public static final int PORT = 8765;

    public static HttpServer start(File folder) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (file.isFile() && file.toPath().startsWith(root.toPath())) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/files");
        start(folder);
        System.out.println("News server stand-in serving " + folder + " at http://127.0.0.1:" + PORT + "/");
    }
}
