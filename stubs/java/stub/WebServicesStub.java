/*
 * Stand-in for the outside web services the app reads and that cannot be reached here:
 * the PAC explorer (explorer.paccoin.io), the block explorer (usa.pacblockexplorer.com),
 * the six exchanges' tickers, masternodes.online, coinmarketcap and its 7-day chart.
 *
 * One server on a loopback port that the JVM uses as its http and https proxy: start()
 * sets http(s).proxyHost/Port. https comes as CONNECT and is answered with TLS under the
 * certificate the build makes (target/stub.p12, also the JVM's trust store, see pom.xml).
 * Every reply is computed from a data file (java.util.Properties), read again for each
 * request: node figures under "<payee>.<field>", market figures under "<site>.<field>".
 */
package stub;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WebServicesStub {

    private static final Pattern FIELD = Pattern.compile("\\{([\\w.]+)\\}");
    private static volatile File data;
    private static ServerSocket server;
    private static SSLContext tls;

    /** Serves the figures of dataFile from now on; the first call starts the server. */
    public static synchronized void start(File dataFile) throws Exception {
        data = dataFile;
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "WebServicesStub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket) {
        try (Socket plain = socket) {
            Socket s = plain;
            String[] request = readRequest(s);
            String host;
            String path;
            if (request[0].equals("CONNECT")) {
                host = request[1].substring(0, request[1].indexOf(':'));
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, 443, true);
                ssl.setUseClientMode(false);
                s = ssl;
                path = readRequest(s)[1];
            } else {
                String target = request[1].substring("http://".length());
                host = target.substring(0, target.indexOf('/')).split(":")[0];
                path = target.substring(target.indexOf('/'));
            }
            Properties figures = new Properties();
            try (InputStream in = new FileInputStream(data)) {
                figures.load(in);
            }
            respond(s.getOutputStream(), host, path, figures);
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the request line and skips the headers. */
    private static String[] readRequest(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = in.readLine().split(" ");
        String header = in.readLine();
        while (header != null && !header.isEmpty()) {
            header = in.readLine();
        }
        return request;
    }

    private static void respond(OutputStream out, String host, String path, Properties figures) throws IOException {
        String payee = path.substring(path.lastIndexOf('/') + 1);
        String type = "application/json";
        String body;
        switch (host) {
            case "explorer.paccoin.io":
                body = figures.getProperty(payee + ".status") == null
                        ? "{\"error\":\"Invalid payee address\"}"
                        : fill("{\"status\":\"{status}\",\"protocol\":{protocol},\"ip\":\"{ip}\",\"rank\":{rank},"
                        + "\"lastseen\":{lastseen},\"lastpaidtime\":{lastpaidtime},\"activeseconds\":{activeseconds},"
                        + "\"payee\":\"" + payee + "\"}", payee + ".", figures);
                break;
            case "usa.pacblockexplorer.com":
                type = "text/plain";
                body = figures.getProperty(payee + ".balance", "0");
                break;
            case "api.crypto-bridge.org":
                body = fill("{\"id\":\"PAC_BTC\",\"last\":\"{last}\",\"volume\":\"{volume}\"}", "cryptobridge.", figures);
                break;
            case "p2pb2b.io":
                body = fill("{\"success\":true,\"result\":{\"last\":\"{last}\",\"high\":\"{high}\",\"low\":\"{low}\"}}", "p2pb2b.", figures);
                break;
            case "www.coinexchange.io":
                body = fill("{\"success\":\"1\",\"result\":{\"MarketID\":\"789\",\"LastPrice\":\"{last}\","
                        + "\"HighPrice\":\"{high}\",\"LowPrice\":\"{low}\"}}", "coinexchange.", figures);
                break;
            case "yobit.net":
                body = fill("{\"pac_btc\":{\"high\":{high},\"low\":{low},\"last\":{last}}}", "yobit.", figures);
                break;
            case "api.crex24.com":
                body = fill("{\"Tickers\":[{\"PairName\":\"BTC_PAC\",\"Last\":{last},\"HighPrice\":{high},\"LowPrice\":{low}}]}", "crex24.", figures);
                break;
            case "sistemkoin.com":
                body = fill("{\"data\":{\"PAC\":[{\"currency\":\"TRY\"},{\"currency\":\"BTC\",\"current\":\"{last}\","
                        + "\"high\":\"{high}\",\"low\":\"{low}\"},{\"currency\":\"USDT\"}]}}", "sistemkoin.", figures);
                break;
            case "coinmarketcap.com":
                type = "text/html";
                body = fill("<html><body><span class=\"label label-success\">Rank {rank}</span>"
                        + "<div><span class=\"h2\">{price_usd}</span><span class=\"h2\"><span>{change_usd}</span></span>"
                        + "<span class=\"text-gray\">USD</span><span class=\"text-gray\"><span>{price_btc}</span></span>"
                        + "<span class=\"positive_change\"><span>{change_btc}</span></span></div><div>"
                        + summary("<span><span>{marketcap_usd}</span></span><span></span><span><span>{marketcap_btc}</span></span>")
                        + summary("<span><span>{volume_usd}</span></span><span></span><span><span>{volume_btc}</span></span>")
                        + summary("<span>{circulating_supply}</span>") + summary("<span>{total_supply}</span>")
                        + summary("") + summary("") + summary("<span>{max_supply}</span>")
                        + "</div></body></html>", "cmc.", figures);
                break;
            case "masternodes.online":
                type = "text/html";
                //the tables stand at the 7th, 11th and 19th places among their siblings
                body = fill("<html><body><div>"
                        + panel("warning", "{online_daily}") + panel("success", "{online_weekly}")
                        + panel("info", "{online_monthly}") + panel("danger", "{online_yearly}") + "<p></p>".repeat(2)
                        + "<table class=\"table\"><tbody><tr><th>Price</th></tr>"
                        + "<tr><td>{price_usd}</td><td>{volume_usd}</td><td>{marketcap_usd}</td><td><span>{change_usd}</span></td></tr>"
                        + "<tr><td>{price_btc}</td><td>{volume_btc}</td><td>{marketcap_btc}</td><td>{change_btc}</td></tr>"
                        + "</tbody></table>" + "<p></p>".repeat(3)
                        + table("{roi}", "{paid_rewards}", "{rewards_frequency}", "{active_nodes}", "{supply}",
                        "{coins_locked}", "", "{worth}") + "<p></p>".repeat(7)
                        + table("{blocks}", "{average_block_time}", "{genesis_block}")
                        + "</div></body></html>", "mno.", figures);
                break;
            case "s2.coinmarketcap.com":
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(164, 48, BufferedImage.TYPE_INT_ARGB), "png", png);
                write(out, "200 OK", "image/png", png.toByteArray());
                return;
            default:
                write(out, "404 Not Found", "text/plain", new byte[0]);
                return;
        }
        write(out, "200 OK", type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces each {field} with the figure named prefix + field. */
    private static String fill(String template, String prefix, Properties figures) {
        Matcher m = FIELD.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(figures.getProperty(prefix + m.group(1), "")));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String summary(String figures) {
        return "<div class=\"coin-summary-item\"><div>-</div><div>" + figures + "</div></div>";
    }

    private static String panel(String kind, String figure) {
        return "<div class=\"panel panel-" + kind + "\"><div>-</div><div>" + figure + "</div></div>";
    }

    private static String table(String... figures) {
        StringBuilder rows = new StringBuilder("<table class=\"table\"><tbody>");
        for (String figure : figures) {
            rows.append("<tr><td>-</td><td>").append(figure).append("</td></tr>");
        }
        return rows.append("</tbody></table>").toString();
    }

    private static void write(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
