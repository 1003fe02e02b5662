package com.selnotro.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Login area endpoints: the captcha image, the login user, signing the user
 * agreement, changing the password. (The login itself is Endpoints' POST token; GET domain/settings is ChatEndpoints'.)
 */
class LoginEndpoints implements StubServer.EndpointGroup {

    /** The old password given to a password change is wrong. */
    static final int OLD_PASSWORD_WRONG = 201011;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        String route = request.method + " " + s[0];
        if ("GET captcha".equals(route) && s.length == 2) {
            // the same URL (same time stamp) shows the same code; a new one makes a new code
            String stamp = s[1] + "@" + request.query.get("t");
            String code = stamp.equals(data.captchaStamps.get(s[1])) && data.captchas.containsKey(s[1])
                    ? data.captchas.get(s[1]) : String.format("%04d", RANDOM.nextInt(10000));
            data.captchas.put(s[1], code);
            data.captchaStamps.put(s[1], stamp);
            return new StubServer.Raw("image/png", captchaImage(code));
        }
        String me = request.userId;
        if (null == me) {
            return null;
        }
        if ("GET users".equals(route) && s.length == 2) {
            JsonObject user = data.usersById.get(s[1]);
            if (null == user) {
                return StubServer.error(404, "no such user");
            }
            JsonObject shown = user.deepCopy();
            shown.remove("password");
            shown.addProperty("domain_id", "atwork");
            return StubServer.ok(shown);
        }
        if ("POST users".equals(route) && s.length == 3 && me.equals(s[1])) {
            JsonObject user = data.usersById.get(me);
            if ("agreement".equals(s[2])) {
                user.addProperty("agreement_signed", true);
                return StubServer.ok(null);
            }
            if ("password".equals(s[2])) {
                return changePassword(data, user, request.body.getAsJsonObject());
            }
        }
        return null;
    }

    private Object changePassword(StubData data, JsonObject user, JsonObject body) {
        String username = user.get("username").getAsString();
        String oldPassword = decryptPassword(username, body.get("old_password").getAsString());
        if (!user.get("password").getAsString().equals(oldPassword)) {
            return StubServer.error(OLD_PASSWORD_WRONG, "the current password is wrong");
        }
        String newPassword = decryptPassword(username, body.get("new_password").getAsString());
        if (null == newPassword || newPassword.isEmpty()) {
            return StubServer.error(400, "no new password");
        }
        user.addProperty("password", newPassword);
        user.remove("initial_password");
        // the old tokens stop working; the reply carries a new one
        String userId = user.get("user_id").getAsString();
        data.tokens.values().removeIf(userId::equals);
        JsonObject result = new JsonObject();
        result.addProperty("user_id", userId);
        result.addProperty("access_token", data.issueToken(userId));
        return StubServer.ok(result);
    }

    /** Reverses the app's PasswordEncryptor; null when the text is not such a password. */
    static String decryptPassword(String username, String encrypted) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(username.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // The captcha as a PNG: the digits drawn as seven-segment figures, black on white.

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int DIGIT_W = 12, DIGIT_H = 20, GAP = 4;

    static byte[] captchaImage(String code) {
        int width = code.length() * (DIGIT_W + GAP) + GAP;
        int height = DIGIT_H + 2 * GAP;
        boolean[][] ink = new boolean[height][width];
        for (int i = 0; i < code.length(); i++) {
            int on = SEGMENTS[code.charAt(i) - '0'];
            int x = GAP + i * (DIGIT_W + GAP);
            int y = GAP;
            int half = DIGIT_H / 2;
            if ((on & 1) != 0) fill(ink, x, y, DIGIT_W, 2);
            if ((on & 2) != 0) fill(ink, x + DIGIT_W - 2, y, 2, half);
            if ((on & 4) != 0) fill(ink, x + DIGIT_W - 2, y + half, 2, half);
            if ((on & 8) != 0) fill(ink, x, y + DIGIT_H - 2, DIGIT_W, 2);
            if ((on & 16) != 0) fill(ink, x, y + half, 2, half);
            if ((on & 32) != 0) fill(ink, x, y, 2, half);
            if ((on & 64) != 0) fill(ink, x, y + half - 1, DIGIT_W, 2);
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                for (boolean[] row : ink) {
                    deflater.write(0);
                    for (boolean dot : row) {
                        deflater.write(dot ? 0 : 255);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(boolean[][] ink, int x, int y, int w, int h) {
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                ink[row][col] = true;
            }
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
