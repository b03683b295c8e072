package com.cyvalia.server;

/**
 * A refusal: answered as {"code": code, "msg": msg, "result": null}. Codes the app branches on:
 * -6006 not logged in / token unknown, -8018 token replaced by a newer login,
 * -2 nothing to report (version check), -7978 SMS code already sent and still valid.
 */
public class ApiError extends RuntimeException {
    public static final int FAIL = -1;
    public static final int NO_DATA = -2;
    public static final int TOKEN_INVALID = -6006;
    public static final int TOKEN_REPLACED = -8018;
    public static final int CODE_STILL_VALID = -7978;

    final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
