package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Dropboxes: folders and files of a user, a discussion or an organization (seed "dropbox").
 * GET/POST dropbox/{domain}/{type}/{source}/files?parent_id= lists a folder / uploads a file
 * (name, extension, content base64), makes a folder (dir), copies another dropbox's file
 * (copy_from) or saves a chat's media (name, extension, media_id); GET/PUT/DELETE .../files/{id} reads, renames (name) or moves (parent_id), deletes;
 * GET .../files/{id}/content the bytes. GET medias/{media}/translate?type= renders a text file's
 * pages (or an image) as PNG pages, served by GET medias/{media}/pages/{n}; a media sent in a chat
 * (MediaEndpoints) is rendered as the kind the type names. A file's bytes are kept in the media
 * center too, under its media id (GET medias/{media}), for a file sent in a chat.
 * A user's dropbox is its owner's; a discussion's is its members'. An item's owner_id is the source
 * (whose dropbox it is), creator_id who put it there. Rename, move and delete: the user's own
 * dropbox, else the one who put the file there, and in a restricted folder the source's owner only.
 * GET/PUT dropbox/{domain}/{type}/{source}/settings: the file permission the source's owner sets
 * (read_only); members other than the owner may then add, rename, move or delete nothing.
 */
class DropboxEndpoints implements StubServer.EndpointGroup {

    static final int NO_RIGHT = 204003;
    static final int TRANSFORM_FAILED = 202401;
    private static final int LINES_PER_PAGE = 40;

