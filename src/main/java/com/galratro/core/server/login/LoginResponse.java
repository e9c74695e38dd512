/*
 * Copies the login reply's uid, token and account. optString leaves "" for any field the reply
 * lacks, never null.
 */
package com.galratro.core.server.login;

import org.json.JSONObject;

/**
 * The SDK service's answer to a login.
 */
public class LoginResponse {
    public final String uid;
    public final String token;
    public final String account;

    public LoginResponse(JSONObject data) {
        uid = data.optString("uid");
        token = data.optString("token");
        account = data.optString("account");
    }
}
