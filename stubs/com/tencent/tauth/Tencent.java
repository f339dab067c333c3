// Stand-in for the QQ open SDK (not served by any registry): a sign-in and share service. Sign-in
// answers its listener at once with an openid and access token made from the app id the instance was
// created with; a share answers complete; an activity result handed back answers the given listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.connect.auth.QQToken;
import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        JSONObject response = new JSONObject();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    response.put(key, extras.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        listener.onComplete(response);
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        long expiresIn = 7776000L;
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", "openid-" + token.getAppId());
            response.put("access_token", "token-" + token.getAppId());
            response.put("expires_in", expiresIn);
            response.put("expires_time", System.currentTimeMillis() + expiresIn * 1000);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }
}
