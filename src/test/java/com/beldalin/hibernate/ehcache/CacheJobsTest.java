/*
 * Checks that Spring's "cacheManager" bean and the Ehcache singleton returned by
 * CacheManager.getInstance() see the same caches, and that Hibernate's entity cache and statistics
 * MBean appear once Example's context is started. Each test builds its own Spring context in
 * try-with-resources, so the context is closed after the test.
 */
package com.beldalin.hibernate.ehcache;

import static org.junit.Assert.assertEquals;

import com.beldalin.hibernate.ehcache.conf.ECacheConfiguration;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import net.sf.ehcache.CacheManager;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class CacheJobsTest {

	@Test
	public void springCacheIsInSharedManager() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ECacheConfiguration.class)) {
			// The cache is created on the singleton, and the Spring bean is then expected to find
			// it by the same name; the read on the next line goes back through the singleton.
			CacheManager.getInstance().addCache("spring");
			context.getBean("cacheManager", org.springframework.cache.CacheManager.class).getCache("spring").put("key", "value");
			assertEquals("value", CacheManager.getInstance().getCache("spring").get("key").getObjectValue());
		}
	}

	@Test
	public void hibernateRegionIsInSpringCacheManager() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			assertEquals("text", Example.saveAndRead(context.getBean(SessionFactory.class), "text"));
			// One saved Note should leave exactly one entry in its entity region.
			assertEquals(1, Example.region(context).getSize());
		}
	}

	@Test
	public void mbeanIsRegisteredWhenTcActive() throws Exception {
		// Set before the context is built, because building it starts Hibernate; it is cleared in
		// finally so later tests do not inherit it.
		System.setProperty("tc.active", "true");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			ObjectName name = new ObjectName("net.sf.ehcache.hibernate:type=EhcacheHibernateStats,*");
			// Polls up to 50 times at 100 ms, so about 5 seconds, for a registration that may land
			// after startup.
			for (int i = 0; i < 50 && ManagementFactory.getPlatformMBeanServer().queryNames(name, null).isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(1, ManagementFactory.getPlatformMBeanServer().queryNames(name, null).size());
		} finally {
			System.clearProperty("tc.active");
		}
	}
}
