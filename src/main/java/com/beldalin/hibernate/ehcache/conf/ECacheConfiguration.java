/*
 * Builds a shared EhCache manager factory, wraps its cache manager as the Spring "cacheManager"
 * bean and publishes the factory through a static field for non-Spring code. The factory bean is
 * forced into existence during bean-factory post-processing, so the static field is set before
 * ordinary singletons are created.
 */
package com.beldalin.hibernate.ehcache.conf;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.cache.ehcache.EhCacheManagerFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ECacheConfiguration implements BeanDefinitionRegistryPostProcessor {

    /**
     * Stays null until cacheManagerFactoryBean() has run.
     */
    public static EhCacheManagerFactoryBean ehCacheManagerFactoryBean;

    @Bean(name = "cacheManager")
    public EhCacheCacheManager cacheManager(EhCacheManagerFactoryBean bean){

        // The parameter resolves by type to the factory object itself, not its product.
        return new EhCacheCacheManager(bean.getObject());
    }

    public static EhCacheManagerFactoryBean getCacheManagerFactoryBean() {
        return ehCacheManagerFactoryBean;
    }

    @Bean
    public EhCacheManagerFactoryBean cacheManagerFactoryBean() {
        EhCacheManagerFactoryBean cacheManagerFactoryBean = new EhCacheManagerFactoryBean();
        // Shared mode makes the factory reuse the singleton EhCache CacheManager.
        cacheManagerFactoryBean.setShared(true);

        ECacheConfiguration.ehCacheManagerFactoryBean = cacheManagerFactoryBean;
        return cacheManagerFactoryBean;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Instantiate the factory bean early so the static reference is available
        beanFactory.getBean("cacheManagerFactoryBean");
    }

    /**
     * Registers no extra bean definitions.
     */
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

    }
}
