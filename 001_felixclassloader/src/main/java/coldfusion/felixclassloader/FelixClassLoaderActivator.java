package coldfusion.felixclassloader;

import coldfusion.bootstrap.FelixClassloader;
import coldfusion.server.felix.FelixUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This activator registers a Felix framework classloader that just delegates its loadClass(classname) method
 * to the classloader of this bundle.
 */
public class FelixClassLoaderActivator implements BundleActivator {

	private ServiceRegistration serviceReg;
	private String bundleName = "felixclassloader";

	@Override
	public void start(BundleContext context) {
		// The registration is kept so that stop can hand the same handle back when the service is
		// withdrawn.
		serviceReg = FelixUtil.startBundle(context, bundleName, FelixClassloader.class.getName(), new FelixClassLoaderImpl(), null);
	}

	@Override
	public void stop(BundleContext context) {
		// This relies on start having run first, since serviceReg is only set there.
		FelixUtil.stopBundle(bundleName, context, serviceReg);
	}

}
