/*
 * Factory whose create() returns a holder instance, while b() and newInstance() build a fresh
 * Service on each call.
 */
package app.providers;

import com.google.android.gms.internal.ads.bj4;

public final class ServiceFactory implements bj4 {
    public static ServiceFactory create() {
        return ServiceFactoryHolder.instance();
    }

    public static Service newInstance() {
        return new Service();
    }

    @Override
    public Service b() {
        return newInstance();
    }
}
