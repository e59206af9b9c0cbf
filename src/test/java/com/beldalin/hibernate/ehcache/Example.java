/*
 * Spring configuration that adds a Hibernate SessionFactory for one cached entity, Note, beside
 * the imported ECacheConfiguration. saveAndRead stores a Note and reads it back, and region
 * fetches Note's cache from the Spring "cacheManager" bean as a raw Ehcache. Both main and
 * CacheJobsTest use these helpers.
 */
package com.beldalin.hibernate.ehcache;

import com.beldalin.hibernate.ehcache.conf.ECacheConfiguration;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import net.sf.ehcache.Ehcache;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.cfg.Configuration;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/** Hibernate started by a Spring bean beside ECacheConfiguration. */
@org.springframework.context.annotation.Configuration
@Import(ECacheConfiguration.class)
public class Example {

	/**
	 * READ_WRITE puts saved Notes into a second-level cache region, which region() looks up by the
	 * class's full name.
	 */
	@Entity(name = "Note")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	public static class Note {
		@Id
		@GeneratedValue
		public Long id;
		public String text;
	}

	@Bean
	public SessionFactory sessionFactory() {
		// Note is the only entity class added to this factory.
		return new Configuration().addAnnotatedClass(Note.class).buildSessionFactory();
	}

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			for (String text : args) {
				System.out.println(saveAndRead(context.getBean(SessionFactory.class), text));
			}
			System.out.println("cacheManager: " + region(context).getSize());
		}
	}

	/**
	 * Writes and reads in two separate sessions, so the read cannot come from the first session's
	 * own cache. It must be served by the shared cache or the database.
	 */
	static String saveAndRead(SessionFactory sessionFactory, String text) {
		Note note = new Note();
		note.text = text;
		try (Session session = sessionFactory.openSession()) {
			session.beginTransaction();
			session.save(note);
			// The commit makes the row and its cache entry visible to the second session; save has
			// already filled note.id.
			session.getTransaction().commit();
		}
		try (Session session = sessionFactory.openSession()) {
			return session.get(Note.class, note.id).text;
		}
	}

	static Ehcache region(AnnotationConfigApplicationContext context) {
		// Goes through the Spring cache abstraction, then unwraps the native object; the cast
		// expects Ehcache underneath.
		return (Ehcache) context.getBean("cacheManager", CacheManager.class).getCache(Note.class.getName()).getNativeCache();
	}
}
