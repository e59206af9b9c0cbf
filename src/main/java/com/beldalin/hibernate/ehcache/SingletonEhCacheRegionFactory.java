/*
 * Starts Hibernate's singleton Ehcache region factory on the cache manager held by the
 * application's cache configuration, rather than building its own, then registers that manager as
 * an MBean using the given properties.
 */
package com.beldalin.hibernate.ehcache;

import com.beldalin.hibernate.ehcache.conf.ECacheConfiguration;

import java.util.Properties;

import org.hibernate.boot.spi.SessionFactoryOptions;
import org.hibernate.cache.CacheException;

public class SingletonEhCacheRegionFactory extends org.hibernate.cache.ehcache.SingletonEhCacheRegionFactory {

	private static final long serialVersionUID = 496822138604237200L;

	@Override
	public void start(SessionFactoryOptions settings, Properties properties) throws CacheException {
		this.settings = settings;
		// Reuse the cache manager provided by the application's cache configuration
		manager = ECacheConfiguration.getCacheManagerFactoryBean().getObject();
		// Registration needs the manager fetched on the previous line, so the two steps cannot
		// swap.
		mbeanRegistrationHelper.registerMBean( manager, properties );
	}

}
