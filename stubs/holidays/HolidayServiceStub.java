/*
 * Uses the JDK's keytool to generate a short-lived EC key pair in a temp folder, then builds one
 * SSLContext that both serves that certificate and trusts only it; trust() installs that context
 * as the HttpsURLConnection default, and stop() deletes the folder. The JSON file is read once at
 * start. Each GET splits it by regex into flat brace-delimited objects and keeps those whose jahr,
 * land and bland text equal j, l and bl, joining them into an array, so a year with no periods
 * answers 200 with []. The parameter k must be present, but its value is never checked.
 */
package holidays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the school-holiday web service (GET /api/api_ferien.php?k=..&j=year&l=DE&bl=region),
 * which can't be had here. An HTTPS server on 127.0.0.1 with a self-signed key made at its start;
 * it answers with the periods of ferien.json (beside this file) for the year, country and region
 * asked, as the JSON array HolidayReader reads, and 404 for anything else. Point the app at it
 * with the system property holiday.base.url = url(); trust it with trust().
 */
public final class HolidayServiceStub {
    private static final String PASS = "stubpass";
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

    private final HttpsServer server;
    private final SSLContext context;
    private final Path dir;
    private final String data;

    private HolidayServiceStub(int port) throws Exception {
        dir = Files.createTempDirectory("holidaystub");
        File keys = dir.resolve("keys.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASS.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        try (OutputStream out = Files.newOutputStream(dir.resolve("trust.p12"))) {
            trusted.store(out, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        data = load();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on 127.0.0.1; port 0 takes a free one. */
    public static HolidayServiceStub start(int port) throws Exception {
        return new HolidayServiceStub(port);
    }

    /** Base URL, e.g. https://127.0.0.1:40123 (the value for holiday.base.url). */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        for (File f : dir.toFile().listFiles()) f.delete();
        dir.toFile().delete();
    }

    /** Accepts the host name 127.0.0.1 only. */
    public static HostnameVerifier hostnameVerifier() {
        return (host, session) -> host.equals("127.0.0.1");
    }

    /** Makes this server trusted by every HttpsURLConnection opened after the call. */
    public void trust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier());
    }

    private static String load() throws IOException {
        InputStream in = HolidayServiceStub.class.getResourceAsStream("ferien.json");
        if (in == null) in = new FileInputStream("stubs/holidays/ferien.json");
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(object);
        return m.find() ? m.group(1).trim() : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int status = 404;
        StringBuilder body = new StringBuilder();
        if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/api/api_ferien.php")
                && query.containsKey("k") && query.containsKey("j") && query.containsKey("l") && query.containsKey("bl")) {
            status = 200;
            Matcher m = OBJECT.matcher(data);
            while (m.find()) {
                String object = m.group();
                if (query.get("j").equals(field(object, "jahr")) && query.get("l").equals(field(object, "land"))
                        && query.get("bl").equals(field(object, "bland"))) {
                    body.append(body.length() == 0 ? "" : ",\n").append(object);
                }
            }
            body.insert(0, "[").append("]");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the service until killed: java -cp target/classes holidays.HolidayServiceStub [port]. */
    public static void main(String[] args) throws Exception {
        HolidayServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println(stub.url() + "  (-Dholiday.base.url=" + stub.url() + " -Djavax.net.ssl.trustStore="
                + stub.dir.resolve("trust.p12") + " -Djavax.net.ssl.trustStorePassword=" + PASS + ")");
    }
}
