package com.pelnovel.traveller.bean;

import org.json.JSONObject;

/**
 * Reads the pay sign out of the reply to /payment/alipayMobile: {"status":200,"message":..,"sign":..}.
 */
public class SignParser extends BaseParser<String> {

    public String parseInfo(String content) throws Exception {
        String errorMessage = extractErrorMessage(content);
        if (errorMessage != null) {
            throw new Exception(errorMessage);
        }
        return new JSONObject(content).getString("sign");
    }
}
