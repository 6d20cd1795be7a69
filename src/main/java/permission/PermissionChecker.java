package permission;

/**
 * Granted and blocked are asked separately; nothing here ties one answer to the other.
 */
public interface PermissionChecker {

	/**
	 * Checks if given permission is granted.
	 *
	 * @param permission permission to check.
	 */
	boolean isGranted(Permission permission);

	/**
	 * Checks if given permission is blocked.
	 *
	 * @param permission permission to check.
	 */
	boolean isBlocked(Permission permission);
}
