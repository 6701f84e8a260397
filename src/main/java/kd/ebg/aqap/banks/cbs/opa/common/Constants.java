/*
 * Holds the shared constants for the CBS open-API integration: relative endpoint paths, paging
 * values, single-letter payment codes, numeric payment status strings, and HTTP header names and
 * values. The balance services use the endpoint paths twice, both when posting directly and when
 * configuring the connection factory. The history balance query also puts the paging values into
 * its request body.
 */
package kd.ebg.aqap.banks.cbs.opa.common;

public class Constants {

    public static final String DEVELOPER ="CQ.ZC";
    /**
     * Both paging values are sent unchanged in the history balance body, and only that one
     * response is read. A history query therefore returns at most the PAGE_SIZE rows of page 1.
     */
    public static final Integer CURRENT_PAGE=1;
    public static final Integer PAGE_SIZE=999;

    /**
     * Each balance class passes the same path constant to PostUtils.PostCbs and to
     * ConnectionFactory.setUri, so editing a path here changes both routes together.
     */
    public static final String CBS_ACCOUNTS_CURRENT_BALANCE = "/openapi/account/openapi/v1/accounts-current-balance/query";
    public static final String CBS_ACCOUNTS_HISTORY_BALANCE = "/openapi/account/openapi/v1/accounts-history-balance/query";
    public static final String CBS_TRANSACTION_DETAIL = "/openapi/account/openapi/v1/transaction-detail/query";
    public static final String CBS_SELECT_DETAIL = "/openapi/payment/openapi/v2/detail";
    public static final String CBS_PAY_CODE_A = "a";
    public static final String CBS_PAY_CODE_B = "b";
    public static final String CBS_PAY_CODE_C = "c";
    public static final String CBS_PAY_CODE_D = "d";
    public static final String CBS_PAY_CODE_E = "e";
    public static final String CBS_PAY_CODE_F = "f";
    public static final String CBS_PAY_CODE_G = "g";
    public static final String CBS_PAY_CODE_H = "h";
    public static final String CBS_PAY_CODE_I = "i";
    public static final String CBS_PAY_CODE_J = "j";
    public static final String CBS_PAY_CODE_K = "k";
    public static final String CBS_PAY_CODE_N = "n";
    public static final String CBS_PAY_CODE_P = "p";
    public static final String CBS_PAY_CODE_Q = "q";
    public static final String CBS_PAY_STATUS_3 = "3";
    public static final String CBS_PAY_STATUS_5 = "5";
    public static final String CBS_PAY_STATUS_6 = "6";
    public static final String CBS_PAY_STATUS_11 = "11";
    public static final String CBS_PAYMENT_APPLY_COMMON = "/openapi/payment/openapi/v1/payment-apply-common";
    /**
     * Header key under which configFactory sends the signature that pack stored.
     */
    public static final String HEADER_SIGN ="sign";


    public static final String TARGET_CONTENT_TYPE = "application/json";

    public static final String SIGN_HEADER_NAME = "X-MBCLOUD-API-SIGN";
    public static final String TIMESTAMP_HEADER = "X-MBCLOUD-TIMESTAMP";
    public static final String ENCRYPTION_ENABLED_HEADER_NAME = "X-MBCLOUD-ENCRYPTION-ENABLED";
    public static final String X_MBCLOUD_COMPRESS = "X-Mbcloud-Compress";
    public static final String AUTHORIZATION = "Authorization";
    /**
     * The trailing space is part of the value, so a token can be appended directly after it.
     */
    public static final String BEARER = "Bearer ";
    public static final String CONTENT_TYPE = "Content-Type";

}
