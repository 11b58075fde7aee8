/*
 * Stand-in for the interface coldfusion.bootstrap.FelixClassloader of the server that hosts the
 * felixclassloader bundle (that server can't be had); it holds only the member the bundle calls.
 */
package coldfusion.bootstrap;

public interface FelixClassloader {
	Class loadClass(String classname) throws ClassNotFoundException;
}
