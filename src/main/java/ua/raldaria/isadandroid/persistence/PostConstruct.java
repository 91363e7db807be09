/*
 * Hook that ModelObjectCache.put runs when shouldPostConstruct returns true.
 */
package ua.raldaria.isadandroid.persistence;

public interface PostConstruct {
    void postConstruct();
    boolean shouldPostConstruct();
}
