/*
 * Stand-in for coldfusion.server.felix.FelixUtil of the server that hosts the felixclassloader
 * bundle (that server can't be had); it holds only the members the bundle calls.
 */
package coldfusion.server.felix;

import java.util.Dictionary;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class FelixUtil {

	/**
	 * Registers the bundle's service under the given class name.
	 */
	public static ServiceRegistration startBundle(BundleContext context, String bundleName, String serviceClassName,
			Object service, Dictionary properties) {
		return context.registerService(serviceClassName, service, properties);
	}

	/**
	 * Withdraws the bundle's service; a bundle stopped before it registered one passes null.
	 */
	public static void stopBundle(String bundleName, BundleContext context, ServiceRegistration registration) {
		if (registration != null) {
			registration.unregister();
		}
	}
}
