/*
 * Stand-in for the agent's betting server, used for runs and tests of the S88 MIDlet; not part of
 * the app. It answers every path of unnamed.Config over HTTPS on 127.0.0.1 (POST form-urlencoded,
 * UTF-8; a gzip reply when the request accepts gzip), keeps its state in memory, loaded from a data file
 * (stubs/server/data.txt describes the format), and computes every reply from that state and the
 * request. Run: java -cp <classes> server.BettingServer [port [dataFile]] (or -Dserver.port,
 * -Dserver.data; defaults 8088 and stubs/server/data.txt). Its certificate, self-signed for 127.0.0.1
 * and localhost, is made by the JDK's keytool into target/server.p12 (-Dserver.keystore) when missing;
 * the MIDlet's JVM trusts it with -Djavax.net.ssl.trustStore=target/server.p12
 * -Djavax.net.ssl.trustStorePassword=stand-in. Tests: start(0, file), port(), stop(),
 * reload(), call(path, body), tickets(), smsRecords(), transfers(), member(agent, pid).
 *
 * Refusals are "0;<code>" (login alone answers "0;<code> <text>", as LoginResultForm shows it raw):
 *   errorCode1  E01 wrong user name or password, or a login token (tkn) that is not the agent's
 *   errorCode2  E02 agent not approved (pending or rejected): only login answers it
 *   errorCode3  E03 member account locked (bet, transfer)
 *   errorCode4  E04 account or member not found, or deleted
 *   errorCode5  E05 insufficient credit (bet total or transfer amount above the balance)
 *   errorCode6  E06 invalid amount (not a number, zero, a bet amount outside minBets..maxBets)
 *   errorCode7  E07 invalid input (bet rows, date, currency, bet settings, member status)
 *   errorCode8  E08 ticket not found / no records (search, void list, history page, SMS history)
 *   errorCode9  E09 ticket cannot be voided (already void, or a line of it paid)
 *   errorCode10 E10 line cannot be paid (void ticket, paid line, not a payable line)
 *   errorCode11 E11 new password not accepted (empty, the same, or with & = ; | @)
 *   duplicateBetCode E99 the same bet rows for the same account and currency within 60 seconds
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import unnamed.Config;

public final class BettingServer {
    public static final String DEFAULT_DATA = "stubs/server/data.txt";
    static final String KEYSTORE = System.getProperty("server.keystore", "target/server.p12"), STOREPASS = "stand-in";
    static final String E_AUTH = Config.errorCode1, E_NOT_APPROVED = Config.errorCode2,
            E_LOCKED = Config.errorCode3, E_NO_MEMBER = Config.errorCode4, E_CREDIT = Config.errorCode5,
            E_AMOUNT = Config.errorCode6, E_INPUT = Config.errorCode7, E_NO_TICKET = Config.errorCode8,
            E_NO_VOID = Config.errorCode9, E_NO_PAY = Config.errorCode10, E_PASSWORD = Config.errorCode11,
            E_DUPLICATE = Config.duplicateBetCode;
    /** Items of one history page; sent as reply field 1, which HistoryResultScreen keeps as maxPages. */
    static final int PAGE = 5;
    static final List<String> PATHS = Arrays.asList(Config.loginPath, Config.passwordPath, Config.findPath,
            Config.indexFindPath, Config.orderDetailPath, Config.orderSummaryPath, Config.voidListPath,
            Config.voidDetailPath, Config.voidTicketPath, Config.historyPathOption9, Config.historyPathOption3,
            Config.historyPathOption6, Config.betPath, Config.payPath, Config.betListPath, Config.transferListPath,
            Config.transferPath, Config.queryPath, Config.memberListPath, Config.memberUpdatePath,
            Config.resultPath, Config.dateSyncPath, Config.smsHistoryPath, Config.smsRecordPath);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A refused request: the reply is "0;" + the code. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String code) {
            super(code, null, false, false);
        }
    }

    /** A member, or an agent's own account (code = the agent's mobile, the app's master account). */
    public static final class Member {
        public final String code;
        String name, subtitle, status, password, mobile, buyFormat, method, format, ln, box;
        double balance;

        Member(String[] f, int b, String code, String name, String subtitle, String status, String password, String mobile) {
            this.code = code; this.name = name; this.subtitle = subtitle; this.status = status;
            this.password = password; this.mobile = mobile; balance = Double.parseDouble(f[b]);
            buyFormat = f[b + 1]; method = f[b + 2]; format = f[b + 3]; ln = f[b + 4]; box = f[b + 5];
        }

        /** code|name|subtitle|status|password|mobile|balance|buyFormat|method|format|ln|box, as in the data file. */
        public String toString() {
            return String.join("|", code, name, subtitle, status, password, mobile, money(balance), buyFormat, method, format, ln, box);
        }
    }

    static final class Agent {
        final String login, status, name, mobile, email, region, branch, level, currencies, extraFlag, rows, title, maxBets, minBets;
        final String token = UUID.randomUUID().toString().replace("-", "");
        final Member self;
        final List<Member> members = new ArrayList<>();
        String password;

        Agent(String[] f) {
            login = f[1]; password = f[2]; status = f[3]; name = f[4]; mobile = f[5]; email = f[6]; region = f[7];
            branch = f[8]; level = f[9]; currencies = f[10]; extraFlag = f[11]; rows = f[12]; title = f[13];
            maxBets = f[14]; minBets = f[15];
            self = new Member(f, 16, mobile, name, title, "1", password, mobile);
        }
    }

    /** A ticket: the bet rows as sent (content) and the bet lines parsed from them. */
    public static final class Ticket {
        public final String id, agent, pid, crc, date, time, content;
        public final long millis = System.currentTimeMillis();
        public final double total;
        final String owner, header;
        final List<String> numbers = new ArrayList<>(), texts = new ArrayList<>();
        final double[] costs;
        final boolean[] paid;
        boolean voided;

        /**
         * Rows: "D<draw digits>" (draws = digit count, at least 1), "#<company digits>" (companies
         * likewise), then bets "[*|**]number#amount#amount..." ('*' also separates amounts; one
         * leading '*' = box, cost times the permutations; '**' = i-box). Amounts take the labels of
         * the account's bet format (B-S-4A-C-A); a line costs sum x permutations x draws x companies.
         */
        Ticket(String id, Agent a, Member m, String crc, String content) {
            this.id = id; agent = a.login; pid = m.code; this.crc = crc; this.content = content;
            owner = m.code + " " + m.name; date = LocalDate.now().toString(); time = now();
            String[] labels = m.format.split("-");
            int draws = 1, companies = 1;
            StringBuilder head = new StringBuilder();
            List<Double> base = new ArrayList<>();
            for (String r : content.split("\n")) {
                String row = r.trim();
                if (row.isEmpty()) continue;
                if (row.startsWith("D") || row.startsWith("#")) {
                    int n = Math.max(1, digits(row).length());
                    if (row.startsWith("D")) draws = n; else companies = n;
                    head.append(row).append(' ');
                    continue;
                }
                int box = row.startsWith("**") ? 2 : row.startsWith("*") ? 1 : 0;
                String[] p = row.substring(box).split("[#*]", -1);
                if (!p[0].matches("\\d{3,4}") || p.length < 2) throw new Refused(E_INPUT);
                StringBuilder text = new StringBuilder(row.substring(0, box)).append(p[0]);
                double sum = 0;
                for (int i = 1; i < p.length; i++) {
                    if (!p[i].matches("\\d{0,6}")) throw new Refused(E_INPUT);
                    double v = p[i].isEmpty() ? 0 : Double.parseDouble(p[i]);
                    if (v == 0) continue;
                    if (v < Double.parseDouble(a.minBets) || v > Double.parseDouble(a.maxBets)) throw new Refused(E_AMOUNT);
                    text.append(' ').append(i <= labels.length ? labels[i - 1] : "X").append((long) v);
                    sum += v;
                }
                if (sum == 0) throw new Refused(E_AMOUNT);
                int perms = box == 1 ? permutations(p[0]) : 1;
                if (perms > 1) text.append(" box").append(perms);
                numbers.add(p[0]);
                texts.add(text.toString());
                base.add(sum * perms);
            }
            if (numbers.isEmpty()) throw new Refused(E_INPUT);
            header = head.toString().trim();
            costs = new double[base.size()];
            paid = new boolean[costs.length];
            double t = 0;
            for (int i = 0; i < costs.length; i++) t += costs[i] = base.get(i) * draws * companies;
            total = t;
        }

        /** "0" open (can be voided), "1" void, "2" a line of it paid. */
        public String status() {
            for (boolean p : paid) if (p && !voided) return "2";
            return voided ? "1" : "0";
        }

        public boolean isPaid(int line) {
            return paid[line];
        }

        public int lineCount() {
            return costs.length;
        }

        /** The receipt; with vr each bet line ends "^0<line>" (payable) or "^1<line>" (paid or void). */
        public String text(boolean vr) {
            StringBuilder b = new StringBuilder("Ticket ").append(id).append('\n').append(time).append('\n')
                    .append(owner).append(" (").append(crc).append(")\n");
            if (!header.isEmpty()) b.append(header).append('\n');
            for (int i = 0; i < costs.length; i++) {
                b.append(texts.get(i)).append(" = ").append(money(costs[i])).append(paid[i] ? " PAID" : "");
                if (vr) b.append('^').append(paid[i] || voided ? '1' : '0').append(i + 1);
                b.append('\n');
            }
            b.append("Total ").append(crc).append(' ').append(money(total));
            return voided ? b.append("\nVOID V").append(id).toString() : b.toString();
        }

        String summary() {
            return id + " " + pid + " " + crc + " " + money(total) + (voided ? " VOID" : "");
        }
    }

    public static final class SmsRecord {
        public final String id, agent, number, orderId, pid, time = now();

        SmsRecord(String id, String agent, String number, String orderId, String pid) {
            this.id = id; this.agent = agent; this.number = number; this.orderId = orderId; this.pid = pid;
        }
    }

    public static final class Transfer {
        public final String agent, pid, crc, time = now();
        public final double amount, balance;

        Transfer(String agent, String pid, String crc, double amount, double balance) {
            this.agent = agent; this.pid = pid; this.crc = crc; this.amount = amount; this.balance = balance;
        }
    }

    private final String dataFile;
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<SmsRecord> sms = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private int nextId;
    private HttpServer http;

    public BettingServer(String dataFile) throws IOException {
        this.dataFile = dataFile;
        reload();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8088"));
        String data = args.length > 1 ? args[1] : System.getProperty("server.data", DEFAULT_DATA);
        BettingServer s = start(port, data);
        System.out.println("S88 stand-in server on 127.0.0.1:" + s.port() + ", data " + data);
    }

    /** Loads dataFile and serves it over HTTPS on 127.0.0.1:port (0 = a free port, see port()). */
    public static BettingServer start(int port, String dataFile) throws IOException {
        BettingServer s = new BettingServer(dataFile);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.http = https;
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    /** The key and certificate of KEYSTORE, made first when it is missing. */
    static synchronized SSLContext tls() throws IOException {
        File file = new File(KEYSTORE);
        try {
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                        "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", KEYSTORE,
                        "-storepass", STOREPASS).inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool could not make " + KEYSTORE);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, STOREPASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STOREPASS.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops everything recorded and reads the data file again. */
    public synchronized void reload() throws IOException {
        agents.clear(); tickets.clear(); sms.clear(); transfers.clear();
        nextId = 100001;
        Agent a = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("agent")) agents.put(f[1], a = new Agent(f));
            else if (f[0].equals("member") && a != null) a.members.add(new Member(f, 7, f[1], f[2], f[3], f[4], f[5], f[6]));
        }
    }

    /** Answers one request in-process, as over HTTP: path from Config, body "a=1&b=2" (form-urlencoded). */
    public String call(String path, String body) {
        Map<String, String> q = new LinkedHashMap<>();
        parse(body, q);
        return answer(path, q);
    }

    public synchronized List<Ticket> tickets() {
        return Collections.unmodifiableList(new ArrayList<>(tickets));
    }

    public synchronized List<SmsRecord> smsRecords() {
        return Collections.unmodifiableList(new ArrayList<>(sms));
    }

    public synchronized List<Transfer> transfers() {
        return Collections.unmodifiableList(new ArrayList<>(transfers));
    }

    /** The account's data line (Member.toString, balance and settings as now); pid = member code or agent mobile; null if none. */
    public synchronized String member(String agent, String pid) {
        Agent a = agents.get(agent);
        try {
            return a == null ? null : account(a, pid, false).toString();
        } catch (Refused r) {
            return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "text/plain; charset=UTF-8", reply;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            Map<String, String> q = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            parse(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), q);
            if (path.equals(Config.urlSuffix)) {
                reply = page();
                type = "text/html; charset=UTF-8";
            } else if (PATHS.contains(path)) {
                reply = answer(path, q);
            } else {
                reply = "not found";
                status = 404;
            }
            System.out.println("[server] " + path + " " + q + " -> " + reply.replace("\n", "\\n"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = "error " + e;
            status = 500;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(z)) {
                g.write(out);
            }
            out = z.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** Adds the pairs of a form-urlencoded string; the first of a repeated name wins. */
    static void parse(String s, Map<String, String> q) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** '+' is a space, %XX a byte (a '%' without two hex digits stays); the bytes are UTF-8. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.write(c == '+' ? ' ' : c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    synchronized String answer(String path, Map<String, String> q) {
        try {
            if (path.equals(Config.loginPath)) return login(q);
            Agent a = auth(q);
            switch (path) {
                case Config.passwordPath: return password(a, q);
                case Config.findPath:
                case Config.indexFindPath:
                    return q.containsKey("crc") || q.containsKey("bd") || q.containsKey("dd") ? find(a, q) : help(a);
                case Config.orderDetailPath: {
                    Ticket t = ticket(a, q.get("orderId"));
                    return String.join(";", "1", t.id, t.text(false), t.content, t.status(), t.crc);
                }
                case Config.orderSummaryPath: {
                    Ticket t = ticket(a, q.get("orderId"));
                    return "1;" + t.summary() + "\n" + t.time + "\n" + String.join(" ", t.numbers);
                }
                case Config.voidListPath: return voidList(a, q);
                case Config.voidDetailPath: {
                    Ticket t = ticket(a, q.get("bd"));
                    return "1;" + t.id + ";" + t.text(false);
                }
                case Config.voidTicketPath: return voidTicket(a, q);
                case Config.historyPathOption9:
                case Config.historyPathOption3:
                case Config.historyPathOption6: return history(a, q, path);
                case Config.betPath: return q.containsKey("ct") ? bet(a, q) : betSettings(a, q);
                case Config.payPath: return pay(a, q);
                case Config.betListPath: return betList(a);
                case Config.transferListPath: return transferList(a);
                case Config.transferPath: return q.containsKey("amt") ? transfer(a, q) : statement(a, q);
                case Config.queryPath: return q.containsKey("sd") ? report(a, q) : memberInfo(a, q);
                case Config.memberListPath: return memberList(a);
                case Config.memberUpdatePath: return memberUpdate(a, q);
                case Config.resultPath: return results(a, q);
                case Config.dateSyncPath: return dateSync(a, q);
                case Config.smsHistoryPath: return q.containsKey("idx") ? history(a, q, path) : smsHistory(a, q);
                case Config.smsRecordPath: return smsRecord(a, q);
                default: return null;
            }
        } catch (Refused r) {
            return "0;" + r.getMessage();
        }
    }

    // ---- helpers

    static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    static String digits(String s) {
        return nz(s).replaceAll("\\D", "");
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String date(String s) {
        if (!nz(s).matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refused(E_INPUT);
        return s.trim();
    }

    static int permutations(String n) {
        int r = 1, len = n.length();
        for (int i = 2; i <= len; i++) r *= i;
        for (char c = '0'; c <= '9'; c++) {
            int k = n.length() - n.replace(String.valueOf(c), "").length();
            for (int i = 2; i <= k; i++) r /= i;
        }
        return r;
    }

    static String statusName(String s) {
        return "1".equals(s) ? "active" : "0".equals(s) ? "locked" : "deleted";
    }

    private Agent auth(Map<String, String> q) {
        Agent a = agents.get(nz(q.get("u")));
        if (a == null || !a.password.equals(q.get("p")) || q.containsKey("tkn") && !a.token.equals(q.get("tkn")))
            throw new Refused(E_AUTH);
        if (!"0".equals(a.status)) throw new Refused(E_NOT_APPROVED);
        return a;
    }

    /** The agent's own account for an empty pid, its mobile or login; else the member (active: not locked or deleted). */
    private Member account(Agent a, String pid, boolean active) {
        String id = nz(pid);
        if (id.isEmpty() || id.equals(a.mobile) || id.equals(a.login)) return a.self;
        for (Member m : a.members) {
            if (!m.code.equalsIgnoreCase(id)) continue;
            if (active && "-1".equals(m.status)) throw new Refused(E_NO_MEMBER);
            if (active && "0".equals(m.status)) throw new Refused(E_LOCKED);
            return m;
        }
        throw new Refused(E_NO_MEMBER);
    }

    /** The number a receipt is texted to: the member's mobile, none for the agent's own account. */
    private String mobile(Agent a, String pid) {
        Member m = account(a, pid, false);
        return m == a.self ? "" : m.mobile;
    }

    private Ticket ticket(Agent a, String id) {
        for (Ticket t : tickets) if (t.agent.equals(a.login) && t.id.equals(nz(id))) return t;
        throw new Refused(E_NO_TICKET);
    }

    /** Tickets of the agent (of pid unless it is the agent's own account) by bd or dd (to dt if a date), crc, pn (number), no (id). */
    private List<Ticket> select(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), false);
        String from = nz(q.containsKey("bd") ? q.get("bd") : q.get("dd")), dt = nz(q.get("dt"));
        String to = dt.matches("\\d{4}-\\d{2}-\\d{2}") ? dt : from, crc = nz(q.get("crc")), pn = nz(q.get("pn")), no = nz(q.get("no"));
        List<Ticket> r = new ArrayList<>();
        for (Ticket t : tickets)
            if (t.agent.equals(a.login) && (m == a.self || t.pid.equals(m.code))
                    && (from.isEmpty() || t.date.compareTo(from) >= 0 && t.date.compareTo(to) <= 0)
                    && (crc.isEmpty() || t.crc.equalsIgnoreCase(crc))
                    && (pn.isEmpty() || t.numbers.stream().anyMatch(n -> n.contains(pn)))
                    && (no.isEmpty() || t.id.contains(no))) r.add(t);
        return r;
    }

    // ---- replies

    private String login(Map<String, String> q) {
        Agent a = agents.get(nz(q.get("u")));
        if (a == null || !a.password.equals(q.get("p"))) return "0;" + E_AUTH + " Wrong user name or password";
        List<String> subs = new ArrayList<>();
        for (Member m : a.members)
            if (!"-1".equals(m.status)) subs.add(m.code + " - " + m.subtitle + " (" + m.name + ") - " + m.format);
        return String.join(";", "1", a.login, a.token, a.name, a.mobile, a.email, String.join(",", subs),
                LocalDate.now().toString(), a.region, a.branch, a.level, a.status, a.currencies, a.extraFlag,
                a.rows, a.title, a.maxBets, a.minBets);
    }

    private String password(Agent a, Map<String, String> q) {
        String npw = nz(q.get("npw"));
        if (npw.isEmpty() || npw.equals(a.password) || npw.matches(".*[&=;|@].*")) throw new Refused(E_PASSWORD);
        a.password = a.self.password = npw;
        return "1;Password of " + a.login + " changed";
    }

    private String help(Agent a) {
        long today = tickets.stream().filter(t -> t.agent.equals(a.login) && t.date.equals(LocalDate.now().toString())).count();
        return "1;" + a.login + ";S88 betting server\nAgent " + a.login + " " + a.name + " (" + a.level + ")\n"
                + a.region + " " + a.branch + "\nCurrencies " + a.currencies + "\nBalance " + money(a.self.balance)
                + "\nMembers " + a.members.size() + "\nTickets today " + today + "\nServer time " + now();
    }

    /** "1;items;summaries": ResultBrowser reads items (field 1), or summaries (field 2) when it wants them. */
    private String find(Agent a, Map<String, String> q) {
        List<Ticket> found = select(a, q);
        if (found.isEmpty()) throw new Refused(E_NO_TICKET);
        boolean vr = "1".equals(q.get("vr"));
        List<String> items = new ArrayList<>(), sums = new ArrayList<>();
        for (Ticket t : found) {
            items.add(String.join("|", t.id, t.text(vr), t.content, t.status(), t.crc, t.pid));
            sums.add(t.id + "*" + t.summary());
        }
        return "1;" + String.join("@", items) + ";" + String.join("@", sums);
    }

    private String voidList(Agent a, Map<String, String> q) {
        List<String> items = new ArrayList<>();
        for (Ticket t : select(a, q))
            if ("0".equals(t.status())) items.add(String.join("|", t.id, t.text(false), t.crc, t.status(), t.pid, t.time));
        if (items.isEmpty()) throw new Refused(E_NO_TICKET);
        return "1;" + String.join("@", items);
    }

    private String voidTicket(Agent a, Map<String, String> q) {
        Ticket t = ticket(a, q.get("oi"));
        if (!"0".equals(t.status())) throw new Refused(E_NO_VOID);
        t.voided = true;
        Member m = account(a, t.pid, false);
        m.balance += t.total;
        return "1;V" + t.id + ";" + t.text(false) + "\nRefund " + t.crc + " " + money(t.total) + "\nBalance " + money(m.balance);
    }

    /** history9: all tickets, history3: void ones, history6: paid ones, smsHistory: the SMS records of sms. */
    private String history(Agent a, Map<String, String> q, String path) {
        String idx = nz(q.get("idx"));
        int page = idx.matches("\\d{1,5}") ? Integer.parseInt(idx) : 1;
        List<String> items = new ArrayList<>();
        if (path.equals(Config.smsHistoryPath)) {
            for (SmsRecord s : smsFor(a, q.get("sms"))) {
                Ticket t = tickets.stream().filter(x -> x.agent.equals(a.login) && x.id.equals(s.orderId)).findFirst().orElse(null);
                items.add(t == null ? String.join("|", s.orderId, s.pid, "", "1", s.number, "", "SMS " + s.time + " to " + s.number)
                        : String.join("|", t.id, t.pid, t.crc, t.status(), s.number, t.content, "SMS " + s.time + "\n" + t.text(false)));
            }
        } else {
            for (Ticket t : select(a, q))
                if (path.equals(Config.historyPathOption9) || (path.equals(Config.historyPathOption3) ? t.voided : "2".equals(t.status())))
                    items.add(String.join("|", t.id, t.pid, t.crc, t.status(), mobile(a, t.pid), t.content, t.text(false)));
        }
        int from = (page - 1) * PAGE;
        if (page < 1 || from >= items.size()) throw new Refused(E_NO_TICKET);
        List<String> shown = items.subList(from, Math.min(items.size(), from + PAGE));
        return "1;" + PAGE + ";" + shown.size() + ";" + String.join("@", shown);
    }

    private String bet(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), true);
        String crc = nz(q.get("crc")).toUpperCase(Locale.ROOT), ct = nz(q.get("ct")).replace("\r", "");
        if (crc.isEmpty()) crc = a.currencies.split(",")[0].trim();
        if (!Arrays.asList(a.currencies.toUpperCase(Locale.ROOT).split("\\s*,\\s*")).contains(crc) || ct.matches("(?s).*[;|@^,].*"))
            throw new Refused(E_INPUT);
        long now = System.currentTimeMillis();
        for (Ticket t : tickets)
            if (t.agent.equals(a.login) && t.pid.equals(m.code) && t.crc.equals(crc) && t.content.equals(ct) && now - t.millis < 60000)
                throw new Refused(E_DUPLICATE);
        Ticket t = new Ticket(String.valueOf(nextId), a, m, crc, ct);
        if (t.total > m.balance) throw new Refused(E_CREDIT);
        nextId++;
        m.balance -= t.total;
        tickets.add(t);
        return String.join(";", "1", t.id, t.text("1".equals(q.get("vr"))), mobile(a, m.code), "Balance " + crc + " " + money(m.balance));
    }

    /** Pays line n of ticket oi for vrp "0<n>" (the value of a payable receipt line); answers as a bet. */
    private String pay(Agent a, Map<String, String> q) {
        Ticket t = ticket(a, q.get("oi"));
        String v = nz(q.get("vrp"));
        int line = v.matches("0\\d{1,4}") ? Integer.parseInt(v.substring(1)) - 1 : -1;
        if (t.voided || line < 0 || line >= t.paid.length || t.paid[line]) throw new Refused(E_NO_PAY);
        t.paid[line] = true;
        return String.join(";", "1", t.id, t.text(true));
    }

    private String betSettings(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), false);
        String method = nz(q.get("betMethod")), format = nz(q.get("betFormat")), box = nz(q.get("boxFormat"));
        String buy = nz(q.get("buyFormat")), ln = nz(q.get("ln"));
        if (!method.matches("[*/]") || !box.matches("\\*\\*?") || !format.matches("[A-Z0-9]+(-[A-Z0-9]+)*")
                || !buy.matches("\\w*") || !ln.matches("\\w*")) throw new Refused(E_INPUT);
        m.method = method; m.format = format; m.box = box;
        if (!buy.isEmpty()) m.buyFormat = buy;
        if (!ln.isEmpty()) m.ln = ln;
        return "1;Bet settings of " + m.code + " " + m.name + " saved: " + method + " " + format + " " + box;
    }

    private String betList(Agent a) {
        List<String> r = new ArrayList<>();
        List<Member> all = new ArrayList<>(a.members);
        all.add(0, a.self);
        for (Member m : all)
            if (!"-1".equals(m.status)) r.add(String.join(",", m.code, m == a.self ? a.login : m.code, m.buyFormat, m.method, m.format, m.ln, m.box));
        return "1;" + String.join("@", r);
    }

    private String transferList(Agent a) {
        List<String> r = new ArrayList<>();
        for (Member m : a.members) if (!"-1".equals(m.status)) r.add(m.code + "*" + m.name + "*Balance " + money(m.balance));
        return "1;" + r.size() + ";" + String.join("@", r);
    }

    private String memberList(Agent a) {
        List<String> r = new ArrayList<>();
        for (Member m : a.members) r.add(String.join("*", m.code, m.name, m.subtitle, m.status));
        return "1;" + r.size() + ";" + String.join("@", r);
    }

    /** amt > 0 moves credit from the agent to member pid, amt < 0 back. */
    private String transfer(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), true);
        String amt = nz(q.get("amt"));
        if (m == a.self) throw new Refused(E_NO_MEMBER);
        if (!amt.matches("-?\\d{1,9}(\\.\\d{1,2})?") || Double.parseDouble(amt) == 0) throw new Refused(E_AMOUNT);
        double v = Double.parseDouble(amt);
        if ((v > 0 ? a.self : m).balance < Math.abs(v)) throw new Refused(E_CREDIT);
        a.self.balance -= v;
        m.balance += v;
        String crc = a.currencies.split(",")[0].trim();
        transfers.add(new Transfer(a.login, m.code, crc, v, m.balance));
        return "1;" + (v > 0 ? "Deposit " : "Withdrawal ") + crc + " " + money(Math.abs(v)) + " " + m.code + " " + m.name
                + "\nBalance " + money(m.balance) + "\nAgent balance " + money(a.self.balance);
    }

    /** The transfers of pid (all members for the agent's own account) on dd, in crc. */
    private String statement(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), false);
        String day = nz(q.get("dd")), crc = nz(q.get("crc"));
        StringBuilder b = new StringBuilder("Statement ").append(m.code).append(' ').append(m.name).append('\n').append(day).append(' ').append(crc);
        int n = 0;
        for (Transfer t : transfers)
            if (t.agent.equals(a.login) && (m == a.self || t.pid.equals(m.code)) && t.time.startsWith(day)
                    && (crc.isEmpty() || t.crc.equalsIgnoreCase(crc))) {
                b.append('\n').append(t.time.substring(11)).append(' ').append(t.pid).append(t.amount > 0 ? " +" : " ").append(money(t.amount));
                n++;
            }
        return "1;" + m.code + ";" + b.append(n == 0 ? "\nNo transfers" : "").append("\nBalance ").append(money(m.balance));
    }

    private String memberInfo(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), false);
        long n = tickets.stream().filter(t -> t.agent.equals(a.login) && t.pid.equals(m.code) && !t.voided).count();
        return "1;" + m.code + ";" + m.code + " " + m.name + "\n" + m.subtitle + "\nStatus " + statusName(m.status)
                + "\nBalance " + money(m.balance) + "\nMobile " + m.mobile + "\nBet " + m.method + " " + m.format + " " + m.box
                + "\nTickets " + n;
    }

    /** Totals of the agent's tickets bought from sd to ed in crc (all currencies if empty). */
    private String report(Agent a, Map<String, String> q) {
        String sd = date(q.get("sd")), ed = date(q.get("ed")), crc = nz(q.get("crc"));
        if (sd.compareTo(ed) > 0) throw new Refused(E_INPUT);
        int n = 0, voids = 0;
        double sales = 0;
        Map<String, double[]> per = new TreeMap<>();
        for (Ticket t : tickets) {
            if (!t.agent.equals(a.login) || t.date.compareTo(sd) < 0 || t.date.compareTo(ed) > 0 || !crc.isEmpty() && !t.crc.equalsIgnoreCase(crc)) continue;
            n++;
            if (t.voided) { voids++; continue; }
            sales += t.total;
            double[] d = per.computeIfAbsent(t.pid, k -> new double[2]);
            d[0]++;
            d[1] += t.total;
        }
        StringBuilder b = new StringBuilder("Report ").append(sd).append(" to ").append(ed).append(' ').append(crc.isEmpty() ? "all" : crc)
                .append("\nTickets ").append(n).append(", void ").append(voids).append("\nSales ").append(money(sales));
        per.forEach((pid, d) -> b.append('\n').append(pid).append(' ').append((int) d[0]).append(" tickets ").append(money(d[1])));
        return "1;" + b;
    }

    private String memberUpdate(Agent a, Map<String, String> q) {
        Member m = account(a, q.get("pid"), false);
        String ns = nz(q.get("ns")), npw = nz(q.get("npw"));
        if (m == a.self) throw new Refused(E_NO_MEMBER);
        if (!ns.matches("1|0|-1") || npw.matches(".*[&=;|@*,^].*")) throw new Refused(E_INPUT);
        m.status = ns;
        if (!npw.isEmpty()) m.password = npw;
        return "1;Member " + m.code + " " + m.name + ": " + statusName(ns) + (npw.isEmpty() ? "" : ", password changed");
    }

    /** Draw results of dd (made up from the date, the same every time), the numbers of dt checked, the agent's winning lines. */
    private String results(Agent a, Map<String, String> q) {
        String day = date(q.get("dd")), crc = nz(q.get("crc")), nums = digits(q.get("dt"));
        Random r = new Random(day.hashCode());
        List<String> prizes = new ArrayList<>();
        for (int i = 0; i < 6; i++) prizes.add(String.format("%04d", r.nextInt(10000)));
        StringBuilder b = new StringBuilder("Results ").append(day).append("\n1st ").append(prizes.get(0)).append("\n2nd ")
                .append(prizes.get(1)).append("\n3rd ").append(prizes.get(2)).append("\nSpecial ").append(String.join(" ", prizes.subList(3, 6)));
        for (int i = 0; i < nums.length(); i += 4) {
            String n = nums.substring(i, Math.min(nums.length(), i + 4));
            int p = 0;
            while (p < prizes.size() && !prizes.get(p).endsWith(n)) p++;
            b.append('\n').append(n).append(p < 3 ? ": prize " + (p + 1) : p < 6 ? ": special" : ": no prize");
        }
        long wins = tickets.stream().filter(t -> t.agent.equals(a.login) && t.date.equals(day) && !t.voided
                && (crc.isEmpty() || t.crc.equalsIgnoreCase(crc))).flatMap(t -> t.numbers.stream()).filter(prizes::contains).count();
        return "1;" + day + ";" + b.append("\nWinning lines ").append(wins);
    }

    /** Server time, the agent's sales on dd and the bets on number dt. */
    private String dateSync(Agent a, Map<String, String> q) {
        String day = date(q.get("dd")), no = digits(q.get("dt"));
        int n = 0, hits = 0;
        double sum = 0, hitSum = 0;
        for (Ticket t : tickets) {
            if (!t.agent.equals(a.login) || !t.date.equals(day) || t.voided) continue;
            n++;
            sum += t.total;
            for (int i = 0; i < t.numbers.size(); i++)
                if (t.numbers.get(i).equals(no)) { hits++; hitSum += t.costs[i]; }
        }
        return "1;" + day + ";Server time " + now() + "\nDate " + day + "\nTickets " + n + ", sales " + money(sum)
                + (no.isEmpty() ? "" : "\nNumber " + no + ": " + hits + " bets, " + money(hitSum));
    }

    private List<SmsRecord> smsFor(Agent a, String number) {
        String no = digits(number);
        if (no.isEmpty()) throw new Refused(E_INPUT);
        List<SmsRecord> r = new ArrayList<>();
        for (SmsRecord s : sms) if (s.agent.equals(a.login) && digits(s.number).equals(no)) r.add(s);
        return r;
    }

    private String smsHistory(Agent a, Map<String, String> q) {
        List<SmsRecord> r = smsFor(a, q.get("sms"));
        if (r.isEmpty()) throw new Refused(E_NO_TICKET);
        StringBuilder b = new StringBuilder("SMS to ").append(nz(q.get("sms")));
        for (SmsRecord s : r) b.append('\n').append(s.time).append(" ticket ").append(s.orderId).append(s.pid.isEmpty() ? "" : " (" + s.pid + ")");
        return "1;" + digits(q.get("sms")) + ";" + b;
    }

    /** so: the number texted ('+' arrives as a space: only its digits count), oi: the ticket. */
    private String smsRecord(Agent a, Map<String, String> q) {
        String no = nz(q.get("so")), oi = nz(q.get("oi"));
        if (digits(no).isEmpty() || (no + oi).matches(".*[;|@].*")) throw new Refused(E_INPUT);
        SmsRecord s = new SmsRecord(String.valueOf(sms.size() + 1), a.login, no, oi, nz(q.get("pid")));
        sms.add(s);
        return "1;" + s.id + ";SMS to " + no + " for ticket " + oi + " recorded";
    }

    synchronized String page() {
        StringBuilder b = new StringBuilder("<html><head><title>S88</title></head><body><h1>S88 betting server</h1><p>Stand-in, ")
                .append(now()).append("</p><ul>");
        for (Agent a : agents.values())
            b.append("<li>").append(a.name).append(" (").append(a.level).append(", ").append(a.currencies).append("): ")
                    .append(tickets.stream().filter(t -> t.agent.equals(a.login)).count()).append(" tickets</li>");
        return b.append("</ul></body></html>").toString();
    }
}
