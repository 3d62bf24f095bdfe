/*
 * Stand-in for the WebSphere host (not the real product): the JNDI initial context factory, named by
 * the node through java.naming.factory.initial. It resolves the name service's provider URL,
 * corbaloc:iiop:HOST:PORT/WsnAdminNameService, to the RMI registry at HOST:PORT, where the process's
 * RMI connector is bound as JMXConnector.
 */
package com.ibm.websphere.naming;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class NameServiceContextFactory implements InitialContextFactory {

	private static final Pattern PROVIDER_URL = Pattern.compile("corbaloc:iiop:([^/]+)/.*");

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		String providerUrl = String.valueOf(environment.get(Context.PROVIDER_URL));
		Matcher matcher = PROVIDER_URL.matcher(providerUrl);
		if (!matcher.matches()) {
			throw new NamingException("Not a name service URL: " + providerUrl);
		}
		return (Context) NamingManager.getURLContext("rmi", environment).lookup("rmi://" + matcher.group(1));
	}
}
