package permission;

/**
 * State of a permission.
 */
public enum PermissionState {
	/**
	 * Declaration order fixes each ordinal, so reordering changes ordinal() and compareTo results.
	 */
	GRANTED, DENIED, PERMANENTLY_DENIED
}
