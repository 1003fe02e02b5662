/*
 * Stores BingPostMessage objects in BingTable: saveMessage writes the query columns, the Gson JSON
 * and the class name, and query reads rows back newest first as their stored class. queryBing,
 * queryAll, markRead and the search methods all build on query. queryMessages and searchContacts
 * load every post and filter in memory, while queryByKeyword filters in SQL on content_. markRead
 * rewrites the whole row through saveMessage.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.BingTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Stores bing posts: the row keeps the post's class and fields as JSON, with its text apart for
 * searching.
 */
public class BingDao extends BaseDao {

    private static final BingDao sInstance = new BingDao();

    private final Gson mGson = new Gson();

    public static BingDao getInstance() {
        return sInstance;
    }

    /**
     * content_ is filled only for BingTextMessage, so keyword search can find only text bings.
     * read_ holds the text form of read, which is the string "null" when read is unset.
     */
    public boolean saveMessage(Context context, BingPostMessage message) {
        ContentValues values = new ContentValues();
        values.put("bing_id_", message.mBingId);
        values.put("delivery_id_", message.deliveryId);
        values.put("from_", message.from);
        values.put("to_", message.to);
        values.put("delivery_time_", message.deliveryTime);
        values.put("read_", String.valueOf(message.read));
        values.put("content_", message instanceof BingTextMessage ? ((BingTextMessage) message).mContent : null);
        values.put("kind_", message.getClass().getName());
        values.put("json_", mGson.toJson(message));
        // A row that clashes on a unique key is replaced; false means the insert returned -1.
        return -1 != getDatabase().insertWithOnConflict(BingTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public BingPostMessage queryBing(String bingId) {
        // Rows come newest first, so if several rows share the bing id, the newest is returned.
        List<ChatPostMessage> messages = query("bing_id_ = ?", new String[]{bingId});
        return messages.isEmpty() ? null : (BingPostMessage) messages.get(0);
    }

    /** The bing posts, newest first. */
    public List<BingPostMessage> queryAll() {
        List<BingPostMessage> posts = new ArrayList<>();
        // The list keeps query's newest-first order.
        for (ChatPostMessage message : query(null, null)) {
            posts.add((BingPostMessage) message);
        }
        return posts;
    }

    /**
     * The posts of the bing id, or of the bings exchanged with the person id (sent by them or to
     * them: the bing search asks with a contact searchContacts found); a list the caller may add to.
     */
    public List<ChatPostMessage> queryMessages(Context context, String id) {
        List<ChatPostMessage> found = new ArrayList<>();
        for (BingPostMessage post : queryAll()) {
            boolean member = false;
            // A null member list counts as having no members.
            for (BingMember person : null == post.mMemberList ? new ArrayList<BingMember>() : post.mMemberList) {
                // The |= keeps member true once any member matches. For example, id "u7" finds a
                // post sent by u7, a post listing u7 as a member, or a post whose bing id is "u7".
                member |= id.equals(person.mUserId);
            }
            if (id.equals(post.mBingId) || id.equals(post.from) || member) {
                found.add(post);
            }
        }
        return found;
    }

    public List<ChatPostMessage> queryByKeyword(Context context, String keyword) {
        // The keyword is wrapped in % wildcards, and % or _ inside the keyword also act as
        // wildcards. SQLite LIKE ignores case for ASCII letters by default. Rows whose content_ is
        // null never match.
        return query("content_ like ?", new String[]{"%" + keyword + "%"});
    }

    public void markRead(String bingId, ReadStatus readStatus) {
        // When no bing with this id is stored, nothing happens.
        BingPostMessage message = queryBing(bingId);
        if (null != message) {
            message.read = readStatus;
            saveMessage(null, message);
        }
    }

    /**
     * The people the user exchanged bings with (senders and receivers other than the user) whose
     * name holds the keyword, each with the number of those bings.
     */
    public List<BingWithContactSearch> searchContacts(Context context, String keyword) {
        // Both sides are lowercased with Locale.ROOT, so the keyword "ANN" matches the name
        // "Joanna".
        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        LinkedHashMap<String, BingWithContactSearch> found = new LinkedHashMap<>();
        for (BingPostMessage post : queryAll()) {
            // The member list is copied so that adding the sender below leaves the post's own list
            // unchanged.
            List<BingMember> people = null == post.mMemberList ? new ArrayList<BingMember>() : new ArrayList<>(post.mMemberList);
            // The sender is built from the post's from fields so it is matched and counted like
            // any member.
            BingMember sender = new BingMember();
            sender.mUserId = post.from;
            sender.mDomainId = post.mFromDomain;
            sender.mName = post.mFromName;
            people.add(sender);
            for (BingMember person : people) {
                // Skips people without a name, the current user, and names that do not contain the
                // keyword.
                if (null == person.mName || User.isCurrentUser(context, person.mUserId)
                        || !person.mName.toLowerCase(Locale.ROOT).contains(lowerKeyword)) {
                    continue;
                }
                // Contacts are keyed by user id; the domain and name seen first are kept. The
                // LinkedHashMap keeps first-seen order, which follows the posts' newest-first
                // order.
                BingWithContactSearch contact = found.get(person.mUserId);
                if (null == contact) {
                    contact = new BingWithContactSearch();
                    contact.mId = person.mUserId;
                    contact.mDomainId = person.mDomainId;
                    contact.mName = person.mName;
                    found.put(person.mUserId, contact);
                }
                // Counts every appearance, so a person listed both as sender and as a member of
                // the same post adds two.
                contact.mCount++;
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Reads all columns, newest first; a row whose class is missing from this build is skipped,
     * and the cursor is always closed.
     */
    private List<ChatPostMessage> query(String selection, String[] args) {
        List<ChatPostMessage> messages = new ArrayList<>();
        Cursor cursor = getDatabase().query(BingTable.TABLE_NAME, null, selection, args, null, null, "delivery_time_ desc");
        try {
            while (cursor.moveToNext()) {
                try {
                    Class<?> kind = Class.forName(cursor.getString(cursor.getColumnIndexOrThrow("kind_")));
                    messages.add((ChatPostMessage) mGson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json_")), kind));
                } catch (ClassNotFoundException e) {
                    // a row of a kind this build lacks is skipped
                }
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
