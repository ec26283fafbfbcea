/*
 * Stand-in for the app's HTTP/JSON server, which can't be had here. A small working replacement on
 * the JDK's HTTP server: it loads server-seed.json at start, keeps everything in memory and answers
 * the app's requests from that data. It also stands in for the SMS gateway (an outbox), the geocoder
 * and the store's app page. The app reaches it through the proxy setting (http.proxyHost and
 * http.proxyPort), so requests arrive with absolute URIs; they are routed by path, ignoring case.
 *
 * Start on its own: mvn -q test-compile exec:java -Dexec.args=8080
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static final int PAGE = 20;
    private static final String COOKIE = "ASPSESSIONID";
    private static final String[] REPORT_FIELDS = {"or_serialnumber", "or_usim", "or_pro_check1", "or_pro_check2",
            "or_pro_check3", "or_pro_check4", "or_pro_check5", "or_pro_etc", "or_car_check", "or_car_power1",
            "or_car_power2", "or_car_power3", "or_car_memo", "or_option_memory", "or_option_link",
            "or_option_subbattery", "or_option_gps", "or_workdate"};

    private final HttpServer http;
    private final List<JSONObject> engineers = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> goodsManuals = new ArrayList<>();
    private final List<JSONObject> settingManuals = new ArrayList<>();
    private final List<JSONObject> places = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> certNumbers = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, JSONObject> reports = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String storeVersion;

    public StubServer(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(read(StubServer.class.getResourceAsStream("/server-seed.json")));
        load(seed.getJSONArray("engineers"), engineers);
        load(seed.getJSONArray("orders"), orders);
        load(seed.getJSONArray("notices"), notices);
        load(seed.getJSONArray("goodsManuals"), goodsManuals);
        load(seed.getJSONArray("settingManuals"), settingManuals);
        load(seed.getJSONArray("places"), places);
        storeVersion = seed.getString("storeVersion");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + server.port()
                + " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS gateway's outbox: each message sent, as {phone, text}. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The version the store page shows; null leaves it off the page. */
    public synchronized void setStoreVersion(String version) {
        storeVersion = version;
    }

    /** One field of an order as the server holds it. */
    public synchronized String order(String orIdx, String field) throws JSONException {
        return find(orders, "or_idx", orIdx).optString(field, null);
    }

    /** The bytes of a stored picture, or null. */
    public synchronized byte[] picture(String name) {
        return pictures.get(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase();
            Map<String, String> form = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readBytes(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], form, files);
            } else {
                form.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
            }
            if (path.startsWith("/order/pic/")) {
                sendPicture(exchange, URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(11), "UTF-8"));
                return;
            }
            String html;
            synchronized (this) {
                html = page(path, form);
            }
            if (html != null) {
                send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = route(path, form, files, exchange);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String page(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/store/apps/details":
                return "<html><body><div itemprop=\"name\">BIS</div>" + (storeVersion == null ? ""
                        : "<div itemprop=\"softwareVersion\">" + storeVersion + "</div>") + "</body></html>";
            case "/manual/goods_manual.asp":
                return manualPage(find(goodsManuals, "pm_idx", form.get("pm_idx")), "pm_name", "pm_content");
            case "/manual/setting_manual.asp":
                return manualPage(find(settingManuals, "sm_idx", form.get("sm_idx")), "sm_carname", "sm_content");
            default:
                return null;
        }
    }

    private JSONObject route(String path, Map<String, String> form, Map<String, byte[]> files, HttpExchange exchange)
            throws JSONException {
        String session = session(exchange);
        if (path.equals("/member/login.asp")) {
            return login(form, exchange);
        }
        if (path.equals("/member/logout.asp")) {
            if (session == null || sessions.remove(session) == null) {
                return answer("104", "로그인이 필요합니다.");
            }
            return answer("200", "로그아웃 되었습니다.");
        }
        if (path.equals("/maps/api/geocode/json")) {
            return geocode(form.get("address"));
        }
        if (path.equals("/member/sms_certi.asp")) {
            return smsCerti(form.get("mem_hp"));
        }
        if (path.equals("/member/id_find.asp") || path.equals("/member/pw_find.asp")) {
            return recover(path.equals("/member/pw_find.asp"), form);
        }
        if (path.equals("/community/notice_list.asp")) {
            return page(sorted(notices, "nt_registdate", true), form.get("nt_page"), "200", null);
        }
        if (!form.containsKey("en_idx")) {
            return null;
        }
        String enIdx = form.get("en_idx");
        if (session == null || !enIdx.equals(sessions.get(session))) {
            return answer("104", "세션이 종료되었습니다. 다시 로그인 해주세요.");
        }
        switch (path) {
            case "/member/session_alive.asp":
                return answer("200", "");
            case "/member/pw_edit.asp":
                find(engineers, "en_idx", enIdx).put("en_pwd", form.get("en_pwd"));
                return answer("200", "수정되었습니다.");
            case "/order/order_list.asp":
                return orderList(enIdx, form.get("or_state"), null, null, form);
            case "/order/orderdone_list.asp":
                return orderList(enIdx, "완료", form.get("or_startdate"), form.get("or_enddate"), form);
            case "/order/orderdate_update.asp":
                return updateOrder(enIdx, form.get("or_idx"), "or_orddate", form.get("or_yymmdd"), "예약", "진행");
            case "/order/orderstate_update.asp":
                return updateOrder(enIdx, form.get("or_idx"), "or_state", "진행", "예약");
            case "/order/ordercancel.asp":
                return updateOrder(enIdx, form.get("or_idx"), "or_state", "취소", "예약", "진행");
            case "/order/workmemo_insert.asp":
                return updateOrder(enIdx, form.get("or_idx"), "or_workmemo", form.get("or_workmemo"), "예약", "진행");
            case "/order/ordersetup_insert.asp":
                return setup(enIdx, form, files);
            case "/order/orderdone_detail.asp":
                return doneDetail(enIdx, form.get("or_idx"));
            case "/manual/goodsmanual_list.asp":
                return page(filter(goodsManuals, form, "pm_name", "pm_maker", "pm_type"), form.get("pm_page"), "200", null);
            case "/manual/settingmanual_list.asp":
                return page(filter(settingManuals, form, "sm_carmaker", "sm_carname"), form.get("sm_page"), "200", null);
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> form, HttpExchange exchange) throws JSONException {
        JSONObject engineer = find(engineers, "en_userid", form.get("en_userid"));
        if (engineer == null || !engineer.getString("en_pwd").equals(form.get("en_pwd"))) {
            return answer("101", "아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        engineer.put("en_gcmId", form.get("en_gcmId"));
        String session = UUID.randomUUID().toString();
        sessions.put(session, engineer.getString("en_idx"));
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Domain=.example; Path=/");
        JSONObject answer = answer("200", "");
        for (String key : new String[]{"en_idx", "en_name", "en_gmIdx", "en_gmGroup", "en_gmName"}) {
            answer.put(key, engineer.getString(key));
        }
        return answer;
    }

    private JSONObject smsCerti(String phone) throws JSONException {
        JSONObject engineer = findPhone(phone);
        if (engineer == null) {
            return answer("102", "등록되지 않은 휴대폰 번호입니다.");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        certNumbers.put(digits(phone), code);
        String text = "[BIS] 인증번호는 " + code + " 입니다.";
        outbox.add(new String[]{phone, text});
        System.out.println("SMS to " + phone + ": " + text);
        return answer("200", "");
    }

    /** Find ID (password false) or find password: only with the last code sent to that phone. */
    private JSONObject recover(boolean password, Map<String, String> form) throws JSONException {
        JSONObject engineer = findPhone(form.get("en_hp"));
        String code = form.get("en_hp") == null ? null : certNumbers.get(digits(form.get("en_hp")));
        if (code == null || !code.equals(form.get("certnum"))) {
            return answer("103", "인증번호가 일치하지 않습니다.");
        }
        if (engineer == null || !engineer.getString("en_name").equals(form.get("en_name"))
                || (password && !engineer.getString("en_userid").equals(form.get("en_userid")))) {
            return answer("102", "일치하는 회원 정보가 없습니다.");
        }
        certNumbers.remove(digits(form.get("en_hp")));
        JSONObject answer = answer("200", "");
        answer.put(password ? "en_pwd" : "en_userid", engineer.getString(password ? "en_pwd" : "en_userid"));
        return answer;
    }

    private JSONObject orderList(String enIdx, String state, String start, String end, Map<String, String> form)
            throws JSONException {
        String[] states = {"예약", "진행", "완료", "취소"};
        int[] counts = new int[4];
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders) {
            if (!enIdx.equals(order.getString("en_idx"))) {
                continue;
            }
            for (int i = 0; i < 4; i++) {
                if (states[i].equals(order.getString("or_state"))) {
                    counts[i]++;
                }
            }
            String workdate = order.isNull("or_workdate") ? "" : order.getString("or_workdate");
            if (order.getString("or_state").equals(state)
                    && (start == null || start.isEmpty() || workdate.compareTo(start) >= 0)
                    && (end == null || end.isEmpty() || workdate.substring(0, Math.min(10, workdate.length())).compareTo(end) <= 0)) {
                rows.add(order);
            }
        }
        String sort = form.get("or_orderBY") == null ? "or_registdate" : form.get("or_orderBY");
        JSONObject counted = new JSONObject();
        for (int i = 0; i < 4; i++) {
            counted.put("cnt" + (i + 1), String.valueOf(counts[i]));
        }
        return page(sorted(rows, sort, sort.equals("or_registdate")), form.get("or_page"), "106", counted);
    }

    private JSONObject updateOrder(String enIdx, String orIdx, String field, String value, String... states)
            throws JSONException {
        JSONObject order = find(orders, "or_idx", orIdx);
        if (order == null || !enIdx.equals(order.getString("en_idx"))) {
            return answer("105", "담당 예약이 아닙니다.");
        }
        if (!isOneOf(order.getString("or_state"), states)) {
            return answer("107", "현재 상태에서는 처리할 수 없습니다.");
        }
        if (value == null || value.isEmpty()) {
            return answer("108", "값이 없습니다.");
        }
        order.put(field, value);
        return answer("200", "처리되었습니다.");
    }

    private JSONObject setup(String enIdx, Map<String, String> form, Map<String, byte[]> files) throws JSONException {
        String orIdx = form.get("or_idx");
        JSONObject checked = updateOrder(enIdx, orIdx, "or_state", "완료", "진행");
        if (!"200".equals(checked.getString("rtncode"))) {
            return checked;
        }
        JSONObject order = find(orders, "or_idx", orIdx);
        order.put("or_workdate", form.get("or_workdate"));
        JSONObject report = new JSONObject();
        for (String field : REPORT_FIELDS) {
            report.put(field, form.containsKey(field) ? form.get(field) : "");
        }
        for (int i = 1; i <= 6; i++) {
            String name = "";
            if (files.containsKey("pic" + i)) {
                name = orIdx + (i == 6 ? "_sign" : "_pic" + i) + ".jpg";
                pictures.put(name, files.get("pic" + i));
            }
            report.put(i == 6 ? "or_sign" : "or_pic" + i, name);
        }
        reports.put(orIdx, report);
        return answer("200", "완료 처리되었습니다.");
    }

    private JSONObject doneDetail(String enIdx, String orIdx) throws JSONException {
        JSONObject order = find(orders, "or_idx", orIdx);
        if (order == null || !enIdx.equals(order.getString("en_idx")) || !reports.containsKey(orIdx)) {
            return answer("105", "완료 보고가 없습니다.");
        }
        JSONObject answer = new JSONObject(reports.get(orIdx).toString());
        answer.put("rtncode", "200");
        answer.put("msg", "");
        return answer;
    }

    /**
     * Unlike the Geocoding API, which resolves any address, this finds only a seeded place whose
     * name, with whitespace removed, is contained in the address. When several match, the longest
     * name wins. The answer holds one result with only geometry.location, or ZERO_RESULTS.
     */
    private JSONObject geocode(String address) throws JSONException {
        JSONObject best = null;
        String plain = address == null ? "" : address.replaceAll("\\s", "");
        for (JSONObject place : places) {
            String name = place.getString("place").replaceAll("\\s", "");
            if (plain.contains(name) && (best == null || name.length() > best.getString("place").replaceAll("\\s", "").length())) {
                best = place;
            }
        }
        JSONObject answer = new JSONObject();
        JSONArray results = new JSONArray();
        if (best != null) {
            JSONObject location = new JSONObject().put("lat", best.getDouble("lat")).put("lng", best.getDouble("lng"));
            results.put(new JSONObject().put("geometry", new JSONObject().put("location", location)));
        }
        answer.put("status", best == null ? "ZERO_RESULTS" : "OK");
        answer.put("results", results);
        return answer;
    }

    private void sendPicture(HttpExchange exchange, String name) throws IOException {
        byte[] picture;
        synchronized (this) {
            picture = pictures.get(name);
            String suffix = "_(80x80).jpg";
            if (picture == null && name.endsWith(suffix) && pictures.containsKey(name.substring(0, name.length() - suffix.length()) + ".jpg")) {
                picture = thumbnail(pictures.get(name.substring(0, name.length() - suffix.length()) + ".jpg"));
            }
        }
        if (picture == null) {
            send(exchange, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/jpeg", picture);
        }
    }

    private static byte[] thumbnail(byte[] image) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(source, 0, 0, 80, 80, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    private static String manualPage(JSONObject manual, String title, String content) throws JSONException {
        if (manual == null) {
            return "<html><body>매뉴얼이 없습니다.</body></html>";
        }
        return "<html><body><h1>" + manual.getString(title) + "</h1><p>" + manual.getString(content) + "</p></body></html>";
    }

    /** One page of rows, PAGE a page; page 0 is every row. An empty page answers emptyCode. */
    private static JSONObject page(List<JSONObject> rows, String page, String emptyCode, JSONObject extra)
            throws JSONException {
        int number = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        int from = number == 0 ? 0 : (number - 1) * PAGE;
        int to = number == 0 ? rows.size() : Math.min(rows.size(), from + PAGE);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject row = new JSONObject(rows.get(i).toString());
            copy(extra, row);
            data.put(row);
        }
        JSONObject answer = answer(data.length() == 0 ? emptyCode : "200", data.length() == 0 ? "데이터가 없습니다." : "");
        if (data.length() == 0) {
            copy(extra, answer);
        }
        answer.put("data", data);
        return answer;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from != null) {
            for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        }
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, final String field, boolean newestFirst) {
        List<JSONObject> copy = new ArrayList<>(rows);
        Comparator<JSONObject> byField = Comparator.comparing(row -> row.optString(field, ""));
        Collections.sort(copy, newestFirst ? byField.reversed() : byField);
        return copy;
    }

    private static List<JSONObject> filter(List<JSONObject> rows, Map<String, String> form, String... fields)
            throws JSONException {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject row : rows) {
            boolean keep = true;
            for (String field : fields) {
                String wanted = form.get(field);
                if (wanted != null && !wanted.isEmpty() && !row.getString(field).contains(wanted)) {
                    keep = false;
                }
            }
            if (keep) {
                kept.add(row);
            }
        }
        return kept;
    }

    private JSONObject findPhone(String phone) throws JSONException {
        for (JSONObject engineer : engineers) {
            if (phone != null && digits(phone).equals(digits(engineer.getString("en_hp")))) {
                return engineer;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) throws JSONException {
        for (JSONObject row : rows) {
            if (row.getString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static boolean isOneOf(String value, String... values) {
        for (String candidate : values) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static JSONObject answer(String rtncode, String msg) throws JSONException {
        return new JSONObject().put("rtncode", rtncode).put("msg", msg);
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(COOKIE)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return values;
    }

    /** Splits a multipart/form-data body into its text fields and its files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        return at < 0 ? null : headers.substring(at + key.length() + 3, headers.indexOf('"', at + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void load(JSONArray from, List<JSONObject> to) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            to.add(from.getJSONObject(i));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }
}
