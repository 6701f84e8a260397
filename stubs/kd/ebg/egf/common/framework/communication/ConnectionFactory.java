/*
 * Stand-in for the host platform's bank connection: it posts a body to the bank login's address
 * (parameter url) followed by the uri, with the headers that the service set.
 */
package kd.ebg.egf.common.framework.communication;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.HttpClientUtils;
import kd.ebg.egf.common.context.RequestContextUtils;

public class ConnectionFactory {

    private String uri = "";
    private final Map<String, String> headers = new HashMap<>();

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public String send(String body) {
        return HttpClientUtils.post(RequestContextUtils.getBankParameterValue("url") + uri, headers, body);
    }
}
