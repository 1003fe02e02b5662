package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Contacts and organizations: the organization trees (paged), employees, users, search, starred
 * contacts and friends, leaving an organization, user and employee updates, online status and the
 * check whether one user may chat with another. The data comes from seed.json's units, employees,
 * data_schemas, properties, stars and friends.
 */
class ContactEndpoints implements StubServer.EndpointGroup {

    /** The organization's owner can't leave it. */
    static final int OWNER_CANNOT_EXIT = 202001;
    /** Not a member of the organization asked about. */
    static final int NOT_A_MEMBER = 202002;
    static final int NOT_FOUND = 404;
    static final int FORBIDDEN = 403;

    private final Map<String, JsonObject> units = new LinkedHashMap<>();
    private final Map<String, JsonObject> employees = new LinkedHashMap<>();
    private final Map<String, Set<String>> stars = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    private final List<JsonObject> invitations = new ArrayList<>();
    private JsonObject schemas;
    private JsonObject properties;
    private boolean loaded = false;

    private StubData data;

    private void load(StubData data) {
        if (loaded) {
            return;
        }
        loaded = true;
        JsonObject seed = data.seed;
        for (JsonElement unit : seed.getAsJsonArray("units")) {
            units.put(unit.getAsJsonObject().get("id").getAsString(), unit.getAsJsonObject());
        }
        for (JsonElement employee : seed.getAsJsonArray("employees")) {
            employees.put(employee.getAsJsonObject().get("id").getAsString(), employee.getAsJsonObject().deepCopy());
        }
        schemas = seed.getAsJsonObject("data_schemas");
        properties = seed.getAsJsonObject("properties");
        readRelations(seed.getAsJsonObject("stars"), stars);
        readRelations(seed.getAsJsonObject("friends"), friends);
    }

