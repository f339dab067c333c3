// Stand-in for the QQ open SDK (not served by any registry): the error a request answers with.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
