// Stand-in for the vendor's server (it can't be had here), written from what the app sends and
// reads: the HTTP API under /wearable and the TCP receiver NettyClient streams to. Accounts, tokens
// and groups live in memory (groups start from groups.json beside this file); verification codes
// go to the console and <data>/mail.log; uploaded data is stored per user under <data>/users/<id>.
// Start: mvn -q compile exec:java -Dexec.mainClass=vendor.server.VendorServer [-Dexec.args="http tcp dir"]
package vendor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnefen.xinglian.webView.SensInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class VendorServer {

    public static class User {
        public int id;
        public String account, pwd, mailbox, token;
        public final Map<String, Boolean> groups = new java.util.LinkedHashMap<>(); // group name -> passed
    }

    public final File dataDir;
    public final Map<String, User> users = new HashMap<>();          // by account
    public final Map<String, JSONObject> groups = new java.util.LinkedHashMap<>(); // by name
    public final Map<String, String> codes = new HashMap<>();        // mailbox -> code
    public HttpServer http;
    public ServerSocket tcp;
    private final java.util.List<Socket> clients = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Random random = new Random();

    public VendorServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        try (InputStream in = VendorServer.class.getResourceAsStream("groups.json")) {
            for (Object o : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                JSONObject group = (JSONObject) o;
                groups.put(group.getString("name"), group);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        VendorServer server = new VendorServer(new File(args.length > 2 ? args[2] : "vendor-data"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 53390, args.length > 1 ? Integer.parseInt(args[1]) : 53399);
        System.out.println("HTTP on http://127.0.0.1:" + server.http.getAddress().getPort() + "/wearable, TCP on 127.0.0.1:"
                + server.tcp.getLocalPort() + ", data in " + server.dataDir.getAbsolutePath());
    }

    public void start(int httpPort, int tcpPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/wearable/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        tcp = new ServerSocket(tcpPort, 50, local);
        Thread acceptor = new Thread(this::acceptTcp, "vendor-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
        for (Socket client : clients) client.close();
    }

    // ---- TCP: varint32-framed SensMessages ----

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                clients.add(socket);
                Thread reader = new Thread(() -> readTcp(socket), "vendor-tcp-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readTcp(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            SensInfo.SensMessage message;
            while ((message = SensInfo.SensMessage.parseDelimitedFrom(in)) != null) {
                log("tcp.log", "type=" + message.getType() + " userId=" + message.getUserId() + " deviceId="
                        + message.getDeviceId() + " data=" + message.getDataList() + " time=" + message.getTime());
            }
        } catch (IOException e) {
            // connection dropped: the client reconnects
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/wearable".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String token = exchange.getRequestHeaders().getFirst("token");
            User caller = null;
            if (token != null) {
                caller = users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
                if (caller == null) {
                    byte[] out = fail(401, "token expired").toJSONString().getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(401, out.length);
                    exchange.getResponseBody().write(out);
                    return;
                }
            }
            if (path.equals("/downloadOtaFile")) {
                sendFirmware(exchange);
                return;
            }
            Map<String, String> form = new HashMap<>();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            JSONObject reply = answer(path, form, body, type, caller);
            byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> form, byte[] body, String type, User caller) throws IOException {
        String mailbox = form.get("mailbox");
        switch (path) {
            case "/registration/sendCodeToMailboxForRegister":
                if (byMailbox(mailbox) != null) return fail(1, "mailbox already registered");
                return sendCode(mailbox);
            case "/registration/sendCodeToMailboxForResetPwd":
                if (byMailbox(mailbox) == null) return fail(1, "mailbox not registered");
                return sendCode(mailbox);
            case "/registration/isExistMailbox":
                return ok(byMailbox(mailbox) != null);
            case "/registration/isExistAccount":
                return users.containsKey(form.get("account")) ? fail(1, "account already exists") : ok(false);
            case "/registration/isRightCode":
                return ok(rightCode(mailbox, form.get("code")));
            case "/registration/registerUser": {
                String account = form.get("account");
                if (byMailbox(mailbox) != null) return fail(1, "mailbox already registered");
                if (users.containsKey(account)) return fail(1, "account already exists");
                if (!rightCode(mailbox, form.get("code"))) return fail(2, "wrong verification code");
                User user = new User();
                user.id = users.size() + 1;
                user.account = account;
                user.pwd = form.get("pwd");
                user.mailbox = mailbox;
                users.put(account, user);
                codes.remove(mailbox);
                return ok(null);
            }
            case "/registration/resetPwd": {
                User user = byMailbox(mailbox);
                if (user == null) return fail(1, "mailbox not registered");
                if (!rightCode(mailbox, form.get("code"))) return fail(2, "wrong verification code");
                user.pwd = form.get("pwd");
                codes.remove(mailbox);
                return ok(null);
            }
            case "/login": {
                User user = users.get(form.get("account"));
                if (user == null || !user.pwd.equals(form.get("pwd"))) return fail(1, "wrong account or password");
                user.token = UUID.randomUUID().toString();
                JSONObject data = new JSONObject();
                data.put("id", user.id);
                data.put("token", user.token);
                data.put("name", user.account);
                if (!user.groups.isEmpty()) data.put("groups", groupsOf(user));
                return ok(data);
            }
            case "/logout":
                if (caller == null) return fail(99, "not logged in");
                caller.token = null;
                return ok(null);
            case "/getGroupMessage": {
                JSONObject data = new JSONObject();
                data.put("groups", groupsOf(byId(form.get("id"))));
                return ok(data);
            }
            case "/applyForGroup": {
                User user = byId(form.get("id"));
                String name = form.get("groupName");
                if (user == null) return fail(1, "unknown user");
                if ("1".equals(form.get("mode"))) {
                    if (!groups.containsKey(name)) return fail(1, "no such group");
                    user.groups.put(name, true);
                    return ok(null);
                }
                if (groups.containsKey(name)) return fail(1, "group already exists");
                // a new group starts with the general group's settings, which its members' logins read
                JSONObject group = (JSONObject) groups.get("Wellness").clone();
                group.put("id", 100 + groups.size());
                group.put("name", name);
                groups.put(name, group);
                user.groups.put(name, false);
                return ok(null);
            }
            case "/postMultiValueCommon":
            case "/updatePersonInfo": {
                JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                store(json.getString("id"), path.substring(1) + ".jsonl", json.toJSONString());
                return ok(null);
            }
            case "/postPmCal":
            case "/submitNewSeizure":
                store(form.get("id"), path.substring(1) + ".jsonl", JSON.toJSONString(form));
                return ok(null);
            case "/upload":
            case "/uploadHistory": {
                Map<String, byte[]> parts = new HashMap<>();
                String file = multipart(body, type, parts);
                if (file == null) return fail(1, "no file");
                File dir = new File(dataDir, "users/" + new String(parts.get("id"), StandardCharsets.UTF_8) + path);
                dir.mkdirs();
                Files.write(new File(dir, new File(file).getName()).toPath(), parts.get("file"));
                return ok(null);
            }
            default:
                return fail(404, "unknown path " + path);
        }
    }

    private JSONObject sendCode(String mailbox) throws IOException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mailbox, code);
        log("mail.log", "to " + mailbox + ": your verification code is " + code);
        return ok(null);
    }

    private boolean rightCode(String mailbox, String code) {
        return code != null && code.equals(codes.get(mailbox));
    }

    private User byMailbox(String mailbox) {
        return users.values().stream().filter(u -> u.mailbox.equals(mailbox)).findFirst().orElse(null);
    }

    private User byId(String id) {
        return users.values().stream().filter(u -> String.valueOf(u.id).equals(id)).findFirst().orElse(null);
    }

    private JSONArray groupsOf(User user) {
        JSONArray list = new JSONArray();
        if (user == null) return list;
        user.groups.forEach((name, passed) -> {
            JSONObject group = (JSONObject) groups.get(name).clone();
            group.put("passed", passed);
            list.add(group);
        });
        return list;
    }

    private void sendFirmware(HttpExchange exchange) throws IOException {
        File[] files = new File(dataDir, "firmware").listFiles(File::isFile);
        if (files == null || files.length == 0) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        File newest = files[0];
        for (File f : files) if (f.lastModified() > newest.lastModified()) newest = f;
        byte[] bytes = Files.readAllBytes(newest.toPath());
        exchange.getResponseHeaders().set("Content-Disposition", "attachment;filename=" + newest.getName());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
        exchange.close();
    }

    /** Splits a multipart/form-data body into its parts; returns the file part's file name. */
    private static String multipart(byte[] body, String type, Map<String, byte[]> parts) {
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headersStart = pos + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = value(headers, "name=\"");
            if (name != null) {
                parts.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                if (value(headers, "filename=\"") != null) fileName = value(headers, "filename=\"");
            }
            pos = next;
        }
        return fileName;
    }

    private static String value(String headers, String key) {
        int i = headers.indexOf(key);
        return i < 0 ? null : headers.substring(i + key.length(), headers.indexOf('"', i + key.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void store(String userId, String file, String line) throws IOException {
        File dir = new File(dataDir, "users/" + userId);
        dir.mkdirs();
        Files.writeString(new File(dir, file).toPath(), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private synchronized void log(String file, String line) throws IOException {
        System.out.println("[vendor] " + line);
        Files.writeString(new File(dataDir, file).toPath(), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("message", "ok");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject fail(int code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }
}
