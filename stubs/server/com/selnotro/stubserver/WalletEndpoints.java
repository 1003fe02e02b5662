package com.selnotro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The wallet: SMS codes for the bound mobile, the pay password, balances in cents, red envelopes
 * (equal or random shares) and web-app payments. Payment into a wallet is not rebuilt: every
 * balance starts at 0 and only a test's own call to {@link #credit} raises one. The SMS gateway
 * is not rebuilt either: the code "sent" is kept and a test reads it with {@link #secureCodeSentTo}.
 */
public class WalletEndpoints implements StubServer.EndpointGroup {

    public static final WalletEndpoints INSTANCE = new WalletEndpoints();

    static final int BALANCE_NOT_ENOUGH = 207001;
    static final int SECURE_CODE_WRONG = 207002;
    static final int MOBILE_INVALID = 207003;
    static final int MOBILE_NOT_VERIFIED = 207004;
    static final int PASSWORD_INVALID = 207005;
    static final int PAY_PASSWORD_WRONG = 207006;
    static final int MOBILE_NOT_BOUND = 207007;
    static final int PAY_PASSWORD_NOT_SET = 207008;
    static final int AMOUNT_INVALID = 207009;
    static final int NO_SUCH_RED_ENVELOPE = 207010;
    static final int NOT_ALLOWED_TO_GRAB = 207011;

    /** An envelope nobody took in full goes back to its giver after this long. */
    static final long EXPIRE_AFTER = 24L * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Envelope> envelopes = new LinkedHashMap<>();
    private final List<JsonObject> transactions = new ArrayList<>();
    private StubData data;

    static class Wallet {
        String mobile;
        String payPassword;
        long balance;
        /** The mobile whose code was verified last, waiting for its first pay password. */
        String verifiedMobile;
    }

    static class Envelope {
        String id;
        String senderId;
        String senderDomainId;
        String participantType;
        String receiverId;
        String receiverDomainId;
        String receiverName;
        String rule;
        String remark;
        long amount;
        int count;
        long createTime;
        final List<Long> shares = new ArrayList<>();
        final List<JsonObject> grabs = new ArrayList<>();
    }

    private WalletEndpoints() {
    }

    @Override
    public synchronized Object handle(StubData data, StubServer.Request request) {
        this.data = data;
        String[] s = request.segments();
        if (!"wallet".equals(s[0]) || null == request.userId) {
            return null;
        }
        Wallet wallet = walletOf(request.userId);
        JsonObject body = null == request.body ? new JsonObject() : request.body.getAsJsonObject();
        String route = request.method + " " + String.join("/", s);

        switch (route) {
            case "GET wallet":
                return StubServer.ok(walletJson(wallet));
            case "POST wallet/secure-codes":
                return sendSecureCode(str(body, "mobile"));
            case "POST wallet/secure-codes/verify":
                return verifySecureCode(wallet, str(body, "mobile"), str(body, "secure_code"));
            case "PUT wallet/mobile":
                return changeMobile(wallet, body);
            case "POST wallet/pay-password":
                return setPayPassword(wallet, str(body, "mobile"), str(body, "password"));
            case "POST wallet/pay-password/reset":
                return resetPayPassword(wallet, body);
            case "PUT wallet/pay-password":
                return modifyPayPassword(wallet, str(body, "original_password"), str(body, "new_password"));
            case "POST wallet/red-envelopes":
                return giveRedEnvelopes(request.userId, wallet, body);
            case "POST wallet/transactions":
                return pay(request.userId, wallet, body);
            default:
                break;
        }
        if (s.length == 4 && "red-envelopes".equals(s[1]) && "grab".equals(s[3]) && "POST".equals(request.method)) {
            return grab(request.userId, s[2]);
        }
        if (s.length == 3 && "red-envelopes".equals(s[1]) && "GET".equals(request.method)) {
            Envelope envelope = envelopes.get(s[2]);
            return null == envelope ? StubServer.error(NO_SUCH_RED_ENVELOPE, "no such red envelope") : StubServer.ok(detail(envelope));
        }
        return null;
    }

    // ---- for tests: the SMS gateway's and the payment side's part

    /** The last code sent to the mobile and not used yet, or null. */
    public synchronized String secureCodeSentTo(String mobile) {
        return sentCodes.get(mobile);
    }

    /** Pays cents into the user's wallet (the payment side, which is not rebuilt). */
    public synchronized void credit(String userId, long cents) {
        walletOf(userId).balance += cents;
    }

    public synchronized long balanceOf(String userId) {
        return walletOf(userId).balance;
    }

    public synchronized boolean payPasswordIs(String userId, String password) {
        return password.equals(walletOf(userId).payPassword);
    }

    public synchronized String mobileOf(String userId) {
        return walletOf(userId).mobile;
    }

    /** The user's wallet as new: no mobile, no pay password, balance 0, no envelopes given. */
    public synchronized void clear(String userId) {
        wallets.remove(userId);
        envelopes.values().removeIf(envelope -> envelope.senderId.equals(userId));
    }

    /** The envelope's shares not taken yet, in cents. */
    public synchronized List<Long> sharesLeft(String id) {
        return new ArrayList<>(envelopes.get(id).shares);
    }

    /** The ids of the envelopes the user gave, oldest first. */
    public synchronized List<String> envelopesGivenBy(String userId) {
        List<String> ids = new ArrayList<>();
        for (Envelope envelope : envelopes.values()) {
            if (envelope.senderId.equals(userId)) {
                ids.add(envelope.id);
            }
        }
        return ids;
    }

    // ---- account

    private Wallet walletOf(String userId) {
        return wallets.computeIfAbsent(userId, id -> new Wallet());
    }

    private static JsonObject walletJson(Wallet wallet) {
        JsonObject json = new JsonObject();
        json.addProperty("balance", wallet.balance);
        json.addProperty("mobile", wallet.mobile);
        json.addProperty("pay_password_set", null != wallet.payPassword);
        return json;
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return null == value || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isMobile(String mobile) {
        return null != mobile && mobile.matches("^(0|86|17951)?1[3-9][0-9]{9}$");
    }

    private static boolean isPayPassword(String password) {
        return null != password && password.matches("[0-9]{6}");
    }

    private Object sendSecureCode(String mobile) {
        if (!isMobile(mobile)) {
            return StubServer.error(MOBILE_INVALID, "invalid mobile number");
        }
        sentCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return StubServer.ok(null);
    }

    /** A code is good once, for the mobile it was sent to. */
    private boolean useCode(String mobile, String code) {
        if (null == mobile || null == code || !code.equals(sentCodes.get(mobile))) {
            return false;
        }
        sentCodes.remove(mobile);
        return true;
    }

    private Object verifySecureCode(Wallet wallet, String mobile, String code) {
        if (!useCode(mobile, code)) {
            return StubServer.error(SECURE_CODE_WRONG, "wrong or used SMS code");
        }
        wallet.verifiedMobile = mobile;
        JsonObject result = new JsonObject();
        result.addProperty("mobile", mobile);
        return StubServer.ok(result);
    }

    private Object setPayPassword(Wallet wallet, String mobile, String password) {
        if (null == mobile || !mobile.equals(wallet.verifiedMobile)) {
            return StubServer.error(MOBILE_NOT_VERIFIED, "verify the mobile first");
        }
        if (!isPayPassword(password)) {
            return StubServer.error(PASSWORD_INVALID, "the pay password must have 6 digits");
        }
        wallet.mobile = mobile;
        wallet.payPassword = password;
        wallet.verifiedMobile = null;
        return StubServer.ok(walletJson(wallet));
    }

    private Object resetPayPassword(Wallet wallet, JsonObject body) {
        String mobile = str(body, "mobile");
        if (null == wallet.mobile || !wallet.mobile.equals(mobile)) {
            return StubServer.error(MOBILE_NOT_BOUND, "this mobile is not the wallet's");
        }
        if (!isPayPassword(str(body, "password"))) {
            return StubServer.error(PASSWORD_INVALID, "the pay password must have 6 digits");
        }
        if (!useCode(mobile, str(body, "secure_code"))) {
            return StubServer.error(SECURE_CODE_WRONG, "wrong or used SMS code");
        }
        wallet.payPassword = str(body, "password");
        return StubServer.ok(null);
    }

    private Object checkPayPassword(Wallet wallet, String password) {
        if (null == wallet.payPassword) {
            return StubServer.error(PAY_PASSWORD_NOT_SET, "no pay password set");
        }
        if (!wallet.payPassword.equals(password)) {
            return StubServer.error(PAY_PASSWORD_WRONG, "wrong pay password");
        }
        return null;
    }

    private Object modifyPayPassword(Wallet wallet, String original, String password) {
        Object refused = checkPayPassword(wallet, original);
        if (null != refused) {
            return refused;
        }
        if (!isPayPassword(password)) {
            return StubServer.error(PASSWORD_INVALID, "the pay password must have 6 digits");
        }
        wallet.payPassword = password;
        return StubServer.ok(null);
    }

    private Object changeMobile(Wallet wallet, JsonObject body) {
        Object refused = checkPayPassword(wallet, str(body, "pay_password"));
        if (null != refused) {
            return refused;
        }
        String mobile = str(body, "mobile");
        if (!useCode(mobile, str(body, "secure_code"))) {
            return StubServer.error(SECURE_CODE_WRONG, "wrong or used SMS code");
        }
        wallet.mobile = mobile;
        return StubServer.ok(walletJson(wallet));
    }

    // ---- red envelopes

    /**
     * One envelope to the chat named by source_id, or one to each of "discussions"; amount is
     * each envelope's total in cents, split into count shares.
     */
    private Object giveRedEnvelopes(String userId, Wallet wallet, JsonObject body) {
        Object refused = checkPayPassword(wallet, str(body, "password"));
        if (null != refused) {
            return refused;
        }
        long amount = body.get("amount").getAsLong();
        int count = body.get("count").getAsInt();
        if (count < 1 || amount < count) {
            return StubServer.error(AMOUNT_INVALID, "each envelope needs at least one cent");
        }
        List<JsonObject> receivers = new ArrayList<>();
        if (body.has("discussions")) {
            for (JsonElement discussion : body.getAsJsonArray("discussions")) {
                JsonObject receiver = discussion.getAsJsonObject().deepCopy();
                receiver.addProperty("participant_type", "DISCUSSION");
                receivers.add(receiver);
            }
        } else {
            JsonObject receiver = new JsonObject();
            receiver.addProperty("id", str(body, "source_id"));
            receiver.addProperty("domain_id", str(body, "domain_id"));
            receiver.addProperty("name", str(body, "source_name"));
            receiver.addProperty("participant_type", str(body, "participant_type"));
            receivers.add(receiver);
        }
        if (receivers.isEmpty() || wallet.balance < amount * receivers.size()) {
            return StubServer.error(BALANCE_NOT_ENOUGH, "the balance is not enough");
        }
        JsonArray given = new JsonArray();
        for (JsonObject receiver : receivers) {
            Envelope envelope = new Envelope();
            envelope.id = UUID.randomUUID().toString();
            envelope.senderId = userId;
            envelope.senderDomainId = str(body, "sender_domain_id");
            envelope.participantType = str(receiver, "participant_type");
            envelope.receiverId = str(receiver, "id");
            envelope.receiverDomainId = str(receiver, "domain_id");
            envelope.receiverName = str(receiver, "name");
            envelope.rule = str(body, "rule");
            envelope.remark = str(body, "congratulations");
            envelope.amount = amount;
            envelope.count = count;
            envelope.createTime = System.currentTimeMillis();
            split(envelope);
            wallet.balance -= amount;
            envelopes.put(envelope.id, envelope);
            given.add(detail(envelope));
        }
        return StubServer.ok(given);
    }

    /** Equal shares (the last one takes any remainder) or random shares of at least one cent. */
    private void split(Envelope envelope) {
        long left = envelope.amount;
        for (int i = envelope.count; i > 0; i--) {
            long share;
            if (1 == i) {
                share = left;
            } else if ("RANDOM".equals(envelope.rule)) {
                // at most twice the mean of what is left, leaving a cent for each later share
                long max = Math.min(left - (i - 1), Math.max(1, 2 * left / i));
                share = 1 + (long) (random.nextDouble() * max);
                share = Math.min(share, max);
            } else {
                share = envelope.amount / envelope.count;
            }
            envelope.shares.add(share);
            left -= share;
        }
    }

    private boolean isExpired(Envelope envelope) {
        return System.currentTimeMillis() - envelope.createTime > EXPIRE_AFTER;
    }

    private JsonObject grabOf(Envelope envelope, String userId) {
        for (JsonObject grab : envelope.grabs) {
            if (userId.equals(grab.get("user_id").getAsString())) {
                return grab;
            }
        }
        return null;
    }

    /** A user takes one share, once; a one-to-one envelope only its receiver may take. */
    private Object grab(String userId, String id) {
        Envelope envelope = envelopes.get(id);
        if (null == envelope) {
            return StubServer.error(NO_SUCH_RED_ENVELOPE, "no such red envelope");
        }
        if ("USER".equalsIgnoreCase(envelope.participantType) && !userId.equals(envelope.receiverId)) {
            return StubServer.error(NOT_ALLOWED_TO_GRAB, "this red envelope is for someone else");
        }
        JsonObject grab = grabOf(envelope, userId);
        if (null == grab && !envelope.shares.isEmpty() && !isExpired(envelope)) {
            grab = new JsonObject();
            grab.addProperty("user_id", userId);
            JsonObject user = data.usersById.get(userId);
            grab.addProperty("name", null == user ? userId : user.get("name").getAsString());
            grab.addProperty("grabbed_money", envelope.shares.remove(0));
            grab.addProperty("grabbed_time", System.currentTimeMillis());
            envelope.grabs.add(grab);
            walletOf(userId).balance += grab.get("grabbed_money").getAsLong();
        }
        JsonObject result = new JsonObject();
        result.addProperty("transaction_id", envelope.id);
        result.addProperty("grabbed_money", null == grab ? 0 : grab.get("grabbed_money").getAsLong());
        result.addProperty("snapped_up", envelope.shares.isEmpty());
        result.addProperty("expired", isExpired(envelope));
        return StubServer.ok(result);
    }

    private JsonObject detail(Envelope envelope) {
        JsonObject json = new JsonObject();
        json.addProperty("transaction_id", envelope.id);
        json.addProperty("sender_id", envelope.senderId);
        json.addProperty("sender_domain_id", envelope.senderDomainId);
        json.addProperty("participant_type", envelope.participantType);
        json.addProperty("receiver_id", envelope.receiverId);
        json.addProperty("receiver_domain_id", envelope.receiverDomainId);
        json.addProperty("receiver_name", envelope.receiverName);
        json.addProperty("rule", envelope.rule);
        json.addProperty("remark", envelope.remark);
        json.addProperty("amount", envelope.amount);
        json.addProperty("count", envelope.count);
        json.addProperty("create_time", envelope.createTime);
        json.addProperty("expired", isExpired(envelope));
        JsonArray grabs = new JsonArray();
        envelope.grabs.forEach(grabs::add);
        json.add("grabbed_infos", grabs);
        return json;
    }

    // ---- web app payments

    private Object pay(String userId, Wallet wallet, JsonObject body) {
        Object refused = checkPayPassword(wallet, str(body, "password"));
        if (null != refused) {
            return refused;
        }
        long amount = body.get("amount").getAsLong();
        if (amount <= 0) {
            return StubServer.error(AMOUNT_INVALID, "the amount must be positive");
        }
        if (wallet.balance < amount) {
            return StubServer.error(BALANCE_NOT_ENOUGH, "the balance is not enough");
        }
        wallet.balance -= amount;
        JsonObject transaction = body.deepCopy();
        transaction.remove("password");
        transaction.addProperty("transaction_id", UUID.randomUUID().toString());
        transaction.addProperty("user_id", userId);
        transaction.addProperty("balance", wallet.balance);
        transactions.add(transaction);
        return StubServer.ok(transaction);
    }
}
