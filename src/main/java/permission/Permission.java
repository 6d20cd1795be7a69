package permission;

import android.Manifest;

/**
 * A runtime permission the app asks for, with the platform's name for it.
 */
public enum Permission {
	POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS);

	private final String value;

	Permission(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
