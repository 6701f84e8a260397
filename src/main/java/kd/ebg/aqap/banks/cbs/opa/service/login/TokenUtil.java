/*
 * Obtains and keeps an access token for the bank's open API. pack builds a client-credentials
 * request from the appId bank parameter and the app secret, and parse returns data.token; the
 * inherited doBiz runs that exchange. loginSessionId4Query fetches a token and, if one was already
 * held, checks it through validToken against the refresh endpoint. One shared instance comes from
 * getLoginAndOut, and its token methods synchronize on that instance.
 */
package kd.ebg.aqap.banks.cbs.opa.service.login;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.util.HttpClientUtils;
import kd.ebg.aqap.banks.cbs.opa.common.Constants;
import kd.ebg.aqap.banks.cbs.opa.service.util.PostUtils;
import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TokenUtil extends AbstractLoginImpl {

    EBGLogger logger = EBGLogger.getInstance().getLogger(TokenUtil.class);

    private static TokenUtil tokenUtil = null;

    /**
     * Creates the shared instance lazily; synchronization keeps concurrent first calls from
     * creating two.
     */
    public static synchronized TokenUtil getLoginAndOut() {
        if (null == tokenUtil) {
            tokenUtil = new TokenUtil();
        }
        return tokenUtil;
    }


    /**
     * Null until the first login, and reset to null when a refresh is rejected or fails.
     */
    private String loginSessionId = null;

    /**
     * Written only when a refresh succeeds.
     */
    private Date lastLoginTime;

    /**
     * 组装请求报文
     */
    @Override
    public String pack() {
        JSONObject jsonObject = new JSONObject();
        String appId = RequestContextUtils.getBankParameterValue("appId");
        jsonObject.put("appId", appId);


        String appSecret = PostUtils.getAppKey();
        jsonObject.put("appSecret", appSecret);

        jsonObject.put("grant_type", "client_credentials");

        return jsonObject.toJSONString();
    }

    @Override
    public String parse(String responseStr) {
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        if (!StringUtils.equals(code, "0")) {
            throw EBExceiptionUtil.serviceException(msg);
        }


        JSONObject data = jsonObject.getJSONObject("data");
        return data.getString("token");
    }

    @Override
    public String getConnectionURI() {
        return "/openapi/app/v1/app/token";
    }

    @Override
    public int getTimeout() {
        return 600;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader(Constants.CONTENT_TYPE, Constants.TARGET_CONTENT_TYPE);
    }

    /**
     * hadToken records whether a token existed before this call. A new token is always fetched
     * first. If one had been held, the new token goes through validToken, and a false result
     * triggers one more fetch. A successful refresh replaces loginSessionId with the refreshed
     * token, and that value is what gets returned.
     */
    public synchronized String loginSessionId4Query() throws EBServiceException {
        boolean hadToken = true;
        if (null == loginSessionId) {
            logger.info("登录");
            hadToken = false;
        }

        loginSessionId = super.doBiz();
        if (hadToken) {
            logger.info("token校验");
            if (!validToken(loginSessionId)) {
                loginSessionId = super.doBiz();
                logger.info("重置token");
            }
        }

        return loginSessionId;
    }

    /**
     * Cache key per customer and bank login, e.g. eb_c1_b2_token, removed whenever a refresh does
     * not succeed.
     */
    private String getTokenKey() {
        String customID = EBContext.getContext().getCustomID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        return "eb_" + customID + "_" + bankLoginID + "_token";
    }


    @Override
    public String getNewLoginSession() throws EBServiceException {
        return super.doBiz();
    }

    /**
     * 刷新token
     */
    public boolean validToken(String token) {
        String url = PostUtils.getBaseUrl("/openapi/app/v1/app/refresh-token");
        Map<String, String> header = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        header.put(Constants.AUTHORIZATION, Constants.BEARER + token);
        String result = HttpClientUtils.get(url, header, body);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // The response carries a token, so only its status is logged
        logger.info("刷新返回：" + jsonObject.getString("code") + " " + jsonObject.getString("msg"));
        String code = jsonObject.getString("code");
        if (StringUtils.equals(code, "0")) {
            JSONObject data = jsonObject.getJSONObject("data");
            this.loginSessionId = data.getString("token");
            this.lastLoginTime = new Date();
            return true;
        } else if (StringUtils.equals(code, "AE0004")) {
            loginSessionId = null;
            CosmicCache.delete(getTokenKey());
            return false;
        } else {
            loginSessionId = null;
            CosmicCache.delete(getTokenKey());
            String msg = jsonObject.getString("msg");
            throw EBExceiptionUtil.serviceException("token refresh error " + msg);
        }
    }

}
