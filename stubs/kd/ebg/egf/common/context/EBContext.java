/*
 * Stand-in for the host platform's request context: the host fills it with the customer, the bank
 * login and that login's parameters before it calls the plug-in.
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class EBContext {

    private static final EBContext CONTEXT = new EBContext();

    private String customID;
    private String bankLoginID;
    private final Map<String, String> bankParameters = new HashMap<>();

    public static EBContext getContext() {
        return CONTEXT;
    }

    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public Map<String, String> getBankParameters() { return bankParameters; }
}
