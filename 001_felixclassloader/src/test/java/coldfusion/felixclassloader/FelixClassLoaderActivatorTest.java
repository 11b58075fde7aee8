package coldfusion.felixclassloader;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import coldfusion.bootstrap.FelixClassloader;

public class FelixClassLoaderActivatorTest {

	@Test
	public void serviceLoadsThroughBundleUntilStopped() throws Exception {
		Framework felix = new FrameworkFactory().newFramework(Map.of(
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "coldfusion.bootstrap,coldfusion.server.felix",
				Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
		felix.start();
		try {
			BundleContext context = felix.getBundleContext();
			Bundle bundle = context.installBundle("reference:" + new File("target/classes").toURI());
			bundle.start();
			FelixClassloader loader = (FelixClassloader) context
					.getService(context.getServiceReference(FelixClassloader.class.getName()));
			Class impl = loader.loadClass(FelixClassLoaderImpl.class.getName());
			assertNotSame(FelixClassLoaderImpl.class, impl);
			assertEquals(bundle, ((org.osgi.framework.BundleReference) impl.getClassLoader()).getBundle());
			try {
				loader.loadClass("coldfusion.felixclassloader.Missing");
				fail();
			} catch (ClassNotFoundException expected) {
			}
			bundle.stop();
			assertNull(context.getServiceReference(FelixClassloader.class.getName()));
		} finally {
			felix.stop();
			felix.waitForStop(0);
		}
	}
}
