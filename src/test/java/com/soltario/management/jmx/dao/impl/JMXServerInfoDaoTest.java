/*
 * Checks that the JDBC and JPA DAOs from one Spring context see each other's rows for Tomcat,
 * WebLogic and WebSphere servers. Each server is written through one DAO, then checked, read back
 * and deleted through the other. The same is then done in the opposite direction, and the fields
 * of the stored row are compared with those of the server that was written.
 */
package com.soltario.management.jmx.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltario.management.ServerFixtures;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.JMXServerInfo;
import com.soltario.management.jmx.entity.TomcatJMXServerInfo;
import com.soltario.management.jmx.entity.WeblogicJMXServerInfo;
import com.soltario.management.jmx.entity.WebsphereJMXServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class JMXServerInfoDaoTest {

	/**
	 * Each server type is written by one DAO, read, found and deleted through the other, and the
	 * other way round.
	 */
	@Test
	public void rowsOfEveryTypeAreSharedByBothDaos() throws Exception {
		ServerFixtures.registerEngine("node1");
		ClassPathXmlApplicationContext context = ServerFixtures.context("tomcat");
		JMXServerInfoDao jdbc = context.getBean("jmxServerInfoJDBCDao", JMXServerInfoDao.class);
		JMXServerInfoDao jpa = context.getBean("jmxServerInfoDao", JMXServerInfoDao.class);

		WeblogicJMXServerInfo weblogic = new WeblogicJMXServerInfo();
		weblogic.setIiopHost("10.0.0.2");
		WebsphereJMXServerInfo websphere = new WebsphereJMXServerInfo();
		websphere.setCell("cell1");
		websphere.setNode("node1");
		websphere.setProcess("server1");
		JMXServerInfo[] servers = {new TomcatJMXServerInfo(), weblogic, websphere};
		for (JMXServerInfo server : servers) {
			// Each type gets its own name, for example "server-" followed by that server's type.
			server.setServerName("server-" + server.getServerType());
			server.setServerHost("host1");
			server.setIiopPort(9011);
			// Two passes with the roles swapped: JDBC writes and JPA reads, then JPA writes and
			// JDBC reads. The second pass can add the same object again only because the first
			// pass deleted its row.
			for (JMXServerInfoDao[] daos : new JMXServerInfoDao[][] {{jdbc, jpa}, {jpa, jdbc}}) {
				daos[0].addServer(server);
				assertTrue(daos[1].isServerRegister(server));
				// Using get(0) assumes the new row comes first in the list. Each pass deletes its
				// row before the next add.
				assertEquals(describe(server), describe(daos[1].getServerList().get(0)));
				daos[1].deleteServer(server);
				// This checks, through the DAO that wrote the row, that the other DAO's delete is
				// visible to it.
				assertFalse(daos[0].isServerRegister(server));
			}
		}
		context.close();
	}

	/**
	 * Turns a server into a plain list of values, so assertEquals compares field values whatever
	 * JMXServerInfo.equals does. A WebSphere server adds "cell1/node1/server1".
	 */
	private static List<Object> describe(JMXServerInfo server) {
		List<Object> fields = new ArrayList<Object>();
		fields.add(server.getServerType());
		fields.add(server.getServerName());
		fields.add(server.getServerHost());
		fields.add(server.getIiopPort());
		if (server instanceof WeblogicJMXServerInfo) {
			fields.add(((WeblogicJMXServerInfo) server).getIiopHost());
		}
		if (server instanceof WebsphereJMXServerInfo) {
			WebsphereJMXServerInfo websphere = (WebsphereJMXServerInfo) server;
			fields.add(websphere.getCell() + "/" + websphere.getNode() + "/" + websphere.getProcess());
		}
		return fields;
	}
}
