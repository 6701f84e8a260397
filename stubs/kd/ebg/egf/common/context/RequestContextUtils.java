/*
 * Stand-in for the host platform's access to the bank login's parameters.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getBankParameters().get(name);
    }
}
