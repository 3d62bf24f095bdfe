/*
 * Stand-in for the WebLogic host (not the real product): the client of WebLogic's "iiop" JMX
 * protocol, which JMXConnectorFactory loads for the provider package "weblogic.management.remote".
 * It reaches the same host, port and name over the JDK's JMX RMI connector, and hands the JNDI
 * principal and credentials on as the connector's credentials.
 */
package weblogic.management.remote.iiop;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class ClientProvider implements JMXConnectorProvider {

	@Override
	public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
		String name = serviceURL.getURLPath().replaceFirst("^/jndi/", "");
		JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost() + ":"
				+ serviceURL.getPort() + "/" + name);
		Map<String, Object> rmiEnvironment = new HashMap<String, Object>(environment);
		rmiEnvironment.remove(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES);
		rmiEnvironment.put(JMXConnector.CREDENTIALS, new String[] {(String) environment.get(Context.SECURITY_PRINCIPAL),
				(String) environment.get(Context.SECURITY_CREDENTIALS)});
		return JMXConnectorFactory.newJMXConnector(rmiURL, rmiEnvironment);
	}
}
