package permission;

/**
 * Key-value store.
 */
public interface KeyValueStore {

	/**
	 * Save value for given key.
	 *
	 * @param key key in storage
	 * @param value value to save
	 */
	void put(String key, Object value);

	/**
	 * Get value for given key.
	 *
	 * @param key key in storage
	 * @return value from storage
	 */
	Object get(String key);
}
