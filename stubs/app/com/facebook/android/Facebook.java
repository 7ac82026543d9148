/*
 * Stand-in for the Facebook Android SDK's Facebook object: sign-in is not rebuilt here.
 * authorize asks the Facebook app for a token through startActivityForResult; the host hands
 * the result back to the calling activity, which forwards it to authorizeCallback. RESULT_OK
 * carries "access_token" and "expires_in" (seconds) as the Facebook app returns them; any other
 * result is a cancel. request("me") answers the signed-in stand-in account, derived from its token.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private DialogListener authListener;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authListener = listener;
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", android.text.TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, DEFAULT_AUTH_ACTIVITY_CODE);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE || authListener == null) {
            return;
        }
        DialogListener listener = authListener;
        authListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            setAccessToken(data.getStringExtra("access_token"));
            long expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
            setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            values.putString("expires_in", String.valueOf(expiresIn));
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }

    /** Answers "me" for the account that holds the current token, as the Graph API's JSON. */
    public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
        try {
            if (accessToken == null || !"me".equals(graphPath)) {
                return new JSONObject().put("error", new JSONObject().put("message", "An active access token is required")).toString();
            }
            String id = String.valueOf(accessToken.hashCode() & 0x7fffffffL);
            return new JSONObject().put("id", id).put("name", "Facebook User " + id)
                    .put("email", "user" + id + "@facebook.example").put("link", "http://www.facebook.com/" + id).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void logout(Context context) {
        setAccessToken(null);
        setAccessExpires(0);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
