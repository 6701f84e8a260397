/*
 * Reads the bank login's parameters (url, appSecret, isApi), signs request bodies and posts them
 * directly to the bank's open API. The signature is HMAC-SHA256 of the exact body, keyed with the
 * app secret and Base64-encoded; PostCbs sends it with a fresh token from TokenUtil.
 */
package kd.ebg.aqap.banks.cbs.opa.service.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.util.HttpClientUtils;
import kd.ebg.aqap.banks.cbs.opa.common.Constants;
import kd.ebg.aqap.banks.cbs.opa.service.login.TokenUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PostUtils {

    public static String getAppKey() {
        return RequestContextUtils.getBankParameterValue("appSecret");
    }

    public static String getBaseUrl(String path) {
        return RequestContextUtils.getBankParameterValue("url") + path;
    }

    /**
     * True only when the bank parameter isApi is "true"; the services then post through PostCbs
     * instead of the host's flow.
     */
    public static boolean isApi() {
        return StringUtils.equals(RequestContextUtils.getBankParameterValue("isApi"), "true");
    }

    public static String getSignResult(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(getAppKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String PostCbs(String body, String path) {
        Map<String, String> header = new HashMap<>();
        header.put(Constants.CONTENT_TYPE, Constants.TARGET_CONTENT_TYPE);
        header.put(Constants.AUTHORIZATION, Constants.BEARER + TokenUtil.getLoginAndOut().loginSessionId4Query());
        header.put(Constants.SIGN_HEADER_NAME, getSignResult(body));
        header.put(Constants.TIMESTAMP_HEADER, String.valueOf(System.currentTimeMillis()));
        return HttpClientUtils.post(getBaseUrl(path), header, body);
    }
}
