package ua.raldaria.isadandroid.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared object cache for the model objects loaded by the DAOs, so that the same ID maps to
 * the same instance. Objects implementing {@link PostConstruct} are injected and
 * post-constructed when they are first put into the cache.
 */
@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject ObjectGraph applicationGraph;

    @Inject
	public ModelObjectCache() {
        // true selects weak references, so a cached object can be collected once nothing else
        // holds it.
        super(true);
	}

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        // Re-putting the same instance is a no-op. Injection and postConstruct run only when a
        // different instance is stored for the id.
        if(get(clazz, id) != data) {
            super.put(clazz, id, data);
            if(data instanceof PostConstruct && ((PostConstruct) data).shouldPostConstruct()) {
                applicationGraph.inject(data);
                ((PostConstruct) data).postConstruct();
            }
        }
    }

    /**
     * This stores the object without injection or postConstruct.
     */
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        super.put(clazz, id, data);
    }
}
