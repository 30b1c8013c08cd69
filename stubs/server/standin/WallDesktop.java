// Stands in for the projector's wall desktop app (the "Arwen" wallpaper screen): it holds the
// desktop the phone edits (theme, default page, switch time, pages with their child pages, the
// work zone, mixed flows) and applies the fling operations the phone sends, giving the answer the
// phone reads from an "arwensync" message.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WallDesktop {
    // Page types in order; a page's id is its position + 1 (the work zone is the diy page, 6).
    private static final String[] TYPES = {"info", "music", "clock", "weather", "mana", "diy", "flow"};
    private static final int WORK_ZONE_ID = 6;
    private static final int MAX_CHILD = 9;

    // The answer to one operation: the action named in the arwensync message, success and data.
    static final class Result {
        final String action;
        final boolean ok;
        final String data;
        // The desktop changed, so the new desktop follows the answer.
        final boolean changed;

        Result(String action, boolean ok, String data, boolean changed) {
            this.action = action;
            this.ok = ok;
            this.data = data;
            this.changed = changed;
        }
    }

    private static final String FIRST = "{"
            + "\"theme\":\"default\",\"defaultPage\":2,\"autoSwitch\":0,"
            + "\"support\":{\"enablePage\":[\"info\",\"music\",\"clock\",\"weather\",\"mana\",\"diy\",\"flow\"],"
            + "\"musicEffects\":[1,2,3,4],\"vipEffects\":[4],"
            + "\"theme\":[\"default\",\"neon\",\"streamer\",\"garden\",\"landscape\",\"adventure\",\"doodle\","
            + "\"micro3D\",\"fantasyland\",\"meteor_shower\"]},"
            + "\"ext\":{\"versionCode\":210000,\"serverVerCode\":264},"
            + "\"workZone\":{\"childPages\":[]},"
            + "\"pages\":["
            + "{\"pageId\":1,\"type\":\"info\",\"name\":\"info\",\"isHide\":false,\"greetings\":\"\",\"wish\":\"\",\"autoSwitch\":0,\"childPages\":[]},"
            + "{\"pageId\":2,\"type\":\"music\",\"name\":\"music\",\"isHide\":false,\"musicEffect\":1,\"isSoundEnabled\":true,\"autoSwitch\":0,\"childPages\":[]},"
            + "{\"pageId\":3,\"type\":\"clock\",\"name\":\"clock\",\"isHide\":false,\"autoSwitch\":0,\"childPages\":[]},"
            + "{\"pageId\":5,\"type\":\"mana\",\"name\":\"mana\",\"isHide\":false,\"autoSwitch\":0,\"childPages\":[]},"
            + "{\"pageId\":7,\"type\":\"flow\",\"name\":\"flow\",\"isHide\":false,\"autoSwitch\":0,\"childPages\":[],\"mainFlows\":[]}"
            + "]}";
    private JsonObject desk = JsonParser.parseString(FIRST).getAsJsonObject();

    // Back to the desktop a new projector shows.
    synchronized void reset() {
        desk = JsonParser.parseString(FIRST).getAsJsonObject();
    }

    // A change made on the projector itself (its own remote), not through the phone.
    synchronized void edit(java.util.function.Consumer<JsonObject> change) {
        change.accept(desk);
    }

    synchronized String json() {
        return desk.toString();
    }

    // Applies one operation. params holds superPageId / extra / superFlowId when the fling had
    // them. Returns null for operations that only show something and need no answer.
    synchronized Result apply(String op, String data, Map<String, String> params) {
        // A work-zone op aimed at one of the pages (superPageId) works as that page's child op.
        if (op.endsWith("WorkZonePage") && number(params.get("superPageId")) != WORK_ZONE_ID
                && page(number(params.get("superPageId"))) != null) {
            op = op.replace("WorkZonePage", "ChildPage");
        }
        switch (op) {
            case "addPage": {
                JsonObject page = object(data);
                String type = page == null ? null : text(page, "type");
                int index = indexOfType(type);
                if (index < 0 || pageOfType(type) != null) {
                    return fail(op, data);
                }
                page.addProperty("pageId", index + 1);
                if (!page.has("childPages") || !page.get("childPages").isJsonArray()) {
                    page.add("childPages", new JsonArray());
                }
                pages().add(page);
                return done(op, page.toString());
            }
            case "deletePage": {
                JsonObject page = page(number(data));
                if (page == null) {
                    return fail(op, data);
                }
                pages().remove(page);
                int id = page.get("pageId").getAsInt();
                if (desk.get("defaultPage").getAsInt() == id) {
                    desk.addProperty("defaultPage", pages().size() > 0 ? pages().get(0).getAsJsonObject().get("pageId").getAsInt() : -1);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("deletePage", id);
                return done(op, answer.toString());
            }
            case "updatePage":
            case "updatePartPage": {
                JsonObject update = object(data);
                JsonObject page = update == null ? null : pageOrZone(number(text(update, "pageId")));
                if (page == null) {
                    return fail(op, data);
                }
                for (Map.Entry<String, JsonElement> e : update.entrySet()) {
                    boolean children = e.getKey().equals("childPages");
                    if (!e.getKey().equals("pageId") && !e.getKey().equals("type") && !(children && op.equals("updatePartPage"))) {
                        page.add(e.getKey(), e.getValue());
                    }
                }
                return done(op, page.toString());
            }
            case "updateTheme": {
                String theme = data.trim();
                if (!contains(desk.getAsJsonObject("support").getAsJsonArray("theme"), theme)) {
                    return fail(op, data);
                }
                desk.addProperty("theme", theme);
                JsonObject answer = new JsonObject();
                answer.addProperty("theme", theme);
                // Only the answer: the phone learns the new theme from it (and then asks for the desktop).
                return new Result(op, true, answer.toString(), false);
            }
            case "updateDefaultPage": {
                // -1: no default page.
                JsonObject page = number(data) == -1 ? json("{\"pageId\":-1}") : pageOrZone(number(data));
                if (page == null) {
                    return fail(op, data);
                }
                desk.add("defaultPage", page.get("pageId"));
                JsonObject answer = new JsonObject();
                answer.add("defaultPageId", page.get("pageId"));
                return done(op, answer.toString());
            }
            case "updateSwitchTime":
            case "updateChildSwitchTime": {
                JsonObject asked = object(data);
                int time = asked != null ? number(text(asked, "time")) : number(data);
                String superId = asked != null && asked.has("superPageId") ? text(asked, "superPageId") : params.get("superPageId");
                JsonObject answer = new JsonObject();
                if (superId != null) {
                    JsonObject page = pageOrZone(number(superId));
                    if (page == null) {
                        return fail(op, data);
                    }
                    page.addProperty("autoSwitch", time);
                    answer.add("superPageId", page.get("pageId"));
                } else {
                    desk.addProperty("autoSwitch", time);
                }
                answer.addProperty("time", time);
                return done(op, answer.toString());
            }
            case "addChildPage":
            case "addWorkZonePage": {
                JsonObject parent = parent(op, params);
                JsonObject child = object(data);
                if (parent == null || child == null || children(parent).size() >= MAX_CHILD
                        || (child.has("manaId") && !op.equals("addWorkZonePage") && manaChild(value(text(child, "manaId"))))) {
                    return fail(op, parent == null ? data : parent.toString());
                }
                if (number(text(child, "childPageId")) <= 0) {
                    child.addProperty("childPageId", nextChildId());
                }
                children(parent).add(child);
                return done(op, parent.toString());
            }
            case "deleteChildPage":
            case "deleteWorkZonePage":
            case "updateChildPage":
            case "updateWorkZonePage": {
                JsonObject parent = parent(op, params);
                boolean delete = op.startsWith("delete");
                JsonObject child = delete ? null : object(data);
                int childId = delete ? number(data) : child == null ? -1 : number(text(child, "childPageId"));
                int at = parent == null ? -1 : indexOfChild(children(parent), childId);
                if (at < 0) {
                    return fail(op, parent == null ? data : parent.toString());
                }
                if (delete) {
                    children(parent).remove(at);
                } else {
                    children(parent).set(at, child);
                }
                return done(op, parent.toString());
            }
            case "updatePageOrder": {
                List<Integer> order = pageOrder(data);
                JsonArray sorted = new JsonArray();
                for (int id : order) {
                    JsonObject page = page(id);
                    if (page != null && !sorted.contains(page)) {
                        sorted.add(page);
                    }
                }
                if (sorted.size() == 0) {
                    return fail(op, data);
                }
                for (JsonElement page : pages()) {
                    if (!sorted.contains(page)) {
                        sorted.add(page);
                    }
                }
                desk.add("pages", sorted);
                JsonArray answer = new JsonArray();
                for (JsonElement page : sorted) {
                    answer.add(page.getAsJsonObject().get("pageId"));
                }
                return done(op, answer.toString());
            }
            case "updateDesktop": {
                JsonObject update = object(data);
                if (update == null) {
                    return fail(op, data);
                }
                for (String key : new String[]{"theme", "defaultPage", "autoSwitch", "pages"}) {
                    if (update.has(key) && !update.get(key).isJsonNull()) {
                        desk.add(key, update.get(key));
                    }
                }
                return new Result(op, true, desk.toString(), false);
            }
            case "getDesktop":
                return new Result(op, true, desk.toString(), false);
            case "getSupport":
                return new Result("getSupportInfo", true, desk.get("support").toString(), false);
            case "getExt":
                return new Result(op, true, desk.get("ext").toString(), false);
            case "addMainFlow":
            case "updateMainFlow":
            case "updatePartMainFlow":
            case "deleteMainFlow":
            case "showFlow": {
                JsonObject page = page(number(params.get("superPageId")));
                if (page == null || !"flow".equals(text(page, "type"))) {
                    return fail(op, data);
                }
                if (!page.has("mainFlows")) {
                    page.add("mainFlows", new JsonArray());
                }
                JsonArray flows = page.getAsJsonArray("mainFlows");
                JsonObject flow = object(data);
                if (op.equals("addMainFlow")) {
                    if (flow == null) {
                        return fail(op, data);
                    }
                    if (number(text(flow, "flowId")) <= 0) {
                        flow.addProperty("flowId", nextFlowId(flows));
                    }
                    flows.add(flow);
                    return done(op, page.toString());
                }
                int flowId = op.startsWith("update")
                        ? (flow != null && flow.has("flowId") ? number(text(flow, "flowId")) : number(params.get("extra")))
                        : number(params.get("superFlowId"));
                int at = -1;
                for (int i = 0; i < flows.size(); i++) {
                    if (number(text(flows.get(i).getAsJsonObject(), "flowId")) == flowId) {
                        at = i;
                    }
                }
                if (at < 0 || (op.startsWith("update") && flow == null)) {
                    return fail(op, data);
                }
                if (op.equals("deleteMainFlow")) {
                    flows.remove(at);
                } else if (op.equals("updateMainFlow")) {
                    flow.addProperty("flowId", flowId);
                    flows.set(at, flow);
                } else if (op.equals("updatePartMainFlow")) {
                    for (Map.Entry<String, JsonElement> e : flow.entrySet()) {
                        flows.get(at).getAsJsonObject().add(e.getKey(), e.getValue());
                    }
                } else {
                    return new Result(op, true, flows.get(at).toString(), false);
                }
                return done(op, page.toString());
            }
            case "showPage":
            case "previewPage":
            case "preivewPage":
            case "showManaById":
            case "startArwen":
                return null;
            default:
                return new Result(op, false, data, false);
        }
    }

    private static Result done(String op, String data) {
        return new Result(op, true, data, true);
    }

    private static Result fail(String op, String data) {
        return new Result(op, false, data == null ? "" : data, false);
    }

    private JsonArray pages() {
        return desk.getAsJsonArray("pages");
    }

    private JsonObject page(int id) {
        for (JsonElement page : pages()) {
            if (number(text(page.getAsJsonObject(), "pageId")) == id) {
                return page.getAsJsonObject();
            }
        }
        return null;
    }

    // A page, or the work zone for its id: its settings (switch time, sound, default) are kept on it.
    private JsonObject pageOrZone(int id) {
        JsonObject page = page(id);
        if (page == null && id == WORK_ZONE_ID) {
            page = desk.getAsJsonObject("workZone");
            page.addProperty("pageId", WORK_ZONE_ID);
        }
        return page;
    }

    private JsonObject pageOfType(String type) {
        for (JsonElement page : pages()) {
            if (type.equals(text(page.getAsJsonObject(), "type"))) {
                return page.getAsJsonObject();
            }
        }
        return null;
    }

    // The page an add/delete/update child operation works on: the work zone, or superPageId.
    private JsonObject parent(String op, Map<String, String> params) {
        if (op.endsWith("WorkZonePage")) {
            JsonObject zone = desk.getAsJsonObject("workZone");
            JsonObject page = new JsonObject();
            page.addProperty("pageId", WORK_ZONE_ID);
            page.addProperty("type", "diy");
            page.addProperty("name", "workZone");
            page.add("childPages", zone.getAsJsonArray("childPages"));
            return page;
        }
        return page(number(params.get("superPageId")));
    }

    private static JsonArray children(JsonObject page) {
        if (!page.has("childPages") || !page.get("childPages").isJsonArray()) {
            page.add("childPages", new JsonArray());
        }
        return page.getAsJsonArray("childPages");
    }

    private static int indexOfChild(JsonArray children, int childId) {
        for (int i = 0; i < children.size(); i++) {
            if (number(text(children.get(i).getAsJsonObject(), "childPageId")) == childId) {
                return i;
            }
        }
        return -1;
    }

    private List<JsonArray> allChildren() {
        List<JsonArray> all = new ArrayList<>();
        for (JsonElement page : pages()) {
            all.add(children(page.getAsJsonObject()));
        }
        all.add(children(desk.getAsJsonObject("workZone")));
        return all;
    }

    private boolean manaChild(long manaId) {
        for (JsonArray children : allChildren()) {
            for (JsonElement child : children) {
                if (child.getAsJsonObject().has("manaId") && value(text(child.getAsJsonObject(), "manaId")) == manaId) {
                    return true;
                }
            }
        }
        return false;
    }

    private int nextChildId() {
        int max = 0;
        for (JsonArray children : allChildren()) {
            for (JsonElement child : children) {
                max = Math.max(max, number(text(child.getAsJsonObject(), "childPageId")));
            }
        }
        return max + 1;
    }

    private static int nextFlowId(JsonArray flows) {
        int max = 0;
        for (JsonElement flow : flows) {
            max = Math.max(max, number(text(flow.getAsJsonObject(), "flowId")));
        }
        return max + 1;
    }

    // "5,3", "[5,3]" or "[{"pageId":5},{"pageId":3}]".
    private static List<Integer> pageOrder(String data) {
        List<Integer> order = new ArrayList<>();
        String trimmed = data.trim();
        if (trimmed.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(trimmed).getAsJsonArray()) {
                order.add(e.isJsonObject() ? number(text(e.getAsJsonObject(), "pageId")) : number(e.getAsString()));
            }
        } else {
            for (String id : trimmed.split(",")) {
                order.add(number(id));
            }
        }
        return order;
    }

    private static int indexOfType(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject object(String data) {
        try {
            JsonElement e = JsonParser.parseString(data);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int number(String text) {
        return (int) value(text);
    }

    private static long value(String text) {
        try {
            return text == null ? -1 : new BigDecimal(text.trim()).longValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
