// Stand-in for the app's API server: computes every answer from data.json.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ApiServer {

    private static final int PAGE = 10;

    private final HttpServer server;
    private final JsonObject data;
    private final String base;
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private volatile boolean down;

    public static ApiServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new ApiServer();
    }

    private ApiServer() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/api/data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().startsWith("/photos/")) {
                    handlePhoto(exchange);
                } else {
                    handleApi(exchange);
                }
            }
        });
        // Started from a daemon thread, so that the dispatcher thread (it runs the handlers) is a daemon too.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public String url() {
        return base + "/dashboard/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Map<String, String>> requests(String name) {
        synchronized (requests) {
            return requests.containsKey(name) ? new ArrayList<>(requests.get(name)) : new ArrayList<Map<String, String>>();
        }
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        synchronized (requests) {
            if (!requests.containsKey(name)) {
                requests.put(name, new ArrayList<Map<String, String>>());
            }
            requests.get(name).add(form);
        }
        boolean isDown = down;
        JsonObject answer = null;
        if (!isDown) {
            synchronized (data) {
                answer = answer(name, form);
            }
        }
        int code = isDown ? 500 : answer == null ? 404 : 200;
        send(exchange, code, "application/json; charset=utf-8", (answer == null ? "{}" : answer.toString()).getBytes("UTF-8"));
    }

    // Serves /photos/<rrggbb>.png as a 64x64 PNG of that colour.
    private void handlePhoto(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int rgb = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""), 16);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    private JsonObject answer(String name, Map<String, String> f) {
        switch (name) {
            case "getMenu": return getMenu(f);
            case "predictive_search": return predictiveSearch(f);
            case "get_item_info": return itemInfo(f);
            case "get_orders": return orders(f);
            case "get_categories": return categories();
            case "get_banners": return banners();
            case "get_notifications": return notifications(f);
            case "get_addresses": return addresses(f.get("customer_id"), false);
            case "add_address": return addAddress(f);
            default: return null;
        }
    }

    private JsonObject getMenu(Map<String, String> f) {
        String search = f.get("search").toLowerCase();
        double maxPrice = Double.parseDouble(f.get("max_price"));
        String type = f.get("menu_type");
        List<JsonObject> matches = new ArrayList<>();
        // max_price is the top price of the request's scope, before its price cap and veg choice.
        double highest = 0;
        for (JsonObject item : list("items")) {
            if (str(item, "menu_name").toLowerCase().contains(search)
                    && (!f.containsKey("catID") || String.valueOf(num(item, "menu_category_id")).equals(f.get("catID")))
                    && (!f.containsKey("resturent_id") || String.valueOf(num(item, "location_id")).equals(f.get("resturent_id")))) {
                highest = Math.max(highest, price(item));
                if ((maxPrice == 0 || price(item) <= maxPrice)
                        && (type.equals("2") || String.valueOf(num(item, "veg_or_nonveg")).equals(type))) {
                    matches.add(item);
                }
            }
        }
        final String sort = f.get("sort");
        Collections.sort(matches, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                switch (sort) {
                    case "popular": return Long.compare(num(b, "popularity"), num(a, "popularity"));
                    case "high": return Double.compare(price(b), price(a));
                    case "low": return Double.compare(price(a), price(b));
                    default: return str(b, "date_added").compareTo(str(a, "date_added"));
                }
            }
        });
        JsonArray menuData = new JsonArray();
        for (JsonObject item : page(matches, f)) {
            JsonObject o = copy(item, "menu_id", "menu_name", "menu_category_id", "menu_price", "menu_description",
                    "stock_qty", "minimum_qty", "veg_or_nonveg", "menu_type");
            o.add("menu_photo", photos(item));
            menuData.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("max_price", (int) Math.ceil(highest));
        answer.add("menuData", menuData);
        return answer;
    }

    private JsonObject predictiveSearch(Map<String, String> f) {
        String search = f.get("search").toLowerCase();
        JsonArray results = new JsonArray();
        for (JsonObject item : list("items")) {
            if (results.size() < PAGE && str(item, "menu_name").toLowerCase().contains(search)) {
                JsonObject o = new JsonObject();
                o.addProperty("menu_id", num(item, "menu_id"));
                o.addProperty("result", str(item, "menu_name"));
                results.add(o);
            }
        }
        return answer(false, "search_results", results);
    }

    private JsonObject itemInfo(Map<String, String> f) {
        JsonObject item = find("items", "menu_id", Long.parseLong(f.get("menu_id")));
        if (item == null) {
            return null;
        }
        JsonObject o = copy(item, "menu_id", "menu_name", "menu_category_id", "menu_price", "menu_description",
                "veg_or_nonveg", "is_limited", "stock_qty", "minimum_qty");
        o.add("restaurent", find("restaurants", "location_id", num(item, "location_id")).deepCopy());
        o.add("category", copy(find("categories", "category_id", num(item, "menu_category_id")),
                "category_id", "name", "is_desert"));
        o.add("menu_photo", photos(item));
        return o;
    }

    private JsonObject orders(Map<String, String> f) {
        JsonArray orders = new JsonArray();
        for (JsonObject order : page(newestFirst(ofCustomer("orders", f.get("customer_id"), false)), f)) {
            JsonObject o = copy(order, "date_added", "order_id", "status_name", "status_comment");
            JsonArray menuItems = new JsonArray();
            double total = 0;
            int n = 0;
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject item = find("items", "menu_id", num(line, "menu_id"));
                long quantity = num(line, "quantity");
                double subtotal = quantity * price(item);
                total += subtotal;
                JsonObject m = new JsonObject();
                m.addProperty("order_menu_id", str(order, "order_id") + (++n));
                m.addProperty("order_id", str(order, "order_id"));
                m.addProperty("menu_id", String.valueOf(num(item, "menu_id")));
                m.addProperty("name", str(item, "menu_name"));
                m.addProperty("quantity", String.valueOf(quantity));
                m.addProperty("price", money(price(item)));
                m.addProperty("subtotal", money(subtotal));
                m.addProperty("location_name",
                        str(find("restaurants", "location_id", num(item, "location_id")), "location_name"));
                menuItems.add(m);
            }
            o.addProperty("order_total", money(total));
            o.add("menu_items", menuItems);
            orders.add(o);
        }
        return answer(false, "orders", orders);
    }

    private JsonObject categories() {
        JsonArray categories = new JsonArray();
        for (JsonObject category : list("categories")) {
            JsonObject o = copy(category, "category_id", "name", "description", "is_desert");
            o.addProperty("photo", str(category, "photo").isEmpty() ? null : photoUrl(str(category, "photo")));
            int count = 0;
            for (JsonObject item : list("items")) {
                if (num(item, "menu_category_id") == num(category, "category_id")) {
                    count++;
                }
            }
            o.addProperty("menu_count", count);
            categories.add(o);
        }
        return answer(false, "categories", categories);
    }

    private JsonObject banners() {
        JsonArray banners = new JsonArray();
        for (JsonObject banner : list("banners")) {
            JsonObject o = copy(banner, "title", "sub_title");
            o.addProperty("image", photoUrl(str(banner, "image")));
            banners.add(o);
        }
        return answer(false, "banners", banners);
    }

    private JsonObject notifications(Map<String, String> f) {
        JsonArray notifications = new JsonArray();
        for (JsonObject n : newestFirst(ofCustomer("notifications", f.get("customer_id"), true))) {
            notifications.add(copy(n, "title", "message", "date_added"));
        }
        return answer(false, "notifications", notifications);
    }

    private JsonObject addAddress(Map<String, String> f) {
        if (f.get("address").isEmpty()) {
            return addresses(f.get("customer_id"), true);
        }
        JsonObject a = new JsonObject();
        a.addProperty("customer", f.get("customer_id"));
        a.addProperty("address_id", list("addresses").size() + 1);
        a.addProperty("address", f.get("address"));
        a.addProperty("postcode", f.get("postcode"));
        data.getAsJsonArray("addresses").add(a);
        return addresses(f.get("customer_id"), false);
    }

    private JsonObject addresses(String customer, boolean error) {
        JsonArray addresses = new JsonArray();
        for (JsonObject a : ofCustomer("addresses", customer, false)) {
            addresses.add(copy(a, "address_id", "address", "postcode"));
        }
        return answer(error, "addresses", addresses);
    }

    // Helpers.

    private List<JsonObject> list(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // The entries of that customer, and with everyone also those that have no customer.
    private List<JsonObject> ofCustomer(String key, String customer, boolean everyone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : list(key)) {
            if (str(o, "customer").equals(customer) || (everyone && str(o, "customer").isEmpty())) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject find(String key, String idField, long id) {
        for (JsonObject o : list(key)) {
            if (num(o, idField) == id) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> f) {
        int offset = Integer.parseInt(f.get("offset"));
        return all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE, all.size()));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "date_added").compareTo(str(a, "date_added"));
            }
        });
        return list;
    }

    private JsonArray photos(JsonObject item) {
        JsonArray urls = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("photos")) {
            urls.add(photoUrl(e.getAsString()));
        }
        return urls;
    }

    private String photoUrl(String colour) { return base + "/photos/" + colour + ".png"; }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.get(key).deepCopy());
        }
        return o;
    }

    private static JsonObject answer(boolean error, String key, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.add(key, list);
        return o;
    }

    private static long num(JsonObject o, String key) { return o.get(key).getAsLong(); }

    private static double price(JsonObject item) { return item.get("menu_price").getAsDouble(); }

    private static String str(JsonObject o, String key) { return o.get(key).getAsString(); }

    private static String money(double amount) { return String.format(java.util.Locale.US, "%.2f", amount); }


    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
