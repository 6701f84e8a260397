/*
 * Stand-in for the host platform's receipt matching: the receipt number is a digest of the
 * account, the date and the record, so the same values always give the same number.
 */
package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getReceiptNo(String accNo, String transDate, String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((accNo + "|" + transDate + "|" + json).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