    private static void readRelations(JsonObject seed, Map<String, Set<String>> into) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement id : entry.getValue().getAsJsonArray()) {
                ids.add(id.getAsString());
            }
            into.put(entry.getKey(), ids);
        }
    }

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String me = request.userId;
        if (null == me) {
            return null;
        }
        this.data = data;
        load(data);
        String[] s = request.segments();
        String m = request.method;
        if ("organizations".equals(s[0]) && s.length >= 3) {
            String orgCode = s[1];
            if (!data.organizations.containsKey(orgCode)) {
                return StubServer.error(NOT_FOUND, "no such organization");
            }
            if (!isMember(me, orgCode)) {
                return StubServer.error(NOT_A_MEMBER, "not a member of the organization");
            }
            if ("GET".equals(m) && s.length == 3 && "tree".equals(s[2])) {
                return tree(orgCode, request.query);
            }
            if ("GET".equals(m) && s.length == 5 && "nodes".equals(s[2]) && "employees".equals(s[4])) {
                return nodeEmployees(orgCode, s[3], request.query);
            }
            if ("GET".equals(m) && s.length == 3 && "employees".equals(s[2])) {
                return searchEmployees(orgCode, request.query.get("keyword"));
            }
            if ("PUT".equals(m) && s.length == 4 && "employees".equals(s[2])) {
                return updateEmployee(me, orgCode, s[3], request.body.getAsJsonObject());
            }
            if ("DELETE".equals(m) && s.length == 4 && "members".equals(s[2])) {
                return exit(me, orgCode, s[3]);
            }
            if ("POST".equals(m) && s.length == 3 && "invitations".equals(s[2])) {
                return invite(me, orgCode, request.body.getAsJsonObject());
            }
            return null;
        }
        if (!"users".equals(s[0])) {
            return null;
        }
        if ("GET".equals(m) && s.length == 1) {
            return searchUsers(request.query.get("keyword"));
        }
        if ("POST".equals(m) && s.length == 2 && "online-status".equals(s[1])) {
            return onlineStatus(request.body.getAsJsonObject());
        }
        if (s.length < 2) {
            return null;
        }
        String userId = s[1];
        JsonObject user = data.usersById.get(userId);
        if (null == user) {
            return StubServer.error(NOT_FOUND, "no such user");
        }
        if ("GET".equals(m) && s.length == 2) {
            return StubServer.ok(publicUser(user));
        }
        if ("PUT".equals(m) && s.length == 2) {
            return me.equals(userId) ? updateUser(user, request.body.getAsJsonObject()) : StubServer.error(FORBIDDEN, "only your own profile");
        }
        if ("GET".equals(m) && s.length == 3 && "employees".equals(s[2])) {
            return userEmployees(me, userId);
        }
        if ("GET".equals(m) && s.length == 3 && "org-applications".equals(s[2])) {
            return StubServer.ok(new JsonArray());
        }
        Map<String, Set<String>> relation = s.length >= 3 ? relation(s[2]) : null;
        if (null != relation) {
            if (!me.equals(userId)) {
                return StubServer.error(FORBIDDEN, "only your own contacts");
            }
            Set<String> ids = relation.computeIfAbsent(me, k -> new LinkedHashSet<>());
            if ("GET".equals(m) && s.length == 3) {
                JsonArray users = new JsonArray();
                for (String id : ids) {
                    users.add(publicUser(data.usersById.get(id)));
                }
                return StubServer.ok(users);
            }
            if (s.length == 4 && !data.usersById.containsKey(s[3])) {
                return StubServer.error(NOT_FOUND, "no such user");
            }
            if ("PUT".equals(m) && s.length == 4) {
                ids.add(s[3]);
                return StubServer.ok(null);
            }
            if ("DELETE".equals(m) && s.length == 4) {
                ids.remove(s[3]);
                if (relation == friends) {
                    friends.computeIfAbsent(s[3], k -> new LinkedHashSet<>()).remove(me);
                }
                return StubServer.ok(null);
            }
        }
        if ("GET".equals(m) && s.length == 4 && "talk-auth".equals(s[2])) {
            return talkAuth(userId, s[3]);
        }
        return null;
    }

    private Map<String, Set<String>> relation(String name) {
        return "stars".equals(name) ? stars : "friends".equals(name) ? friends : null;
    }

    private boolean isMember(String userId, String orgCode) {
        for (JsonElement code : data.usersById.get(userId).getAsJsonArray("orgs")) {
            if (orgCode.equals(code.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A user as others see it: no password, no membership list. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("orgs");
        return copy;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        return null == value || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private List<JsonObject> childUnits(String unitId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject unit : units.values()) {
            if (unit.has("parent_id") && !unit.get("parent_id").isJsonNull() && unitId.equals(unit.get("parent_id").getAsString())) {
                children.add(unit);
            }
        }
        return children;
    }

    private List<JsonObject> unitEmployees(String unitId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject employee : employees.values()) {
            if (unitId.equals(employee.get("unit").getAsString())) {
                list.add(employee);
            }
        }
        return list;
    }

    /** The unit's employees and those of every unit below it. */
    private List<JsonObject> allEmployees(String unitId) {
        List<JsonObject> list = new ArrayList<>(unitEmployees(unitId));
        for (JsonObject child : childUnits(unitId)) {
            list.addAll(allEmployees(child.get("id").getAsString()));
        }
        return list;
    }

    private int level(JsonObject unit) {
        int level = 0;
        while (unit.has("parent_id") && !unit.get("parent_id").isJsonNull()) {
            unit = units.get(unit.get("parent_id").getAsString());
            level++;
        }
        return level;
    }

    private String path(JsonObject unit) {
        String path = unit.get("name").getAsString();
        while (unit.has("parent_id") && !unit.get("parent_id").isJsonNull()) {
            unit = units.get(unit.get("parent_id").getAsString());
            path = unit.get("name").getAsString() + "/" + path;
        }
        return path;
    }

    private JsonObject unitNode(JsonObject unit) {
        String id = unit.get("id").getAsString();
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("name", unit.get("name").getAsString());
        node.addProperty("type", "organization");
        node.addProperty("org_code", unit.get("org_code").getAsString());
        node.addProperty("level", level(unit));
        if (unit.has("parent_id") && !unit.get("parent_id").isJsonNull()) {
            node.addProperty("parent_id", unit.get("parent_id").getAsString());
        }
        node.addProperty("employee_count", unitEmployees(id).size());
        node.addProperty("all_employee_count", allEmployees(id).size());
        node.addProperty("counting", true);
        return node;
    }

    private Object tree(String orgCode, Map<String, String> query) {
        String nodeId = query.get("node_id");
        if (null == nodeId || nodeId.isEmpty()) {
            nodeId = data.organizations.get(orgCode).get("id").getAsString();
        }
        JsonObject unit = units.get(nodeId);
        if (null == unit || !orgCode.equals(unit.get("org_code").getAsString())) {
            return StubServer.error(NOT_FOUND, "no such unit");
        }
        int orgSkip = intParam(query, "org_skip", 0);
        int orgLimit = intParam(query, "org_limit", 100);
        int employeeSkip = intParam(query, "employee_skip", 0);
        int employeeLimit = intParam(query, "employee_limit", 100);
        boolean employeeOnly = Boolean.parseBoolean(query.get("employee_only"));

        JsonObject node = unitNode(unit);
        JsonArray children = new JsonArray();
        List<JsonObject> childUnits = employeeOnly ? new ArrayList<>() : childUnits(nodeId);
        for (int i = orgSkip; i < childUnits.size() && i < orgSkip + orgLimit; i++) {
            children.add(unitNode(childUnits.get(i)));
        }
        JsonArray treeEmployees = new JsonArray();
        List<JsonObject> direct = unitEmployees(nodeId);
        for (int i = employeeSkip; i < direct.size() && i < employeeSkip + employeeLimit; i++) {
            JsonObject record = employeeRecord(direct.get(i));
            record.addProperty("type", "employee");
            record.addProperty("level", node.get("level").getAsInt() + 1);
            treeEmployees.add(record);
        }
        node.add("children", children);
        node.add("employees", treeEmployees);
        node.addProperty("has_more", childUnits.size() > orgSkip + orgLimit || direct.size() > employeeSkip + employeeLimit);
        JsonArray result = new JsonArray();
        result.add(node);
        return StubServer.ok(result);
    }

    /** An employee as the app's Employee model reads it. */
    private JsonObject employeeRecord(JsonObject employee) {
        JsonObject user = data.usersById.get(employee.get("user_id").getAsString());
        String orgCode = employee.get("org_code").getAsString();
        JsonObject unit = units.get(employee.get("unit").getAsString());
        JsonObject record = new JsonObject();
        record.addProperty("id", employee.get("id").getAsString());
        record.addProperty("user_id", user.get("user_id").getAsString());
        record.addProperty("org_code", orgCode);
        record.addProperty("domain_id", user.get("domain_id").getAsString());
        record.addProperty("username", user.get("username").getAsString());
        record.addProperty("name", employee.has("name") ? employee.get("name").getAsString() : user.get("name").getAsString());
        record.addProperty("pinyin", user.get("pinyin").getAsString());
        for (String field : new String[]{"mobile", "email", "gender", "birthday"}) {
            String userField = "mobile".equals(field) ? "phone" : field;
            JsonElement value = employee.has(field) ? employee.get(field) : user.get(userField);
            if (null != value) {
                record.add(field, value);
            }
        }
        record.addProperty("status", user.get("status").getAsString());
        record.addProperty("senior", employee.get("senior").getAsBoolean());
        JsonArray positions = new JsonArray();
        JsonObject position = new JsonObject();
        position.addProperty("org_id", unit.get("id").getAsString());
        position.addProperty("org_name", unit.get("name").getAsString());
        position.addProperty("job_title", employee.get("job_title").getAsString());
        position.addProperty("path", path(unit));
        positions.add(position);
        record.add("positions", positions);
        JsonArray records = new JsonArray();
        JsonObject own = properties.has(employee.get("id").getAsString()) ? properties.getAsJsonObject(employee.get("id").getAsString()) : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : own.entrySet()) {
            JsonObject property = new JsonObject();
            property.addProperty("property", entry.getKey());
            property.add("value", entry.getValue());
            records.add(property);
        }
        record.add("properties", records);
        if (schemas.has(orgCode)) {
            record.add("data_schemas", schemas.get(orgCode));
        }
        return record;
    }

    private Object nodeEmployees(String orgCode, String nodeId, Map<String, String> query) {
        JsonObject unit = units.get(nodeId);
        if (null == unit || !orgCode.equals(unit.get("org_code").getAsString())) {
            return StubServer.error(NOT_FOUND, "no such unit");
        }
        int skip = intParam(query, "skip", 0);
        int limit = intParam(query, "limit", 100);
        List<JsonObject> all = allEmployees(nodeId);
        JsonArray result = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + limit; i++) {
            result.add(employeeRecord(all.get(i)));
        }
        return StubServer.ok(result);
    }

    private static boolean matches(JsonObject user, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"name", "username", "pinyin", "phone"}) {
            if (user.has(field) && user.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private Object searchEmployees(String orgCode, String keyword) {
        JsonArray result = new JsonArray();
        for (JsonObject employee : employees.values()) {
            if (orgCode.equals(employee.get("org_code").getAsString())
                    && matches(data.usersById.get(employee.get("user_id").getAsString()), null == keyword ? "" : keyword)) {
                result.add(employeeRecord(employee));
            }
        }
        return StubServer.ok(result);
    }

    private Object searchUsers(String keyword) {
        JsonArray result = new JsonArray();
        for (JsonObject user : data.usersById.values()) {
            if (matches(user, null == keyword ? "" : keyword)) {
                result.add(publicUser(user));
            }
        }
        return StubServer.ok(result);
    }

    private Object updateEmployee(String me, String orgCode, String employeeId, JsonObject body) {
        JsonObject employee = employees.get(employeeId);
        if (null == employee || !orgCode.equals(employee.get("org_code").getAsString())) {
            return StubServer.error(NOT_FOUND, "no such employee");
        }
        if (!me.equals(employee.get("user_id").getAsString())) {
            return StubServer.error(FORBIDDEN, "only your own record");
        }
        JsonObject own = properties.has(employeeId) ? properties.getAsJsonObject(employeeId) : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String field = entry.getKey();
            if ("user_id".equals(field)) {
                continue;
            }
            if ("name".equals(field) || "mobile".equals(field) || "email".equals(field) || "gender".equals(field) || "birthday".equals(field)) {
                employee.add(field, entry.getValue());
            } else {
                own.add(field, entry.getValue());
            }
        }
        properties.add(employeeId, own);
        return StubServer.ok(employeeRecord(employee));
    }

    private Object exit(String me, String orgCode, String userId) {
        if (!me.equals(userId)) {
            return StubServer.error(FORBIDDEN, "only you can leave for yourself");
        }
        if (me.equals(data.organizations.get(orgCode).get("owner").getAsString())) {
            return StubServer.error(OWNER_CANNOT_EXIT, "the owner can't leave the organization");
        }
        JsonArray orgs = data.usersById.get(me).getAsJsonArray("orgs");
        for (int i = 0; i < orgs.size(); i++) {
            if (orgCode.equals(orgs.get(i).getAsString())) {
                orgs.remove(i);
                break;
            }
        }
        employees.values().removeIf(employee -> me.equals(employee.get("user_id").getAsString()) && orgCode.equals(employee.get("org_code").getAsString()));
        return StubServer.ok(null);
    }

    private Object invite(String me, String orgCode, JsonObject body) {
        JsonObject invitation = body.deepCopy();
        invitation.addProperty("org_code", orgCode);
        invitation.addProperty("inviter", me);
        invitations.add(invitation);
        return StubServer.ok(null);
    }

    private Object updateUser(JsonObject user, JsonObject body) {
        for (String field : new String[]{"name", "phone", "email", "gender", "birthday", "avatar"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                user.add(field, body.get(field));
            }
        }
        return StubServer.ok(publicUser(user));
    }

    /** The user's employee records in the organizations the asking user also belongs to. */
    private Object userEmployees(String me, String userId) {
        JsonArray result = new JsonArray();
        for (JsonObject employee : employees.values()) {
            String orgCode = employee.get("org_code").getAsString();
            if (userId.equals(employee.get("user_id").getAsString()) && isMember(me, orgCode)) {
                result.add(employeeRecord(employee));
            }
        }
        return StubServer.ok(result);
    }

    /** Online: the user holds an access token (has logged in). */
    private Object onlineStatus(JsonObject body) {
        Set<String> loggedIn = new LinkedHashSet<>(data.tokens.values());
        JsonArray online = new JsonArray();
        JsonArray offline = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("user_ids")) {
            (loggedIn.contains(id.getAsString()) ? online : offline).add(id.getAsString());
        }
        JsonObject result = new JsonObject();
        result.add("online_users", online);
        result.add("offline_users", offline);
        return StubServer.ok(result);
    }

    /** Users may chat when they share an organization or are friends. */
    private Object talkAuth(String me, String other) {
        if (!data.usersById.containsKey(other)) {
            return StubServer.error(NOT_FOUND, "no such user");
        }
        boolean shared = false;
        for (JsonElement code : data.usersById.get(other).getAsJsonArray("orgs")) {
            shared |= isMember(me, code.getAsString());
        }
        boolean friend = friends.getOrDefault(me, new LinkedHashSet<>()).contains(other);
        JsonObject result = new JsonObject();
        result.addProperty("can_talk", shared || friend);
        return StubServer.ok(result);
    }
}
