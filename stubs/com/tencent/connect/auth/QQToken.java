// Stand-in for the QQ open SDK (not served by any registry): the signed-in user's token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
