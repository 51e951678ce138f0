// Stand-in for the building controller that the LaJout applet talks to over HTTP: it serves the
// applet pages, the language texts, the icons and images, the stored layouts, the runtime
// polls, commands and alarm lists, all computed from the files of its data folder (default
// stubs/controller):
//   plant.txt     devices, commands and device state (format at the top of that file)
//   lang-en.txt   KEY=text lines for getlang.cgi
//   images/       the layout images: listed, uploaded, deleted and served
//   layouts/      one <name>.txt per stored layout (syslo, globc)
// Run: java Controller [--address A] [--port P] [--data DIR]   (defaults 127.0.0.1, 80, stubs/controller)

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class Controller {

    private static final String IMAGES = "/Datashow/Layout/images/";
    private static final List<String> MODE_FLAGS = List.of("RUNRT", "ISGLOBAL", "LOPERM", "CANSAVEFAST");

    private final ServerSocket server = new ServerSocket();
    private Thread acceptor;
    private final Path dataDir;
    private final Map<String, String> params3000 = new LinkedHashMap<>();
    private final Map<String, String> params500 = new LinkedHashMap<>();
    /** The devices plant.txt gives a state: the ones the controller holds and takes commands for. */
    final Map<Integer, Device> devices = new TreeMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final Set<String> placeholders = new HashSet<>();
    private final byte[] blankGif;

    /** State of one device, as plant.txt gives it, and the commands and set points it was sent. */
    static class Device {
        boolean on;
        boolean link = true;
        List<String> analog = new ArrayList<>();
        Set<Integer> inputs = new HashSet<>();
        Set<Integer> outputs = new HashSet<>();
        List<String> alarms = new ArrayList<>();
        List<String> commands = new ArrayList<>();
        Map<String, String> setPoints = new TreeMap<>();
    }

    private record Reply(int status, String type, byte[] body) {
    }

    public Controller(InetSocketAddress address, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        readPlant(dataDir.resolve("plant.txt"));
        for (String line : Files.readAllLines(dataDir.resolve("lang-en.txt"), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (!line.startsWith("#") && eq > 0) {
                texts.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        for (Map<String, String> params : List.of(params3000, params500)) {
            params.forEach((name, value) -> {
                if (name.startsWith("ICON-")) {
                    placeholders.add(value);
                } else if (name.matches("DIG-VALS-O-\\d+")) {
                    placeholders.addAll(tokens(value));
                }
            });
        }
        blankGif = blankGif(16, 16);
        server.setReuseAddress(true);
        server.bind(address);
    }

    public void start() {
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> handle(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "Controller");
        acceptor.start();
    }

    /** Closes the server; the port is free once the accepting thread has left. */
    public void stop() {
        try {
            server.close();
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {
        String address = "127.0.0.1";
        int port = 80;
        String data = "stubs/controller";
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--address" -> address = value;
                case "--port" -> port = Integer.parseInt(value);
                case "--data" -> data = value;
                default -> throw new IllegalArgumentException("unknown option " + args[i]
                        + "; use --address A --port P --data DIR");
            }
        }
        new Controller(new InetSocketAddress(address, port), Path.of(data)).start();
        System.out.println("Controller on http://" + address + ":" + port + "/ with data " + data);
    }

    // ---- plant.txt

    private void readPlant(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq <= 0) {
                continue;
            }
            String name = line.substring(0, eq);
            String value = line.substring(eq + 1);
            if (name.startsWith("STATE-")) {
                int dot = name.indexOf('.');
                Device d = devices.computeIfAbsent(Integer.parseInt(name.substring(6, dot)), n -> new Device());
                switch (name.substring(dot + 1)) {
                    case "ON" -> d.on = value.equals("1");
                    case "LINK" -> d.link = value.equals("1");
                    case "ANALOG" -> d.analog = tokens(value);
                    case "INPUTS" -> d.inputs = bits(value);
                    case "OUTPUTS" -> d.outputs = bits(value);
                    case "ALARM" -> d.alarms.add(value);
                    default -> throw new IOException("unknown state field in " + file + ": " + line);
                }
            } else if (name.startsWith("3000.")) {
                params3000.put(name.substring(5), value);
            } else if (name.startsWith("500.")) {
                params500.put(name.substring(4), value);
            } else {
                params3000.put(name, value);
                params500.put(name, value);
            }
        }
    }

    private static List<String> tokens(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            StringTokenizer t = new StringTokenizer(value, "|");
            while (t.hasMoreTokens()) {
                list.add(t.nextToken());
            }
        }
        return list;
    }

    private static Set<Integer> bits(String value) {
        return tokens(value).stream().map(Integer::valueOf).collect(Collectors.toSet());
    }

    /** Index n of the device whose parameter prefix-n equals value, or -1. */
    private static int find(Map<String, String> params, String prefix, String value) {
        for (int n = 0; params.containsKey("UIDDISP-" + n); n++) {
            if (value.equals(params.get(prefix + n))) {
                return n;
            }
        }
        return -1;
    }

    private Device device(int n) {
        return devices.getOrDefault(n, new Device());
    }

    // ---- HTTP, on a plain socket: the applet's GET queries carry raw '|', which a stricter
    // server refuses before any route.

    private void handle(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream()) {
            String[] request = line(in).split(" ");
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] raw = in.readNBytes(length);
            String body = new String(raw, StandardCharsets.UTF_8);
            Reply reply;
            try {
                String target = request[1].replaceFirst("^\\w+://[^/]*", "");
                int q = target.indexOf('?');
                String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"),
                        StandardCharsets.UTF_8);
                reply = route(request[0], path, q < 0 ? null : target.substring(q + 1),
                        List.of(body.split("\r?\n")), raw);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write(("HTTP/1.1 " + reply.status() + (reply.status() == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: " + reply.type() + "\r\nContent-Length: " + reply.body().length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One request or header line, without its line end; "" at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                s.write(c);
            }
        }
        return s.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply route(String method, String path, String query, List<String> lines, byte[] raw)
            throws IOException {
        String first = lines.get(0);
        if (method.equals("GET")) {
            switch (path) {
                case "/layout.html":
                    return html(page(3000, params3000, query));
                case "/layout500.html":
                    return html(page(500, params500, query));
                case "/closew.html":
                    return html("<html><head><title>Layout</title></head>\n"
                            + "<body><p>The layout window was closed.</p></body></html>\n");
                case "/cgi-bin/devcmd.cgi":
                    return text(command3000(query));
                case "/cgi-bin/devalarm.cgi":
                    return text(alarms(params3000, query));
                case "/cgi-bin/runtime.cgi":
                    return query != null && query.startsWith("pg=2&") ? text(alarms(params500, query)) : notFound();
                default:
                    if (path.startsWith(IMAGES)) {
                        return imageFile(path.substring(IMAGES.length()));
                    }
                    if (placeholders.contains(path.substring(1))) {
                        return new Reply(200, "image/gif", blankGif);
                    }
            }
        } else if (method.equals("POST")) {
            switch (path) {
                case "/cgi-bin/getlang.cgi":
                    return first.startsWith("LANGTEXT=") ? text(lang(first)) : notFound();
                case "/cgi-bin/lo_load_all.cgi":
                    return layout(first);
                case "/cgi-bin/lo_save_all.cgi":
                    return save(first, lines.subList(1, lines.size()));
                case "/cgi-bin/lo_images_dir.cgi":
                    return text(imageList());
                case "/cgi-bin/lo_images_upload.cgi":
                    return upload(raw, false);
                case "/cgi-bin/lo_del_image.cgi":
                    return deleteImage(first);
                case "/cgi-bin/lo_utils.cgi":
                    if (first.equals("ACTION=1")) {
                        return layout(lines.size() > 1 ? lines.get(1) : "");
                    }
                    if (first.equals("ACTION=2") && lines.size() > 1) {
                        return save(lines.get(1), lines.subList(2, lines.size()));
                    }
                    if (first.equals("ACTION=4")) {
                        return deleteImage(lines.size() > 1 ? lines.get(1) : "");
                    }
                    if (first.equals("ACTION=5")) {
                        return upload(raw, true);
                    }
                    if (first.equals("ACTION=6")) {
                        return text(freeSpace());
                    }
                    return first.equals("ACTION=3") ? text(imageList()) : notFound();
                case "/cgi-bin/runtime.cgi":
                    if (first.startsWith("DEVLST=")) {
                        return text(poll3000(first.substring(7)));
                    }
                    return first.startsWith("NDVC=") ? text(poll500(first)) : notFound();
                default:
                    return notFound();
            }
        }
        return notFound();
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String s) {
        return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    // ---- pages

    private static String page(int model, Map<String, String> params, String query) {
        Map<String, String> all = new LinkedHashMap<>();
        all.put("XWEB", String.valueOf(model));
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (MODE_FLAGS.contains(name)) {
                    all.put(name, value);
                }
            }
        }
        all.putAll(params);
        StringBuilder s = new StringBuilder("<html><head><title>Layout</title></head>\n<body>\n"
                + "<applet code=\"LaJout.class\" width=\"400\" height=\"60\">\n");
        all.forEach((name, value) -> s.append("<param name=\"").append(escape(name))
                .append("\" value=\"").append(escape(value)).append("\">\n"));
        return s.append("</applet>\n</body></html>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- getlang.cgi: LANGTEXT=<lang>|<section>|KEY|KEY|...|

    private String lang(String request) {
        List<String> keys = tokens(request.substring(9));
        StringBuilder s = new StringBuilder();
        for (String key : keys.subList(Math.min(2, keys.size()), keys.size())) {
            s.append(texts.getOrDefault(key, key)).append('\n');
        }
        return s.toString();
    }

    // ---- layouts and images

    private Reply layout(String name) throws IOException {
        if (!name.matches("\\w+")) {
            return notFound();
        }
        Path file = dataDir.resolve("layouts").resolve(name + ".txt");
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        return new Reply(200, "text/plain; charset=UTF-8", body);
    }

    /** Stores the layout lines under the name the applet sends (syslo or globc). */
    private Reply save(String name, List<String> layout) throws IOException {
        if (!name.matches("\\w+")) {
            return notFound();
        }
        Path file = dataDir.resolve("layouts").resolve(name + ".txt");
        Files.createDirectories(file.getParent());
        Files.write(file, layout, StandardCharsets.UTF_8);
        return text("1\n");
    }

    private String imageList() throws IOException {
        Path dir = dataDir.resolve("images");
        if (!Files.isDirectory(dir)) {
            return "";
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).map(p -> p.getFileName() + "\n").sorted()
                    .collect(Collectors.joining());
        }
    }

    private Reply imageFile(String name) throws IOException {
        Path file = dataDir.resolve("images").resolve(name);
        if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(file)) {
            return notFound();
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    /** Upload body: [ACTION=5 CR LF] name CR LF, then the file's bytes, kept under the cleaned name. */
    private Reply upload(byte[] body, boolean action) throws IOException {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int from = action ? s.indexOf("\r\n") + 2 : 0;
        int end = s.indexOf("\r\n", from);
        if (end < 0) {
            return notFound();
        }
        Path dir = Files.createDirectories(dataDir.resolve("images"));
        Files.write(dir.resolve(s.substring(from, end).replaceAll("[^A-Za-z0-9._-]", "_")),
                Arrays.copyOfRange(body, end + 2, body.length));
        return text("");
    }

    private Reply deleteImage(String name) throws IOException {
        Path file = dataDir.resolve("images").resolve(name);
        if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(file)) {
            return notFound();
        }
        Files.delete(file);
        return text("");
    }

    /** Free bytes on the image folder's disk, at most what the applet's int can hold. */
    private String freeSpace() throws IOException {
        long free = Files.getFileStore(Files.createDirectories(dataDir.resolve("images"))).getUsableSpace();
        return Math.min(free, Integer.MAX_VALUE) + "\n";
    }

    private static byte[] blankGif(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    // ---- runtime.cgi polls

    /** Model 3000: uids "0|uid|uid..." (UIDDISP); per device: analogs|on/off|inputs|outputs|status. */
    private String poll3000(String list) {
        List<String> uids = tokens(list);
        StringBuilder s = new StringBuilder();
        for (String uid : uids.subList(Math.min(1, uids.size()), uids.size())) {
            s.append(line3000(uid)).append('\n');
        }
        return s.toString();
    }

    private String line3000(String uid) {
        int n = find(params3000, "UIDDISP-", uid);
        if (n < 0) {
            return "ERROR";
        }
        Device d = device(n);
        int analogs = tokens(params3000.get("AN-VALS-" + n)).size() / 2;
        if (d.analog.size() < analogs) {
            return "ERROR";
        }
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < analogs; j++) {
            s.append(d.analog.get(j)).append('|');
        }
        Set<Integer> status = new HashSet<>();
        if (!d.link) {
            status.add(127);
        }
        if (!d.alarms.isEmpty()) {
            status.add(0);
        }
        return s.append(word(d.on ? Set.of(0) : Set.of())).append('|').append(word(d.inputs)).append('|')
                .append(word(d.outputs)).append('|').append(word(status)).toString();
    }

    /** 32 hex digits, bit 0 the lowest bit of the last digit. */
    private static String word(Set<Integer> bits) {
        BigInteger w = BigInteger.ZERO;
        for (int b : bits) {
            w = w.setBit(b);
        }
        return String.format("%032X", w);
    }

    /**
     * Model 500: "NDVC=n&DEV_i=..." with polls "1|adr|analog indexes|output bits|input bits|",
     * commands "2|adr|cmd|id" and set points "3|adr|index|value"; one line per DEV_i.
     */
    private String poll500(String request) {
        StringBuilder s = new StringBuilder();
        for (String entry : request.split("&")) {
            if (entry.startsWith("DEV_")) {
                s.append(line500(entry.substring(entry.indexOf('=') + 1))).append('\n');
            }
        }
        return s.toString();
    }

    // adr|state|link|analogs...|outputs...|inputs...|alarm. State "0" is a stopped device, for
    // which the applet shows no values; link "1" means no link. Values are sent whatever the state.
    private String line500(String entry) {
        List<String> t = tokens(entry);
        if (t.size() < 2) {
            return "ERROR";
        }
        String adr = t.get(1);
        int n = find(params500, "ADRDISP-", adr);
        if (t.get(0).equals("2") || t.get(0).equals("3")) {
            return t.size() != 4 ? "0" : t.get(0).equals("2") ? command(n, t.get(2) + "|" + t.get(3))
                    : setPoint(n, t.get(2), t.get(3));
        }
        if (n < 0 || !t.get(0).equals("1")) {
            return "ERROR";
        }
        Device d = device(n);
        int analogs = tokens(params500.get("AN-VALS-" + n)).size() / 2;
        int outputs = params500.containsKey("DIG-VALS-O-" + n)
                ? tokens(params500.get("DIG-VALS-OE-" + n)).size() / 2 : 0;
        int inputs = params500.containsKey("DIG-VALS-IE-" + n)
                ? tokens(params500.get("DIG-VALS-I-" + n)).size() : 0;
        if (t.size() != 2 + analogs + outputs + inputs) {
            return "ERROR";
        }
        StringBuilder s = new StringBuilder(adr).append(d.on ? "|1" : "|0").append(d.link ? "|0" : "|1");
        int k = 2;
        try {
            for (int j = 0; j < analogs; j++) {
                s.append('|').append(d.analog.get(Integer.parseInt(t.get(k++))));
            }
            for (int j = 0; j < outputs + inputs; j++, k++) {
                Set<Integer> set = j < outputs ? d.outputs : d.inputs;
                s.append(set.contains(Integer.parseInt(t.get(k))) ? "|1" : "|0");
            }
        } catch (RuntimeException e) {
            return "ERROR";
        }
        return s.append(d.alarms.isEmpty() ? "|0" : "|1").toString();
    }

    // ---- commands, set points and alarm lists

    /** Model 3000 devcmd.cgi: CMD_n=cmd|rx|dv|adr|adr... (an answer per device), SET_n=index|value|rx|dv|uid. */
    private String command3000(String query) {
        StringBuilder s = new StringBuilder();
        for (String entry : query == null ? new String[0] : query.split("&")) {
            List<String> t = tokens(entry.substring(entry.indexOf('=') + 1));
            if (entry.startsWith("CMD_") && t.size() > 3) {
                for (String adr : t.subList(3, t.size())) {
                    s.append(command(find(params3000, "ADRDISP-", adr), String.join("|", t.subList(0, 3)))).append('\n');
                }
            } else if (entry.startsWith("SET_") && t.size() == 5) {
                s.append(setPoint(find(params3000, "UIDDISP-", t.get(4)), t.get(0), t.get(1))).append('\n');
            } else {
                s.append("0\n");
            }
        }
        return s.toString();
    }

    /** Keeps the command sent to device n: 1, or 0 for a device the controller does not hold. */
    private synchronized String command(int n, String command) {
        Device d = devices.get(n);
        System.out.println((d == null ? "refused" : "kept") + " command " + command + " for device " + n);
        if (d == null) {
            return "0";
        }
        d.commands.add(command);
        return "1";
    }

    /** Stores the value of set point index of device n: 1, or 0 for a device it does not hold. */
    private synchronized String setPoint(int n, String index, String value) {
        Device d = devices.get(n);
        System.out.println((d == null ? "refused" : "kept") + " set point " + index + "=" + value + " for device " + n);
        if (d == null) {
            return "0";
        }
        d.setPoints.put(index, value);
        return "1";
    }

    /** "...UID=uid": one "text|since" line per active alarm of the device whose UIDDISP is uid. */
    private String alarms(Map<String, String> params, String query) {
        String uid = query == null ? "" : query.substring(query.indexOf("UID=") + 4);
        return device(find(params, "UIDDISP-", uid)).alarms.stream().map(a -> a + "\n")
                .collect(Collectors.joining());
    }
}
