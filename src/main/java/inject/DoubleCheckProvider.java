package inject;

import providers.Provider;

/**
 * A {@link Provider} implementation that memoizes the result of another {@link
 * Provider} using double-checked locking with a volatile field.
 *
 */

public class DoubleCheckProvider<T> implements Provider<T> {

    /**
     * Sentinel for "not yet computed", so a null returned by the provider is cached like any other
     * value.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Object value = UNINITIALIZED;
    private volatile Provider<T> provider;

    public DoubleCheckProvider(Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    value = result = provider.get();
                    // The provider is dropped once used, so it is called at most once.
                    provider = null;
                }
            }
        }
        return (T) result;
    }

}
