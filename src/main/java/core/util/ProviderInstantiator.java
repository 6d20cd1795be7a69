package core.util;

import java.util.ServiceConfigurationError;

/**
 * Creates provider instances through their public no-argument constructor.
 */
public abstract class ProviderInstantiator {

  /**
   * Returns a new instance of the provider class.
   */
  public static Object newInstance(Class rawClass, Class superclass) {
    try {
      // A class that is not a subtype of superclass fails in asSubclass, and one without a public
      // no-argument constructor fails in getConstructor. Both failures are wrapped below.
      return rawClass.asSubclass(superclass).getConstructor().newInstance();
    } catch (Exception e) {
      throw new ServiceConfigurationError(
          "Provider " + rawClass.getName() + " could not be instantiated.", e);
    }
  }
}
