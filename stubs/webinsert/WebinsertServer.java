// Replacement for the app's webinsert server (https://webinsert.example/adm/srvcmd.php), which is
// not here. It answers the two commands the app sends, each from a JSON file it is given:
//   cmd=getappnotif  the update notice (OnUpdate)
//   cmd=getpopups    the popup list (PopupManager)
// Start: java -cp target/classes webinsert.WebinsertServer PORT NOTICE.json POPUPS.json
// then point the app at it: NetworkUtil.WEBINSERT_SERVER = "http://127.0.0.1:PORT".
package webinsert;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebinsertServer {

    /** The query of each request, in the order they came. */
    public final List<String> queries = new CopyOnWriteArrayList<String>();

    private final HttpServer server;

    public WebinsertServer(int port, final Path notice, final Path popups) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/adm/srvcmd.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                queries.add(query);
                System.out.println("webinsert: " + query);
                String command = null;
                for (String parameter : (query == null ? "" : query).split("&")) {
                    if (parameter.startsWith("cmd=")) {
                        command = parameter.substring(4);
                    }
                }
                Path file = "getappnotif".equals(command) ? notice : "getpopups".equals(command) ? popups : null;
                byte[] body = file != null && Files.exists(file) ? Files.readAllBytes(file) : null;
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WebinsertServer server = new WebinsertServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("webinsert: listening on http://127.0.0.1:" + server.getPort());
    }
}
