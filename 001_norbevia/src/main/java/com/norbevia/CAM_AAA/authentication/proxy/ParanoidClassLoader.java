/*
 * loadClass first returns a class already loaded and sends shared names straight to the parent.
 * Every other name is looked up in this loader's own URLs first, and the parent is used only when
 * that lookup fails.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads custom providers and listeners from the AAA class folder and jars. A class found there
 * wins over one of the same name in the parent, so a provider keeps the libraries it ships;
 * only the Java platform and the authentication SDK, which the proxy and the provider must share,
 * always come from the parent.
 */
class ParanoidClassLoader
	extends URLClassLoader
{
	private static final String kSdkPackage = "com.norbevia.CAM_AAA.authentication.";

	ParanoidClassLoader(URL[] theURLs, ClassLoader theParent)
	{
		super(theURLs, theParent);
	}

	protected synchronized Class loadClass(String theName, boolean theResolve)
		throws ClassNotFoundException
	{
		Class c = findLoadedClass(theName);
		if (c == null)
		{
			if (isShared(theName))
			{
				c = getParent().loadClass(theName);
			}
			else
			{
				try
				{
					c = findClass(theName);
				}
				catch (ClassNotFoundException e)
				{
					c = getParent().loadClass(theName);
				}
			}
		}
		if (theResolve)
		{
			resolveClass(c);
		}
		return c;
	}

	/**
	 * The SDK is the package itself, not its sub-packages.
	 */
	private static boolean isShared(String theName)
	{
		if (theName.startsWith("java.") || theName.startsWith("javax."))
			return true;
		// For example, com.norbevia.CAM_AAA.authentication.IVisa is shared, but
		// com.norbevia.CAM_AAA.authentication.proxy.Query has a dot after the prefix and is looked
		// up locally first.
		return theName.startsWith(kSdkPackage) && theName.indexOf('.', kSdkPackage.length()) < 0;
	}
}
