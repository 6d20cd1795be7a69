package inject;

import providers.Delegate;
import providers.Provider;

/**
     * This {@link Provider} implementation forwards {@link #get} to a provider that can be
     * supplied later; setters registered before that are called once it is supplied.
     */
     class DelegateFactory<T> implements Provider<T>, Delegate<T> {
        /**
         * Chain of setters waiting for the provider; null once provide() has run.
         */
        private Delegate.Setter<T> factory;
        private volatile Provider<T> provider;

        private DelegateFactory(Setter<T> factory, Provider<T> provider) {
            this.factory = factory;
            this.provider = provider;
        }

        /**
         * EMPTY_PROVIDER doubles as the "not yet supplied" marker, and get() returns null until
         * provide() runs.
         */
        static <T> DelegateFactory<T> createUnset() {
            return new DelegateFactory<>(EMPTY_DELEGATE, EMPTY_PROVIDER);
        }

        @SuppressWarnings("unchecked")
        private static final Delegate.Setter EMPTY_DELEGATE =
                new Delegate.Setter() {
                    @Override
                    public void set(Provider p) {
                        noOp(p);
                    }
                };

        @SuppressWarnings("unchecked")
        private static final Provider EMPTY_PROVIDER =
                new Provider() {
                    @Override
                    public Object get() {
                        return nullValue();
                    }
                };


        private static void noOp(Provider p) {
        }

        private static Object nullValue() {
            return null;
        }

        /**
         * The earlier chain runs first, so setters are notified in registration order.
         */
        private static void forwardToBoth(
                Delegate.Setter delegate1, Delegate.Setter delegate2, Provider p) {
            delegate1.set(p);
            delegate2.set(p);
        }

        /**
         * Starts already supplied, so setDelegate() calls each setter right away.
         */
        static <T> DelegateFactory<T> ofProvider(Provider<T> provider) {

            return new DelegateFactory<>(null, provider);
        }

        /**
         * Passes the provider to the given {@link Setter}: right away if it is already
         * supplied, otherwise once {@link #provide} is called.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void setDelegate(Setter setter) {
            // Fast path without the lock once a provider is supplied.
            if (provider != EMPTY_PROVIDER) {
                setter.set(provider);
            } else {
                Provider p = null;
                synchronized (this) {
                    // Checked again under the lock because provide() may have run since the first
                    // read. The setter is then called outside the lock.
                    if (provider != EMPTY_PROVIDER) {
                        p = provider;
                    } else {
                        // Wraps the current chain with the new setter instead of keeping a list.
                        Delegate.Setter<T> setter1 = factory;
                        factory =
                                new Delegate.Setter() {
                                    @Override
                                    public void set(Provider p) {
                                        forwardToBoth(setter1, setter, p);
                                    }
                                };
                    }
                }
                if (p != null) {
                    setter.set(p);
                }
            }
        }

        /**
         * Retrieves the injectable instance.
         *
         * <p>If the instance hasn't been set yet, this will always return null.
         */
        @Override
        public T get() {

            return provider.get();
        }

        // Supplies the provider and notifies the registered setters; allowed only once.
        @SuppressWarnings("unchecked")
        void provide(Provider<T> provider) {
            // Identity check against the marker; a second call throws.
            if (this.provider != EMPTY_PROVIDER) {
                throw new IllegalStateException("provide() can be called only once.");
            }
            Delegate.Setter<T> setter = null;
            // Chain and provider are swapped together under the lock, so setDelegate() either
            // joins the chain or sees the provider.
            synchronized (this) {
                setter = factory;
                factory = null;
                this.provider = provider;
            }
            // Notifies every registered setter, outside the lock.
            setter.set(provider);
        }
    }
