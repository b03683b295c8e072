package com.cyvalia.server;

import java.util.Collections;
import java.util.Map;

/**
 * One POST as the app sends it: an envelope (token, source, deviceUUID, appVersion, ... built by
 * AssembleRequestBady / StringTUtils) whose "data" holds the endpoint's own fields.
 * Fields the app encodes with Des3Util (token, phoneNumber, pwd, vcode, SNCode) are read with secret().
 */
final class ApiRequest {
    final String path;
    final Map<String, Object> envelope;
    final Map<String, Object> data;
    final State state;
    final Content content;
    private final String base;

    @SuppressWarnings("unchecked")
    ApiRequest(String path, Map<String, Object> envelope, State state, Content content, String base) {
        this.path = path;
        this.envelope = envelope;
        Object d = envelope.get("data");
        this.data = d instanceof Map ? (Map<String, Object>) d : Collections.emptyMap();
        this.state = state;
        this.content = content;
        this.base = base;
    }

    String str(String key) {
        Object v = data.get(key);
        return v == null ? null : v.toString();
    }

    /** A data field the app sent Des3Util-encoded, decoded with the shared key; null when absent. */
    String secret(String key) {
        String v = str(key);
        return v == null || v.isEmpty() ? null : Des3.decode(v);
    }

    Long lng(String key) {
        Object v = data.get(key);
        if (v == null || v.toString().isEmpty()) return null;
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    /** The logged-in account; refuses with -6006 (no or unknown token) or -8018 (token replaced). */
    State.Account account() {
        String token = envelopeToken();
        if (token == null) throw new ApiError(ApiError.TOKEN_INVALID, "请先登录");
        return state.byToken(token);
    }

    /** The account when a valid token came with the request, else null (anonymous browsing). */
    State.Account accountOrNull() {
        String token = envelopeToken();
        if (token == null) return null;
        try {
            return state.byToken(token);
        } catch (ApiError e) {
            return null;
        }
    }

    /** The token sent Des3-encoded in the envelope; one that does not decode counts as unknown (-6006). */
    private String envelopeToken() {
        Object t = envelope.get("token");
        if (t == null || t.toString().isEmpty()) return null;
        try {
            return Des3.decode(t.toString());
        } catch (ApiError e) {
            throw new ApiError(ApiError.TOKEN_INVALID, "登录已失效，请重新登录");
        }
    }

    /** Absolute address of a file the server serves ("files/cover/b101.png" -> http://host/files/...). */
    String url(String relative) {
        if (relative == null || relative.isEmpty() || relative.contains("://")) return relative;
        return base + relative;
    }
}
