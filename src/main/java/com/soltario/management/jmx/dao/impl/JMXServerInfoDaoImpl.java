/*
 * JPA-backed store of JMX server entries. Because of the class-level transactional annotation,
 * each public method runs in a Spring-managed transaction on the injected entity manager.
 */
package com.soltario.management.jmx.dao.impl;

import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.JMXServerInfo;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class JMXServerInfoDaoImpl implements JMXServerInfoDao {

	private EntityManager entityManager;

	@PersistenceContext(unitName = "WorkSpaceDataAccess")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	@Override
	public void addServer(JMXServerInfo serverInfo) {
		entityManager.persist(serverInfo);
	}

	@Override
	public void deleteServer(JMXServerInfo serverInfo) {
		// Looks the entity up by server name as its primary key, so only the name of the passed
		// object matters, and the managed copy that is found is the one removed.
		JMXServerInfo existingServer = entityManager.find(JMXServerInfo.class, serverInfo.getServerName());
		entityManager.remove(existingServer);
	}

	@Override
	public List<JMXServerInfo> getServerList() {
		Query createQuery = entityManager.createQuery("from JMXServerInfo serverInfo");
		return createQuery.getResultList();
	}

	@Override
	public void updateServer(JMXServerInfo serverInfo) {
		// merge copies the state onto the managed entity with the same identifier, or persists it
		// when none exists.
		entityManager.merge(serverInfo);
	}

	@Override
	public boolean isServerRegister(JMXServerInfo serverInfo) {
		Query createQuery = entityManager
				.createQuery("from JMXServerInfo serverInfo where serverInfo.serverName=:name").setParameter("name",
						serverInfo.getServerName());
		// True when at least one entity has this server name; the type plays no part in the match.
		return (createQuery.getResultList().size() > 0);
	}
}
