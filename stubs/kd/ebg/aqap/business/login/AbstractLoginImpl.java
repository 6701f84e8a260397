/*
 * Stand-in for the host platform's bank login base. doBiz is the host's own flow: pack, a new
 * connection to getConnectionURI() that the service configures, send, parse.
 */
package kd.ebg.aqap.business.login;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractLoginImpl {

    public abstract String pack();

    public abstract String parse(String responseStr);

    public abstract String getConnectionURI();

    public abstract int getTimeout();

    public abstract void configFactory(ConnectionFactory factory);

    public abstract String getNewLoginSession();

    public String doBiz() {
        String body = pack();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(getConnectionURI());
        configFactory(factory);
        return parse(factory.send(body));
    }
}
