/*
 * Resolves class names by delegating each lookup to the class loader of this object's class.
 */
package coldfusion.felixclassloader;

import coldfusion.bootstrap.FelixClassloader;

public class FelixClassLoaderImpl implements FelixClassloader {
	public Class loadClass(String classname) throws ClassNotFoundException {
		// A name that loader cannot find raises ClassNotFoundException to the caller.
		return getClass().getClassLoader().loadClass(classname);
	}
}
