// Stand-in for the app's three servers, which can't be reached here: the dictionary service behind
// CommonUtils.SERVER_URL ("/kbdictv2.php?l=<lang>", a zip of .dict files), campaigns.example
// ("/campaigns.xml") and themes.example ("/third_party_theme.xml"). Plain Java (JDK HTTP server),
// for local runs and tests only; the app never loads this class. The app is pointed at it with the
// system property fyngeez.server (see com.raltetra.fyngeez.utils.ServerAddress).
//
// Start from the project folder:  java stubs/server/StandInServer.java [port] [folder]
// (port 8765 and folder stubs/server by default; port 0 picks a free one). In a test:
//   StandInServer server = StandInServer.start(0, new File("stubs/server"));
//   System.setProperty("fyngeez.server", server.getUrl());  ...  server.stop();
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers, from the files in its folder:
 * <ul>
 * <li>/kbdictv2.php?l=&lt;lang&gt;: the text .dict files of dict/&lt;lang&gt;/, zipped on the fly
 * (flat entries, as DownloadCompleteReceiver unpacks them into files/dict/&lt;lang&gt;); 404 for a
 * language without files.</li>
 * <li>/campaigns.xml and /third_party_theme.xml: those files, with "{server}" replaced by this
 * server's own address as the client reached it.</li>
 * <li>/img/&lt;rrggbb&gt;.png: a plain image of that colour, for the campaign and theme pictures.</li>
 * </ul>
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpServer http;
    private final File folder;

    private StandInServer(HttpServer http, File folder) {
        this.http = http;
        this.folder = folder;
    }

    /**
     * Starts serving folder on the given port of all local addresses (0 picks a free port).
     */
    public static StandInServer start(int port, File folder) throws IOException {
        if (!new File(folder, "campaigns.xml").isFile()) {
            throw new IOException("Not the stand-in server folder: " + folder.getAbsolutePath());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        final StandInServer server = new StandInServer(http, folder);
        http.createContext("/kbdictv2.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serveDictionary(exchange);
            }
        });
        http.createContext("/campaigns.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serveXml(exchange, "campaigns.xml");
            }
        });
        http.createContext("/third_party_theme.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serveXml(exchange, "third_party_theme.xml");
            }
        });
        http.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serveImage(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The address to give the app (the value of fyngeez.server) when it runs on this machine.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serveDictionary(HttpExchange exchange) throws IOException {
        String lang = queryParameter(exchange.getRequestURI().getRawQuery(), "l");
        File[] files = null;
        if (lang != null && lang.matches("[A-Za-z_-]{1,16}")) {
            files = new File(new File(folder, "dict"), lang).listFiles();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = 0;
        if (files != null) {
            Arrays.sort(files);
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".dict")) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                    count++;
                }
            }
            zip.close();
        }
        if (count == 0) {
            send(exchange, 404, "text/plain; charset=utf-8", ("No dictionary for " + lang + "\n").getBytes(UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + lang + ".zip\"");
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private void serveXml(HttpExchange exchange, String name) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String self = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        String text = new String(Files.readAllBytes(new File(folder, name).toPath()), UTF_8);
        send(exchange, 200, "text/xml; charset=utf-8", text.replace("{server}", self).getBytes(UTF_8));
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        if (!name.matches("[0-9A-Fa-f]{6}\\.png")) {
            send(exchange, 404, "text/plain; charset=utf-8", "Ask for /img/rrggbb.png\n".getBytes(UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(name.substring(0, 6), 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // A darker band along the bottom, so the picture's edges can be seen.
                image.setRGB(x, y, y < 120 ? rgb : new Color(rgb).darker().getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        System.out.println(code + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    private static String queryParameter(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server");
        StandInServer server = start(port, folder);
        System.out.println("Stand-in server for " + folder.getAbsolutePath() + " on " + server.getUrl());
        System.out.println("Point the app at it with the system property fyngeez.server=" + server.getUrl());
    }
}
