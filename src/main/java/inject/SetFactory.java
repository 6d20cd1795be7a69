package inject;

import providers.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link Provider} implementation that returns an unmodifiable set of the values of its
 * {@link Provider}s. Pending providers are called on the first {@link #get}; providers added
 * after that are called right away.
 *
 */
class SetFactory<T> implements Provider<Set<T>> {
  /**
   * Null until the first get(); at that point pendingProviders becomes null and resultSet takes
   * over.
   */
  private volatile Set<T> resultSet = null;
  private volatile Set<Provider<T>> pendingProviders =
      Collections.newSetFromMap(new ConcurrentHashMap<Provider<T>, Boolean>());

  SetFactory(Collection<Provider<T>> providers) {
    pendingProviders.addAll(providers);
  }

  static <T> SetFactory<T> create(Collection<Provider<T>> providers) {
    return new SetFactory<>(providers);
  }

  /**
   * Runs only from get(), right after resultSet is created. Afterwards pendingProviders is null.
   */
  private synchronized void drainPending() {
    for (Provider<T> provider : pendingProviders) {
      resultSet.add(provider.get());
    }
    pendingProviders = null;
  }

  /**
   * Before the first get() the provider is only stored; after it, the provider is called at once
   * and its value added.
   */
  synchronized void addProvider(Provider<T> provider) {
     if (resultSet == null) {
      pendingProviders.add(provider);
    } else {
      resultSet.add(provider.get());
    }
  }

  @Override
  public Set<T> get() {
    if (pendingProviders != null) {
      synchronized (this) {
        if (resultSet == null) {
          resultSet = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
          drainPending();
        }
      }
    }
    // Callers get a read-only view; values added later by addProvider still show through it.
    return Collections.unmodifiableSet(resultSet);
  }
}
