// Stand-in for the QQ open SDK (not served by any registry): the user-info request of a sign-in
// service. It answers its listener at once with a user record made from the token.
package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || token.getOpenId() == null) {
            listener.onError(new UiError("not signed in"));
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("ret", 0);
            user.put("nickname", "QQ user " + token.getOpenId());
            user.put("gender", "男");
            user.put("province", "");
            user.put("city", "");
            user.put("year", "2000");
            user.put("constellation", "");
            user.put("figureurl", "");
            user.put("figureurl_1", "");
            user.put("figureurl_2", "");
            user.put("figureurl_qq_1", "");
            user.put("figureurl_qq_2", "");
            user.put("figureurl_type", "1");
            user.put("is_yellow_vip", "0");
            user.put("vip", "0");
            user.put("yellow_vip_level", "0");
            user.put("level", "0");
            user.put("is_yellow_year_vip", "0");
            listener.onComplete(user);
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
    }
}
