/*
 * Provider that builds a new Client on every b() call from the values that two injected providers
 * return at that moment.
 */
package app.providers;

import android.content.Context;

import app.config.ClientConfig;

import com.google.android.gms.internal.ads.bj4;
import com.google.android.gms.internal.ads.sj4;

public final class ClientProvider implements bj4 {
    private final sj4 contextProvider;
    private final sj4 configProvider;

    public ClientProvider(sj4 contextProvider, sj4 configProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    public static ClientProvider create(sj4 contextProvider, sj4 configProvider) {
        return new ClientProvider(contextProvider, configProvider);
    }

    public static Client newClient(Context context, ClientConfig config) {
        return new Client(context, config);
    }

    @Override
    public Client b() {
        // Both providers are queried on every call and their results are cast; a provider yielding
        // another type fails here with ClassCastException.
        return newClient((Context) contextProvider.b(), (ClientConfig) configProvider.b());
    }
}
