/*
 * Launcher example: does the part of the server that hosts the felixclassloader bundle. It starts
 * Apache Felix with the stand-in packages exported to bundles, installs and starts the bundle, loads
 * a class through its service and stops the bundle.
 * Arguments: the bundle jar, and optionally the class to load.
 */
package felixhost;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import coldfusion.bootstrap.FelixClassloader;

public class FelixHostExample {

	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "coldfusion.bootstrap,coldfusion.server.felix");
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Framework felix = new FrameworkFactory().newFramework(config);
		felix.start();
		BundleContext context = felix.getBundleContext();
		try {
			Bundle bundle = context.installBundle(new File(args[0]).toURI().toString());
			bundle.start();
			FelixClassloader loader = (FelixClassloader) context
					.getService(context.getServiceReference(FelixClassloader.class.getName()));
			Class loaded = loader.loadClass(args.length > 1 ? args[1] : "coldfusion.felixclassloader.FelixClassLoaderImpl");
			System.out.println(loaded + " loaded by bundle " + bundle.getSymbolicName());
			bundle.stop();
		} finally {
			felix.stop();
			felix.waitForStop(0);
		}
	}
}
