/*
 * Stand-in for the app's backend, the HTTPS API servers the app talks to (login and captcha,
 * organization and permissions, home config and dashboard figures, notices, print settings,
 * upgrade check, push binding, file upload and download), which can't be had here.
 *
 * It listens on 127.0.0.1 at the given port and serves the paths the app sends, with their /api/
 * prefix. Its data is backend.json beside it: an order's daysAgo counts back from today, so the
 * dashboard always has current figures. Uploaded files are stored in, and downloads served from,
 * the files folder beside it. The app reaches it when the stored "domain" setting names it.
 *
 * In-process: BackendServer.start(port) (0 picks a free port), getBaseUrl(), stop(); tests read
 * the SMS code a phone got and the captcha picture's code with getSmsCode(phone), getCaptchaCode(),
 * its data with getData() and the push bindings with getPushBindings().
 * As a program: main with the port as its argument (default 8080).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    private static final String SIGNATURE_PREFIX = "/api/file-resource/resources/signature/";
    // 3x5 pixel digits 0-9 for the captcha image, one bit a pixel, rows top to bottom
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292, 0x7BEF, 0x7BCF};

    private static BackendServer sServer;

    private final HttpServer mHttpServer;
    private final String mOrigin;
    private final JsonNode mData;
    private final File mFilesDir;
    private final byte[] mSecret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Random mRandom = new Random();
    // token -> account
    private final Map<String, JsonNode> mTokens = new HashMap<>();
    // user name -> wrong passwords since the last login
    private final Map<String, Integer> mFailures = new HashMap<>();
    // phone -> SMS code
    private final Map<String, String> mSmsCodes = new HashMap<>();
    // captcha key -> code
    private final Map<String, String> mCaptchas = new HashMap<>();
    // the code the last captcha picture shows
    private volatile String mLastCaptchaCode;
    // push client id -> binding
    private final Map<String, Map<String, List<String>>> mPushBindings = new HashMap<>();

    private BackendServer(int port) throws Exception {
        mData = MAPPER.readTree(BackendServer.class.getResourceAsStream("backend.json"));
        mFilesDir = new File(BackendServer.class.getResource("files").toURI());
        // No executor: requests are handled one at a time, so the state needs no locking.
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttpServer.createContext("/", this);
        mHttpServer.start();
        mOrigin = "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    public static synchronized void start(int port) throws Exception {
        if (sServer == null) {
            sServer = new BackendServer(port);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.mHttpServer.stop(0);
            sServer = null;
        }
    }

    /**
     * e.g. "http://127.0.0.1:8080/", or null when it is not running.
     */
    public static synchronized String getBaseUrl() {
        return sServer == null ? null : sServer.mOrigin + "/";
    }

    /**
     * The code last sent to the phone, as its inbox shows it (for tests), or null.
     */
    public static synchronized String getSmsCode(String phone) {
        return sServer == null ? null : sServer.mSmsCodes.get(phone);
    }

    /**
     * The code the last captcha picture shows, as a user reads it (for tests), or null.
     */
    public static synchronized String getCaptchaCode() {
        return sServer == null ? null : sServer.mLastCaptchaCode;
    }

    /**
     * The data it serves, for a test that changes what it serves, or null.
     */
    public static synchronized ObjectNode getData() {
        return sServer == null ? null : (ObjectNode) sServer.mData;
    }

    /**
     * The devices bound for push, by client id (for tests), or null.
     */
    public static synchronized Map<String, Map<String, List<String>>> getPushBindings() {
        return sServer == null ? null : sServer.mPushBindings;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + getBaseUrl() + " (store " + getBaseUrl() + "api/ as the app's \"domain\" setting)");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            send(exchange, 400, 400, "请求参数错误：" + e, null);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = form(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) {
            download(exchange, path.substring("/files/".length()));
            return;
        }
        if ("POST".equals(method) && "/".equals(path)) {
            upload(exchange);
            return;
        }
        switch (path) {
            case "/api/organization-aggregation/account/login":
                login(exchange);
                return;
            case "/api/authservice/sms-verifyCodes":
                smsCode(exchange, first(query, "mobileOrEmail"));
                return;
            case "/api/authservice/img-verifyCodes/requirement":
                ok(exchange, failures(first(query, "userName")));
                return;
            case "/api/authservice/img-verifyCodes":
                captcha(exchange);
                return;
            case "/public/upgrade-version":
                ObjectNode version = mData.get("latestVersion").deepCopy();
                version.put("isAllowUpdate", version.get("versionCode").asInt() > Integer.parseInt(first(query, "versionCode")));
                version.put("fileSize", new File(mFilesDir, version.get("apkUrl").asText().substring("/files/".length())).length());
                version.put("apkUrl", mOrigin + version.get("apkUrl").asText());
                ok(exchange, version);
                return;
            default:
                break;
        }
        JsonNode account = mTokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            send(exchange, 401, 401, "登录已失效，请重新登录", null);
            return;
        }
        if (path.startsWith(SIGNATURE_PREFIX)) {
            ok(exchange, signature(path.substring(SIGNATURE_PREFIX.length()), first(query, "fileName")));
            return;
        }
        switch (path) {
            case "/api/organization-aggregation/employees/organization":
                ok(exchange, organization(account));
                return;
            case "/api/organization-aggregation/settings":
                ok(exchange, mData.get("settings"));
                return;
            case "/api/organization-aggregation/roles/permissions/batch":
                ok(exchange, permissions(query.get("ids")));
                return;
            case "/api/app-config/home":
                ok(exchange, mData.get("config"));
                return;
            case "/api/organization-aggregation/print-settings":
                ok(exchange, MAPPER.createObjectNode().put("value", mData.get("printSettings").toString()));
                return;
            case "/api/notice/list":
                ok(exchange, MAPPER.createObjectNode().set("items", mData.get("notices")));
                return;
            case "/api/message/unread-count":
                int unread = 0;
                for (JsonNode notice : mData.get("notices")) {
                    unread += notice.get("read").asBoolean() ? 0 : 1;
                }
                ok(exchange, MAPPER.createObjectNode().put("unReadCount", unread));
                return;
            case "/api/stat/performance":
                ok(exchange, performance());
                return;
            case "/api/todo/count":
                ok(exchange, todo(query.get("statuses")));
                return;
            case "/api/report/line":
            case "/api/report/revenue":
                ok(exchange, line(MAPPER.readTree(exchange.getRequestBody())));
                return;
            case "/api/report/grid":
                ok(exchange, grid(MAPPER.readTree(exchange.getRequestBody())));
                return;
            case "/api/report/pie":
                ok(exchange, pie(MAPPER.readTree(exchange.getRequestBody())));
                return;
            case "/api/report/list":
                ok(exchange, goodsRanking(MAPPER.readTree(exchange.getRequestBody())));
                return;
            case "/push/devices":
                if ("POST".equals(method)) {
                    Map<String, List<String>> binding = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    binding.put("userName", Collections.singletonList(account.get("userName").asText()));
                    mPushBindings.put(first(binding, "clientId"), binding);
                } else {
                    mPushBindings.remove(first(query, "clientId"));
                }
                ok(exchange, mPushBindings.size());
                return;
            default:
                send(exchange, 404, 404, "未找到", null);
        }
    }

    // ------------------------------------------ login ------------------------------------------

    private void login(HttpExchange exchange) throws IOException {
        JsonNode body = MAPPER.readTree(exchange.getRequestBody());
        String userName = body.path("userName").asText();
        JsonNode account;
        int loginType = body.path("loginType").asInt();
        if (loginType == 2) {
            // userName is the phone, activeCode the SMS code sent to it
            account = account("phone", userName);
            String code = mSmsCodes.get(userName);
            if (account == null || code == null || !code.equals(body.path("activeCode").asText())) {
                send(exchange, 400, 1002, "短信验证码错误", null);
                return;
            }
            mSmsCodes.remove(userName);
        } else if (loginType == 1) {
            int failures = failures(userName);
            if (failures >= 3) {
                // The captcha answered by the code is used up either way.
                String code = mCaptchas.remove(String.valueOf(exchange.getRequestHeaders().getFirst("Img_VerifyCode")));
                if (code == null || !code.equals(body.path("verifyCode").asText())) {
                    send(exchange, 400, 1003, "图形验证码错误", null);
                    return;
                }
            }
            account = account("userName", userName);
            if (account == null || !account.get("password").asText().equals(body.path("password").asText())) {
                mFailures.put(userName, failures + 1);
                send(exchange, 400, 1001, "用户名或密码错误", null);
                return;
            }
            mFailures.remove(userName);
        } else {
            send(exchange, 400, 1000, "不支持的登录方式", null);
            return;
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, account);
        ObjectNode result = MAPPER.createObjectNode()
                .put("jwtToken", token)
                .put("userName", account.get("userName").asText())
                .put("dbid", account.get("dbid").asInt())
                .put("phone", account.get("phone").asText())
                .put("isPassPortAccount", account.path("isPassPortAccount").asBoolean())
                .put("hasMoreAccount", account.path("hasMoreAccount").asBoolean());
        ok(exchange, result);
    }

    private JsonNode account(String field, String value) {
        for (JsonNode account : mData.get("accounts")) {
            if (account.get(field).asText().equals(value)) {
                return account;
            }
        }
        return null;
    }

    private int failures(String userName) {
        Integer failures = mFailures.get(userName);
        return failures == null ? 0 : failures;
    }

    /**
     * The code goes to the console, which stands in for the phone.
     */
    private void smsCode(HttpExchange exchange, String phone) throws IOException {
        if (account("phone", phone) == null) {
            send(exchange, 400, 1004, "该手机号未注册", null);
            return;
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        ok(exchange, null);
    }

    /**
     * A PNG of four digits, drawn 6 pixels a dot, with the key of its code in a cookie.
     */
    private void captcha(HttpExchange exchange) throws IOException {
        String code = String.format("%04d", mRandom.nextInt(10000));
        String key = UUID.randomUUID().toString();
        mCaptchas.put(key, code);
        mLastCaptchaCode = code;
        BufferedImage image = new BufferedImage(102, 42, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int digit = (x - 6) / 24;
                int column = (x - 6) % 24 / 6;
                int row = (y - 6) / 6;
                boolean dot = x >= 6 && column < 3 && y >= 6 && row < 5
                        && (DIGITS[code.charAt(digit) - '0'] >> (14 - row * 3 - column) & 1) == 1;
                image.setRGB(x, y, dot ? 0x1E3A8A : 0xF0F0F0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Set-Cookie", "authService_img_verifyCode_key=" + key);
        System.out.println("Captcha " + key + ": " + code);
        sendBytes(exchange, 200, "image/png", png.toByteArray());
    }

    // ------------------------------------ organization ------------------------------------------

    private ObjectNode organization(JsonNode account) {
        JsonNode organization = mData.get("organization");
        ObjectNode result = MAPPER.createObjectNode()
                .put("id", organization.get("id").asLong())
                .put("hierarchyCode", organization.get("hierarchyCode").asText())
                .put("tenantId", organization.get("tenantId").asLong());
        result.set("roleIds", account.get("roleIds"));
        result.putObject("employee")
                .put("id", account.get("employeeId").asLong())
                .put("assoOrgName", organization.get("name").asText());
        return result;
    }

    private Set<Integer> permissions(List<String> roleIds) {
        Set<Integer> codes = new TreeSet<>();
        for (JsonNode role : mData.get("organization").get("roles")) {
            if (roleIds != null && roleIds.contains(role.get("id").asText())) {
                for (JsonNode code : role.get("permissions")) {
                    codes.add(code.asInt());
                }
            }
        }
        return codes;
    }

    // -------------------------------------- dashboard -------------------------------------------

    private static LocalDate dayOf(JsonNode order) {
        return LocalDate.now().minusDays(order.get("daysAgo").asLong());
    }

    /**
     * Orders from the first to the last day; seller "1" keeps customers that are not members, "2"
     * members, anything else all.
     */
    private List<JsonNode> orders(LocalDate first, LocalDate last, String seller) {
        List<JsonNode> orders = new ArrayList<>();
        for (JsonNode order : mData.get("orders")) {
            LocalDate day = dayOf(order);
            boolean member = order.get("member").asBoolean();
            boolean wanted = "1".equals(seller) ? !member : !"2".equals(seller) || member;
            if (wanted && !day.isBefore(first) && !day.isAfter(last)) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * dateSegment N is the last N days up to today; -1 is beginTime to endTime ("yyyy-MM-dd HH:mm:ss").
     */
    private static LocalDate[] period(JsonNode body) {
        int days = body.path("dateSegment").asInt(1);
        if (days == -1) {
            return new LocalDate[]{LocalDate.parse(body.path("beginTime").asText().substring(0, 10)),
                    LocalDate.parse(body.path("endTime").asText().substring(0, 10))};
        }
        return new LocalDate[]{LocalDate.now().minusDays(Math.max(days, 1) - 1), LocalDate.now()};
    }

    private static BigDecimal amount(List<JsonNode> orders) {
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonNode order : orders) {
            amount = amount.add(order.get("amount").decimalValue());
        }
        return amount;
    }

    private static Set<String> customers(List<JsonNode> orders) {
        Set<String> customers = new HashSet<>();
        for (JsonNode order : orders) {
            customers.add(order.get("customer").asText());
        }
        return customers;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private ObjectNode performance() {
        List<JsonNode> today = orders(LocalDate.now(), LocalDate.now(), null);
        return MAPPER.createObjectNode()
                .put("orderCount", today.size())
                .put("orderMoney", amount(today))
                .put("customerCount", customers(today).size());
    }

    private ObjectNode todo(List<String> statuses) {
        ObjectNode result = MAPPER.createObjectNode();
        for (String status : statuses == null ? Collections.<String>emptyList() : statuses) {
            int count = 0;
            for (JsonNode order : mData.get("orders")) {
                count += status.equals(order.get("status").asText()) ? 1 : 0;
            }
            result.put(status, count);
        }
        return result;
    }

    /**
     * One point a day, labelled yyyy-MM-dd: revenue in total, from customers and from members, and
     * amount for the seller asked.
     */
    private ArrayNode line(JsonNode body) {
        LocalDate[] period = period(body);
        String seller = body.path("sellerType").asText();
        ArrayNode points = MAPPER.createArrayNode();
        for (LocalDate day = period[0]; !day.isAfter(period[1]); day = day.plusDays(1)) {
            points.addObject()
                    .put("dateLabel", day.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
                    .put("totalRevenue", amount(orders(day, day, null)))
                    .put("customerRevenue", amount(orders(day, day, "1")))
                    .put("memberRevenue", amount(orders(day, day, "2")))
                    .put("amount", amount(orders(day, day, seller)));
        }
        return points;
    }

    /**
     * Totals of the period, each with its ratio to the period of the same length before it.
     */
    private ObjectNode grid(JsonNode body) {
        LocalDate[] period = period(body);
        String seller = body.path("sellerType").asText();
        long days = period[1].toEpochDay() - period[0].toEpochDay() + 1;
        BigDecimal[] now = figures(period[0], period[1], seller);
        BigDecimal[] before = figures(period[0].minusDays(days), period[0].minusDays(1), seller);
        return MAPPER.createObjectNode()
                .put("amount", money(now[0]))
                .put("buyerCustomerCount", now[1].intValue())
                .put("avPerCustomerTrans", money(now[2]))
                .put("newCustomerCount", now[3].intValue())
                .put("totalCustomer", customers(orders(LocalDate.MIN, period[1], seller)).size())
                .put("amountRatio", ratio(now[0], before[0]))
                .put("buyerCustomerRatio", ratio(now[1], before[1]))
                .put("avPCustomerTransRatio", ratio(now[2], before[2]))
                .put("newCustomerRatio", ratio(now[3], before[3]));
    }

    /**
     * Amount, buying customers, amount per buying customer and new customers (first order in the
     * period).
     */
    private BigDecimal[] figures(LocalDate first, LocalDate last, String seller) {
        List<JsonNode> orders = orders(first, last, seller);
        Set<String> buyers = customers(orders);
        Set<String> newBuyers = new HashSet<>(buyers);
        newBuyers.removeAll(customers(orders(LocalDate.MIN, first.minusDays(1), seller)));
        BigDecimal amount = amount(orders);
        BigDecimal average = buyers.isEmpty() ? BigDecimal.ZERO
                : amount.divide(BigDecimal.valueOf(buyers.size()), 2, RoundingMode.HALF_UP);
        return new BigDecimal[]{amount, BigDecimal.valueOf(buyers.size()), average, BigDecimal.valueOf(newBuyers.size())};
    }

    /**
     * e.g. "+12.50%"; "--" when the period before had nothing to compare with.
     */
    private static String ratio(BigDecimal now, BigDecimal before) {
        if (before.signum() == 0) {
            return now.signum() == 0 ? "0.00%" : "--";
        }
        BigDecimal percent = now.subtract(before).multiply(HUNDRED).divide(before, 2, RoundingMode.HALF_UP);
        return (percent.signum() > 0 ? "+" : "") + percent.toPlainString() + "%";
    }

    /**
     * Amount per value of the field, largest first.
     */
    private static List<Map.Entry<String, BigDecimal>> ranking(List<JsonNode> orders, String field) {
        Map<String, BigDecimal> amounts = new HashMap<>();
        for (JsonNode order : orders) {
            BigDecimal amount = amounts.get(order.get(field).asText());
            amounts.put(order.get(field).asText(), order.get("amount").decimalValue().add(amount == null ? BigDecimal.ZERO : amount));
        }
        List<Map.Entry<String, BigDecimal>> ranking = new ArrayList<>(amounts.entrySet());
        Collections.sort(ranking, new Comparator<Map.Entry<String, BigDecimal>>() {
            @Override
            public int compare(Map.Entry<String, BigDecimal> a, Map.Entry<String, BigDecimal> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        return ranking;
    }

    private ArrayNode pie(JsonNode body) {
        LocalDate[] period = period(body);
        List<JsonNode> orders = orders(period[0], period[1], body.path("statisticType").asText());
        BigDecimal total = amount(orders);
        ArrayNode slices = MAPPER.createArrayNode();
        for (Map.Entry<String, BigDecimal> category : ranking(orders, "category")) {
            slices.addObject()
                    .put("name", category.getKey())
                    .put("amount", money(category.getValue()))
                    .put("amountProportion", category.getValue().multiply(HUNDRED).divide(total, 2, RoundingMode.HALF_UP).toPlainString());
        }
        return slices;
    }

    /**
     * The ten goods with the largest amount.
     */
    private ArrayNode goodsRanking(JsonNode body) {
        LocalDate[] period = period(body);
        ArrayNode rows = MAPPER.createArrayNode();
        for (Map.Entry<String, BigDecimal> goods : ranking(orders(period[0], period[1], body.path("statisticType").asText()), "goods")) {
            if (rows.size() == 10) {
                break;
            }
            for (JsonNode item : mData.get("goods")) {
                if (item.get("name").asText().equals(goods.getKey())) {
                    rows.addObject()
                            .put("productName", goods.getKey())
                            .put("scale", item.get("scale").asText())
                            .put("imgUrl", mOrigin + item.get("image").asText())
                            .put("amount", money(goods.getValue()));
                }
            }
        }
        return rows;
    }

    // ----------------------------------------- files --------------------------------------------

    /**
     * An upload policy for one file: the key it is to be stored under (keeping the file name's
     * extension), valid for an hour.
     */
    private ObjectNode signature(String code, String fileName) throws IOException {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String key = code + "/" + UUID.randomUUID() + (dot < 0 ? "" : fileName.substring(dot));
        String policy = Base64.getEncoder().encodeToString(MAPPER.writeValueAsBytes(MAPPER.createObjectNode()
                .put("key", key).put("expiration", System.currentTimeMillis() + 3600000)));
        return MAPPER.createObjectNode()
                .put("key", key)
                .put("policy", policy)
                .put("callback", "")
                .put("signature", sign(policy))
                .put("accessId", "backend-stand-in")
                .put("host", mOrigin);
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A multipart form with the fields of a signature and the file part "file".
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        String policy = new String(parts.get("policy"), StandardCharsets.UTF_8);
        String key = new String(parts.get("key"), StandardCharsets.UTF_8);
        JsonNode terms = MAPPER.readTree(Base64.getDecoder().decode(policy));
        if (!sign(policy).equals(new String(parts.get("signature"), StandardCharsets.UTF_8))
                || !key.equals(terms.get("key").asText()) || terms.get("expiration").asLong() < System.currentTimeMillis()
                || parts.get("file") == null) {
            send(exchange, 403, 403, "上传签名无效", null);
            return;
        }
        File file = new File(mFilesDir, key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), parts.get("file"));
        ok(exchange, MAPPER.createObjectNode()
                .put("name", URLDecoder.decode(new String(parts.get("file.filename"), StandardCharsets.UTF_8), "UTF-8"))
                .put("url", mOrigin + "/files/" + key));
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        File file = new File(mFilesDir, name);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(mFilesDir.getCanonicalPath() + File.separator)) {
            send(exchange, 404, 404, "文件不存在", null);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        sendBytes(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    /**
     * The parts of a multipart/form-data body by field name; a file part's file name is kept under
     * "<field>.filename".
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with "--boundary": a leading CRLF makes every delimiter alike.
        byte[] body = ("\r\n" + new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        int next;
        while (start >= 0 && (next = indexOf(body, delimiter, start + delimiter.length)) >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next));
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                parts.put(name + ".filename", fileName.getBytes(StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    // --------------------------------------- exchange -------------------------------------------

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * A query string or form body, each name with its values in order.
     */
    private static Map<String, List<String>> form(String raw) throws IOException {
        Map<String, List<String>> values = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            if (!values.containsKey(name)) {
                values.put(name, new ArrayList<String>());
            }
            values.get(name).add(equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static String first(Map<String, List<String>> values, String name) {
        List<String> list = values.get(name);
        return list == null ? null : list.get(0);
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        send(exchange, 200, 200, "success", data);
    }

    /**
     * The envelope {"code":…,"message":…,"data":…} that the app reads.
     */
    private static void send(HttpExchange exchange, int status, int code, String message, Object data) throws IOException {
        ObjectNode envelope = MAPPER.createObjectNode().put("code", code).put("message", message);
        envelope.set("data", MAPPER.valueToTree(data));
        sendBytes(exchange, status, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(envelope));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
