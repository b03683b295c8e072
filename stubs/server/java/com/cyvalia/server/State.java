package com.cyvalia.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the server keeps while it runs: accounts (seeded from data/accounts.json), login tokens,
 * SMS codes it has "sent", and per account the books added to the rack, unlocked and collected.
 * Endpoints are called under this object's lock (see StandInServer), so nothing here is synchronized.
 */
final class State {
    /** An SMS code may be sent again after this many seconds; before that sendCode answers -7978. */
    static final long SMS_RESEND_SECONDS = 60;
    /** An SMS code is accepted for this many seconds after it was sent. */
    static final long SMS_VALID_SECONDS = 300;

    static final class Account {
        String guid;
        String phone;
        String password;
        String nickName;
        int sex;
        String headPortrait;
        LocalDate vipUntil;
        int memType = 1;
        int pushStatus = 1;
        Long level;
        Long levelId;
        /** The current token; older tokens of this account answer -8018. */
        String token;
        /** The WeChat account bound to this one (wx_for_xiaofan). */
        String unionid;
        /** Books on the account's rack (added by SN code or bought) -> valid until. */
        final Map<Long, LocalDate> books = new LinkedHashMap<>();
        final Set<Long> unlocked = new LinkedHashSet<>();
        final Set<Long> collected = new LinkedHashSet<>();
        /** Lesson modules (moduleCode) the user has studied: their status and the units' progress on the book pages. */
        final Set<String> studied = new LinkedHashSet<>();
        /** The book the user opened last (updateLatestReadBook). */
        Long latestRead;
        /** Per calendar book (bookId), the day of the story the user read last (addCalendarBookRead): yearDate, monthDate, moduleDate. */
        final Map<Long, Map<String, Object>> lastRead = new HashMap<>();

        boolean isVip() {
            return vipUntil != null && !vipUntil.isBefore(LocalDate.now());
        }
    }

    private static final class Sms {
        final String code;
        final long sentAt;

        Sms(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private final Map<String, Account> byPhone = new LinkedHashMap<>();
    /** Every token ever issued -> account guid (a replaced token stays here to answer -8018). */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Account> byGuid = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    State(List<Object> seedAccounts, String defaultHead) {
        for (Object o : seedAccounts) {
            Map<String, Object> m = (Map<String, Object>) o;
            Account a = create((String) m.get("phone"), (String) m.get("password"), defaultHead);
            if (m.get("nickName") != null) a.nickName = (String) m.get("nickName");
            if (m.get("sex") != null) a.sex = ((Number) m.get("sex")).intValue();
            if (m.get("headPortrait") != null) a.headPortrait = (String) m.get("headPortrait");
            if (m.get("vipUntil") != null) a.vipUntil = LocalDate.parse((String) m.get("vipUntil"));
            if (m.get("memType") != null) a.memType = ((Number) m.get("memType")).intValue();
            if (m.get("levelId") != null) a.levelId = ((Number) m.get("levelId")).longValue();
            for (Object b : (List<Object>) m.getOrDefault("books", new ArrayList<>())) {
                Map<String, Object> book = (Map<String, Object>) b;
                a.books.put(((Number) book.get("bookId")).longValue(), LocalDate.parse((String) book.get("validUntil")));
            }
            for (Object b : (List<Object>) m.getOrDefault("unlocked", new ArrayList<>())) a.unlocked.add(((Number) b).longValue());
            for (Object c : (List<Object>) m.getOrDefault("studied", new ArrayList<>())) a.studied.add((String) c);
        }
    }

    Account byPhone(String phone) {
        return byPhone.get(phone);
    }

    Account byGuid(String guid) {
        return byGuid.get(guid);
    }

    Account byUnionid(String unionid) {
        for (Account a : byPhone.values()) if (unionid.equals(a.unionid)) return a;
        return null;
    }

    void bind(Account a, String unionid) {
        if (unionid == null) return;
        Account before = byUnionid(unionid);
        if (before != null) before.unionid = null;
        a.unionid = unionid;
    }

    /** The code last sent to phone for sendType and not yet used: what the phone's owner reads in the SMS. */
    String smsSent(String phone, String sendType) {
        Sms s = sms.get(phone + "|" + sendType);
        return s == null ? null : s.code;
    }

    Account create(String phone, String password, String defaultHead) {
        Account a = new Account();
        a.guid = UUID.randomUUID().toString().replace("-", "");
        a.phone = phone;
        a.password = password;
        a.nickName = "学员" + phone.substring(Math.max(0, phone.length() - 4));
        a.headPortrait = defaultHead;
        byPhone.put(phone, a);
        byGuid.put(a.guid, a);
        return a;
    }

    void delete(Account a) {
        byPhone.remove(a.phone);
        byGuid.remove(a.guid);
        tokens.values().removeIf(a.guid::equals);
    }

    /** A new login: issues a token; the account's previous token stops working (-8018). */
    String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.token = token;
        tokens.put(token, a.guid);
        return token;
    }

    void logout(Account a) {
        tokens.remove(a.token);
        a.token = null;
    }

    Account byToken(String token) {
        String guid = tokens.get(token);
        Account a = guid == null ? null : byGuid.get(guid);
        if (a == null) throw new ApiError(ApiError.TOKEN_INVALID, "登录已失效，请重新登录");
        if (!token.equals(a.token)) throw new ApiError(ApiError.TOKEN_REPLACED, "账号已在其他设备登录");
        return a;
    }

    /** "Sends" a 6-digit code: kept here and written to the server log by the caller. */
    String sendSms(String phone, String sendType) {
        String key = phone + "|" + sendType;
        Sms last = sms.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < SMS_RESEND_SECONDS * 1000) {
            throw new ApiError(ApiError.CODE_STILL_VALID, "验证码已发送，请查收短信");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(key, new Sms(code, now));
        return code;
    }

    /** Checks and uses up the code sent to phone for sendType. */
    void checkSms(String phone, String sendType, String code) {
        String key = phone + "|" + sendType;
        Sms sent = sms.get(key);
        if (sent == null || code == null || !sent.code.equals(code)) throw new ApiError(ApiError.FAIL, "验证码错误");
        if (System.currentTimeMillis() - sent.sentAt > SMS_VALID_SECONDS * 1000) {
            sms.remove(key);
            throw new ApiError(ApiError.FAIL, "验证码已过期，请重新获取");
        }
        sms.remove(key);
    }
}
