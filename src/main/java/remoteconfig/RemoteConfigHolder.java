/*
 * Keeps the remote config client given to its constructor in a public final field and can act as a
 * ConfigUpdateListener.
 */
package remoteconfig;

import com.google.firebase.remoteconfig.internal.t_2;

import config.ConfigUpdateListener;

public final class RemoteConfigHolder implements ConfigUpdateListener {
	public final t_2 configClient;

	public RemoteConfigHolder(t_2 configClient) {
		this.configClient = configClient;
	}
}
