/*
 * Stand-in for the account and subscription web service that the app's SocialLayer calls, which
 * cannot be had here: a small HTTP server on the loopback address. State lives while it runs.
 * Start: java stubserver.SocialServer PORT (see README). Point the app at it through the server
 * details that ServerSettings saves: http://127.0.0.1:PORT/Applications/ and http://127.0.0.1:PORT/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    static class Account {
        String userName;
        String password;
        String displayName;
        String token;
        LocalDate subscriptionStart;
        LocalDate subscriptionExpiry;
        String pushToken;
        final Map<String, String> connected = new HashMap<>();
    }

    private final Map<String, Account> byUser = new ConcurrentHashMap<>();
    private final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SocialServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SocialServer s = new SocialServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Service stand-in on http://127.0.0.1:" + s.getPort() + "/ (shelf service under /Applications/)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = params(exchange);
        String body;
        synchronized (this) {
            body = answer(method, p);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, Map<String, String> p) throws IOException {
        Account account = byToken.get(p.getOrDefault("accessToken", ""));
        switch (method) {
            case "Register":
                return register(p);
            case "AboutContent":
                if (p.getOrDefault("shelfId", "").isEmpty()) {
                    return failed("Unknown shelf");
                }
                try (InputStream in = SocialServer.class.getResourceAsStream("About.xml")) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            case "ProfileDetails":
                Account named = byUser.get(p.getOrDefault("userName", "").toLowerCase());
                return named == null ? failed("No such user") : profile(named);
            default:
                break;
        }
        if (account == null) {
            return failed("Invalid access token");
        }
        switch (method) {
            case "UserProfile":
                return profile(account);
            case "UpdateDisplayName":
                String name = p.getOrDefault("displayName", "").trim();
                if (name.isEmpty()) {
                    return failed("Display name is empty");
                }
                account.displayName = name;
                return success(name, "Display name updated");
            case "SetPassword":
                account.password = p.getOrDefault("password", "");
                return success("", "Password set");
            case "UserConnect":
                account.connected.put(p.getOrDefault("socialNetworkType", ""), p.getOrDefault("userId", ""));
                return reply("1", "success", "", "Connected", "Title", "Connected");
            case "DisconnectSocialNetwork":
                account.connected.remove(p.getOrDefault("socialNetworkType", ""));
                return success("", "Disconnected");
            case "DeleteAccount":
                if (!account.password.equals(p.getOrDefault("password", ""))) {
                    return failed("The password is incorrect.");
                }
                byUser.remove(account.userName.toLowerCase());
                byToken.values().removeIf(a -> a == account);
                return success("", "Your account has been deleted.");
            case "RegisterPushNotification":
                account.pushToken = p.getOrDefault("deviceToken", "");
                return success("", "Registered");
            case "VerifySubscription":
                LocalDate today = LocalDate.now();
                if (account.subscriptionExpiry != null && account.subscriptionExpiry.isAfter(today)) {
                    return reply("1", "ACTIVE", "", "", "StartDate", DATE.format(account.subscriptionStart),
                            "ExpiryDate", DATE.format(account.subscriptionExpiry));
                }
                return reply("1", "INACTIVE", "", "", "StartDate", "", "ExpiryDate", "");
            case "SaveSubscriptionPurchaseInfo":
                Matcher m = Pattern.compile("<SubscribedPeriod>(\\d+)</SubscribedPeriod>").matcher(p.getOrDefault("subscriptionInfo", ""));
                if (!m.find() || Integer.parseInt(m.group(1)) <= 0) {
                    return failed("No subscription period");
                }
                account.subscriptionStart = LocalDate.now();
                account.subscriptionExpiry = account.subscriptionStart.plusMonths(Integer.parseInt(m.group(1)));
                return success("", "Subscription saved");
            default:
                return null;
        }
    }

    /**
     * A new user name makes an account; a known one signs in again when the password matches.
     */
    private String register(Map<String, String> p) {
        String userName = p.getOrDefault("userName", "").trim();
        String password = p.getOrDefault("password", "");
        if (userName.isEmpty()) {
            return failed("User name is empty");
        }
        Account account = byUser.get(userName.toLowerCase());
        if (account == null) {
            account = new Account();
            account.userName = userName;
            account.password = password;
            String displayName = p.getOrDefault("displayName", "");
            account.displayName = displayName.isEmpty() ? userName.replaceAll("@.*", "") : displayName;
            byUser.put(userName.toLowerCase(), account);
        } else if (!account.password.equals(password)) {
            return failed("The password is incorrect.");
        }
        account.token = UUID.randomUUID().toString();
        byToken.put(account.token, account);
        return reply("1", "success", account.token, "Registered", "DisplayName", account.displayName, "UserName", account.userName);
    }

    private static String profile(Account account) {
        return reply("1", "success", "", "", "DisplayName", account.displayName, "UserName", account.userName);
    }

    private static String success(String value, String message) {
        return reply("1", "success", value, message);
    }

    private static String failed(String message) {
        return reply("0", "failed", "", message);
    }

    private static String reply(String statusCode, String status, String value, String message, String... more) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>");
        node(xml, "StatusCode", statusCode);
        node(xml, "Status", status);
        node(xml, "Value", value);
        node(xml, "Message", message);
        for (int i = 0; i + 1 < more.length; i += 2) {
            node(xml, more[i], more[i + 1]);
        }
        return xml.append("</Response>").toString();
    }

    private static void node(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        for (String form : new String[]{query, body.toString(StandardCharsets.UTF_8)}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