    private final Map<String, JsonObject> mFiles = new LinkedHashMap<>();
    private final Map<String, byte[]> mContents = new HashMap<>();
    /** Chat media asked to be rendered, as files of the kind asked for, by media id. */
    private final Map<String, JsonObject> mChatMedias = new HashMap<>();
    /** The read-only dropboxes ("type/source"), as their owners set them. */
    private final Set<String> mReadOnly = new HashSet<>();
    private boolean mSeeded;
    private int mNextId = 1;

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId) {
            return null;
        }
        seed(data);
        if (s.length == 5 && "dropbox".equals(s[0]) && "settings".equals(s[4])) {
            return settings(data, request, s[2], s[3]);
        }
        if (s.length >= 5 && "dropbox".equals(s[0]) && "files".equals(s[4])) {
            String type = s[2];
            String sourceId = s[3];
            if (!canRead(data, request.userId, type, sourceId)) {
                return StubServer.error(NO_RIGHT, "not your dropbox");
            }
            if (s.length == 5) {
                return "GET".equals(request.method) ? list(type, sourceId, request.query.get("parent_id"))
                        : "POST".equals(request.method) ? create(data, request, type, sourceId) : null;
            }
            JsonObject file = mFiles.get(s[5]);
            if (null == file || !type.equals(file.get("source_type").getAsString()) || !sourceId.equals(file.get("source_id").getAsString())) {
                return StubServer.error(404, "no such file");
            }
            if (s.length == 7 && "content".equals(s[6]) && "GET".equals(request.method)) {
                return new StubServer.Raw("application/octet-stream", mContents.getOrDefault(s[5], new byte[0]));
            }
            if (s.length != 6) {
                return null;
            }
            switch (request.method) {
                case "GET":
                    return StubServer.ok(file);
                case "PUT":
                    return change(data, request, file);
                case "DELETE":
                    return delete(data, request.userId, file);
                default:
                    return null;
            }
        }
        if (s.length == 3 && "medias".equals(s[0]) && "translate".equals(s[2]) && "GET".equals(request.method)) {
            return translate(data, request.userId, s[1], request.query.getOrDefault("type", ""));
        }
        if (s.length == 4 && "medias".equals(s[0]) && "pages".equals(s[2]) && "GET".equals(request.method)) {
            return page(data, request.userId, s[1], Integer.parseInt(s[3]));
        }
        return null;
    }

    private void seed(StubData data) {
        if (mSeeded) {
            return;
        }
        mSeeded = true;
        JsonArray seeded = data.seed.getAsJsonArray("dropbox");
        if (null == seeded) {
            return;
        }
        for (JsonElement element : seeded) {
            JsonObject file = element.getAsJsonObject().deepCopy();
            JsonElement content = file.remove("content");
            if (null != content) {
                mContents.put(file.get("id").getAsString(), content.getAsString().getBytes(StandardCharsets.UTF_8));
            }
            file.addProperty("size", mContents.getOrDefault(file.get("id").getAsString(), new byte[0]).length);
            file.addProperty("media_id", "media-" + file.get("id").getAsString());
            if (null != content) {
                MediaEndpoints.put("media-" + file.get("id").getAsString(), mContents.get(file.get("id").getAsString()));
            }
            mFiles.put(file.get("id").getAsString(), file);
        }
    }

    private boolean canRead(StubData data, String userId, String type, String sourceId) {
        if ("User".equals(type)) {
            return userId.equals(sourceId);
        }
        if ("Discussion".equals(type)) {
            JsonObject discussion = discussion(data, sourceId);
            if (null == discussion) {
                return false;
            }
            for (JsonElement member : discussion.getAsJsonArray("members")) {
                if (userId.equals(member.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return "Organization".equals(type);
    }

    private static JsonObject discussion(StubData data, String discussionId) {
        JsonArray discussions = data.seed.getAsJsonArray("discussions");
        for (JsonElement element : null == discussions ? new JsonArray() : discussions) {
            if (discussionId.equals(element.getAsJsonObject().get("discussion_id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The one whose dropbox it is: the user, the discussion's owner (no one for an organization). */
    private static String sourceOwner(StubData data, String type, String sourceId) {
        if ("User".equals(type)) {
            return sourceId;
        }
        JsonObject discussion = "Discussion".equals(type) ? discussion(data, sourceId) : null;
        return null == discussion ? null : discussion.get("owner_id").getAsString();
    }

    private boolean inRestrictedFolder(JsonObject file) {
        String parentId = str(file, "parent_id");
        while (!parentId.isEmpty()) {
            JsonObject parent = mFiles.get(parentId);
            if (null == parent) {
                return false;
            }
            if (parent.has("restricted") && parent.get("restricted").getAsBoolean()) {
                return true;
            }
            parentId = str(parent, "parent_id");
        }
        return false;
    }

    private boolean mayChange(StubData data, String userId, JsonObject file) {
        String type = file.get("source_type").getAsString();
        String owner = sourceOwner(data, type, file.get("source_id").getAsString());
        if ("User".equals(type) || readOnlyFor(data, userId, type, file.get("source_id").getAsString())) {
            return userId.equals(owner);
        }
        if (inRestrictedFolder(file)) {
            return userId.equals(owner);
        }
        return userId.equals(str(file, "creator_id")) || userId.equals(owner);
    }

    private Object list(String type, String sourceId, String parentId) {
        JsonArray list = new JsonArray();
        String parent = null == parentId ? "" : parentId;
        for (JsonObject file : mFiles.values()) {
            if (type.equals(file.get("source_type").getAsString()) && sourceId.equals(file.get("source_id").getAsString())
                    && parent.equals(str(file, "parent_id"))) {
                list.add(file);
            }
        }
        return StubServer.ok(list);
    }

    /** The members other than the source's owner may only read the files of a read-only dropbox. */
    private boolean readOnlyFor(StubData data, String userId, String type, String sourceId) {
        return mReadOnly.contains(type + "/" + sourceId) && !userId.equals(sourceOwner(data, type, sourceId));
    }

    /** GET: the dropbox's file permission; PUT {read_only}: its owner sets it. */
    private Object settings(StubData data, StubServer.Request request, String type, String sourceId) {
        if (!canRead(data, request.userId, type, sourceId)) {
            return StubServer.error(NO_RIGHT, "not your dropbox");
        }
        if ("PUT".equals(request.method)) {
            if (!request.userId.equals(sourceOwner(data, type, sourceId))) {
                return StubServer.error(NO_RIGHT, "only the owner sets the file permission");
            }
            if (request.body.getAsJsonObject().get("read_only").getAsBoolean()) {
                mReadOnly.add(type + "/" + sourceId);
            } else {
                mReadOnly.remove(type + "/" + sourceId);
            }
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("read_only", mReadOnly.contains(type + "/" + sourceId));
        settings.addProperty("writable", !readOnlyFor(data, request.userId, type, sourceId));
        return StubServer.ok(settings);
    }

    private Object create(StubData data, StubServer.Request request, String type, String sourceId) {
        if (readOnlyFor(data, request.userId, type, sourceId)) {
            return StubServer.error(NO_RIGHT, "the files are read only");
        }
        JsonObject body = request.body.getAsJsonObject();
        String parentId = request.query.getOrDefault("parent_id", "");
        if (!parentId.isEmpty() && !mFiles.containsKey(parentId)) {
            return StubServer.error(404, "no such folder");
        }
        JsonObject file = new JsonObject();
        byte[] content = new byte[0];
        if (body.has("copy_from")) {
            JsonObject from = body.getAsJsonObject("copy_from");
            JsonObject original = mFiles.get(from.get("id").getAsString());
            if (null == original || !canRead(data, request.userId, original.get("source_type").getAsString(), original.get("source_id").getAsString())) {
                return StubServer.error(NO_RIGHT, "can't read that file");
            }
            file.addProperty("name", str(original, "name"));
            file.addProperty("extension", str(original, "extension"));
            content = mContents.getOrDefault(original.get("id").getAsString(), new byte[0]);
        } else if (body.has("media_id")) {
            content = MediaEndpoints.media(body.get("media_id").getAsString());
            if (null == content) {
                return StubServer.error(404, "no such media");
            }
            file.addProperty("name", body.get("name").getAsString());
            file.addProperty("extension", body.has("extension") ? body.get("extension").getAsString() : "");
        } else {
            file.addProperty("name", body.get("name").getAsString());
            file.addProperty("extension", body.has("extension") ? body.get("extension").getAsString() : "");
            file.addProperty("dir", body.has("dir") && body.get("dir").getAsBoolean());
            if (body.has("content")) {
                content = Base64.getDecoder().decode(body.get("content").getAsString());
            }
        }
        String id = "dbx-" + (mNextId++);
        file.addProperty("id", id);
        file.addProperty("parent_id", parentId);
        file.addProperty("domain_id", request.segments()[1]);
        file.addProperty("source_type", type);
        file.addProperty("source_id", sourceId);
        file.addProperty("owner_id", sourceId);
        file.addProperty("creator_id", request.userId);
        file.addProperty("creator", data.usersById.get(request.userId).get("name").getAsString());
        file.addProperty("modify_time", System.currentTimeMillis());
        file.addProperty("size", content.length);
        file.addProperty("media_id", "media-" + id);
        MediaEndpoints.put("media-" + id, content);
        mFiles.put(id, file);
        mContents.put(id, content);
        return StubServer.ok(file);
    }

    private Object change(StubData data, StubServer.Request request, JsonObject file) {
        if (!mayChange(data, request.userId, file)) {
            return StubServer.error(NO_RIGHT, "no right to change this file");
        }
        JsonObject body = request.body.getAsJsonObject();
        if (body.has("name")) {
            file.addProperty("name", body.get("name").getAsString());
        }
        if (body.has("parent_id")) {
            String to = body.get("parent_id").getAsString();
            JsonObject folder = mFiles.get(to);
            if (!to.isEmpty() && (null == folder || !folder.get("source_id").equals(file.get("source_id")))) {
                return StubServer.error(404, "no such folder");
            }
            boolean restricted = null != folder && (inRestrictedFolder(folder) || folder.has("restricted") && folder.get("restricted").getAsBoolean());
            if (restricted && !request.userId.equals(sourceOwner(data, file.get("source_type").getAsString(), file.get("source_id").getAsString()))) {
                return StubServer.error(NO_RIGHT, "restricted folder");
            }
            file.addProperty("parent_id", to);
        }
        file.addProperty("modify_time", System.currentTimeMillis());
        return StubServer.ok(file);
    }

    private Object delete(StubData data, String userId, JsonObject file) {
        if (!mayChange(data, userId, file)) {
            return StubServer.error(NO_RIGHT, "no right to delete this file");
        }
        List<String> gone = new ArrayList<>();
        gone.add(file.get("id").getAsString());
        for (int i = 0; i < gone.size(); i++) {
            for (JsonObject child : mFiles.values()) {
                if (gone.get(i).equals(str(child, "parent_id"))) {
                    gone.add(child.get("id").getAsString());
                }
            }
        }
        for (String id : gone) {
            mFiles.remove(id);
            mContents.remove(id);
        }
        return StubServer.ok(null);
    }

    private JsonObject byMedia(StubData data, String userId, String mediaId) {
        for (JsonObject file : mFiles.values()) {
            if (mediaId.equals(str(file, "media_id"))
                    && canRead(data, userId, file.get("source_type").getAsString(), file.get("source_id").getAsString())) {
                return file;
            }
        }
        return null;
    }

    private Object translate(StubData data, String userId, String mediaId, String type) {
        JsonObject file = byMedia(data, userId, mediaId);
        if (null == file && null != MediaEndpoints.media(mediaId)) {
            file = new JsonObject();
            file.addProperty("id", "media-" + mediaId);
            file.addProperty("extension", type);
            mContents.put("media-" + mediaId, MediaEndpoints.media(mediaId));
            mChatMedias.put(mediaId, file);
        }
        if (null == file) {
            return StubServer.error(404, "no such media");
        }
        int pages = pageCount(file);
        if (pages == 0) {
            return StubServer.error(TRANSFORM_FAILED, "this kind of file can't be converted");
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < pages; i++) {
            list.add("medias/" + mediaId + "/pages/" + i);
        }
        return StubServer.ok(list);
    }

    /** Text: one page per 40 lines; an image: itself; anything else can't be converted. */
    private int pageCount(JsonObject file) {
        String extension = str(file, "extension").toLowerCase();
        byte[] content = mContents.getOrDefault(file.get("id").getAsString(), new byte[0]);
        if ("txt".equals(extension)) {
            int lines = new String(content, StandardCharsets.UTF_8).split("\n", -1).length;
            return Math.max(1, (lines + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        }
        return "png".equals(extension) || "jpg".equals(extension) || "jpeg".equals(extension) ? 1 : 0;
    }

    private Object page(StubData data, String userId, String mediaId, int index) {
        JsonObject file = null != byMedia(data, userId, mediaId) ? byMedia(data, userId, mediaId) : mChatMedias.get(mediaId);
        if (null == file || index < 0 || index >= pageCount(file)) {
            return StubServer.error(404, "no such page");
        }
        byte[] content = mContents.get(file.get("id").getAsString());
        if (!"txt".equalsIgnoreCase(str(file, "extension"))) {
            return new StubServer.Raw("image/" + str(file, "extension").toLowerCase(), content);
        }
        String[] lines = new String(content, StandardCharsets.UTF_8).split("\n", -1);
        BufferedImage image = new BufferedImage(600, 20 * LINES_PER_PAGE + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < LINES_PER_PAGE && index * LINES_PER_PAGE + i < lines.length; i++) {
            g.drawString(lines[index * LINES_PER_PAGE + i], 20, 30 + 20 * i);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return StubServer.error(TRANSFORM_FAILED, e.toString());
        }
        return new StubServer.Raw("image/png", out.toByteArray());
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
