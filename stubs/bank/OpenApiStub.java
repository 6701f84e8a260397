/*
 * Stand-in for the bank's open API: a local HTTP server that answers the token, refresh-token,
 * current balance, history balance and transaction detail calls from a JSON data file (apps with
 * their secrets, balances, history, transactions) and the request. Every query must carry the
 * HMAC-SHA256 signature of its body (X-MBCLOUD-API-SIGN or sign header), and a live token when it
 * sends Authorization. Start: bank.OpenApiStub PORT DATA_FILE.
 */
package bank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OpenApiStub {

    private final JSONObject data;
    /** Live tokens, each with the appId it was issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Tokens issued so far, by login or by refresh. */
    public final AtomicInteger issued = new AtomicInteger();
    public final HttpServer server;

    public OpenApiStub(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        OpenApiStub stub = new OpenApiStub(Integer.parseInt(args[0]),
                JSONObject.parseObject(Files.readString(Path.of(args[1]))));
        System.out.println("bank open API stand-in on http://localhost:" + stub.server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
        } catch (RuntimeException e) {
            reply = result("E0500", "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Headers headers, String body) {
        JSONObject apps = data.getJSONObject("apps");
        String authorization = headers.getFirst("Authorization");
        String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        if (path.equals("/openapi/app/v1/app/token")) {
            JSONObject request = JSONObject.parseObject(body);
            String appId = request.getString("appId");
            if (appId == null || !apps.containsKey(appId) || !apps.getString(appId).equals(request.getString("appSecret"))) {
                return result("AE0001", "appId or appSecret is wrong", null);
            }
            return result("0", "success", issue(appId));
        }
        if (path.equals("/openapi/app/v1/app/refresh-token")) {
            String appId = token == null ? null : tokens.remove(token);
            return appId == null ? result("AE0004", "token is invalid or expired", null) : result("0", "success", issue(appId));
        }
        Collection<Object> secrets = apps.values();
        if (token != null) {
            String appId = tokens.get(token);
            if (appId == null) {
                return result("AE0004", "token is invalid or expired", null);
            }
            secrets = List.of(apps.get(appId));
        }
        String sign = headers.containsKey("X-MBCLOUD-API-SIGN") ? headers.getFirst("X-MBCLOUD-API-SIGN") : headers.getFirst("sign");
        if (secrets.stream().noneMatch(secret -> sign(secret.toString(), body).equals(sign))) {
            return result("AE0002", "signature check failed", null);
        }
        JSONObject request = JSONObject.parseObject(body);
        String accountNo = request.getString("accountNo");
        JSONArray currencies = request.getJSONArray("currencyList");
        Predicate<JSONObject> accountInCurrencies = row -> row.getString("accountNo").equals(accountNo)
                && currencies.contains(row.getString("currency"));
        switch (path) {
            case "/openapi/account/openapi/v1/accounts-current-balance/query":
                return result("0", "success", new JSONObject().fluentPut("list", rows("balances", accountInCurrencies)));
            case "/openapi/account/openapi/v1/accounts-history-balance/query":
                return page(request, rows("history", accountInCurrencies.and(row -> within(row.getString("bankTransactionDate"),
                        request.getString("transactionStartDate"), request.getString("transactionEndDate")))));
            case "/openapi/account/openapi/v1/transaction-detail/query":
                JSONArray accounts = request.getJSONArray("accountNoList");
                return page(request, rows("transactions", row -> (accounts == null || accounts.contains(row.getString("accountNo")))
                        && within(row.getString("bankTransactionDate").substring(0, 10), request.getString("startDate"), request.getString("endDate"))));
            default:
                return result("E0404", "no such path: " + path, null);
        }
    }

    private JSONObject issue(String appId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, appId);
        issued.incrementAndGet();
        return new JSONObject().fluentPut("token", token);
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> keep) {
        JSONArray all = data.getJSONArray(table);
        return all.stream().map(row -> (JSONObject) row).filter(keep).collect(Collectors.toList());
    }

    private static boolean within(String date, String start, String end) {
        return date.compareTo(start) >= 0 && date.compareTo(end) <= 0;
    }

    private static JSONObject page(JSONObject request, List<JSONObject> rows) {
        int size = request.getIntValue("pageSize");
        int from = Math.min((request.getIntValue("currentPage") - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        return result("0", "success", new JSONObject().fluentPut("hasNextPage", to < rows.size()).fluentPut("list", rows.subList(from, to)));
    }

    private static JSONObject result(String code, String msg, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static String sign(String secret, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
