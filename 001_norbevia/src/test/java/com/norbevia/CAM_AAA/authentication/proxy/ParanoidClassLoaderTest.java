/*
 * Copies the compiled example provider classes into a temporary folder. It then loads them through
 * a ParanoidClassLoader whose parent is the test's own loader, and checks which classes that
 * loader defines itself and which it takes from the parent.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norbevia.CAM_AAA.authentication.INamespace;
import com.norbevia.CAM_AAA.authentication.example.ExampleListener;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParanoidClassLoaderTest {

	/**
	 * A provider class in the AAA class folder wins over the same class on the host's class path;
	 * the SDK types always come from the host, so the provider is still a namespace to the proxy.
	 */
	@Test
	void providersComeFromTheFolderAndTheSdkFromTheHost(@TempDir Path classes) throws Exception {
		Path target = classes.resolve("com/norbevia/CAM_AAA/authentication/example");
		Files.createDirectories(target);
		// The code source must be a class folder, not a jar, for listFiles() to find the example
		// package.
		File built = new File(ExampleListener.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (File f : new File(built, "com/norbevia/CAM_AAA/authentication/example").listFiles())
			Files.copy(f.toPath(), target.resolve(f.getName()));

		ParanoidClassLoader loader = new ParanoidClassLoader(new URL[] { classes.toUri().toURL() }, getClass().getClassLoader());
		Class provider = loader.loadClass("com.norbevia.CAM_AAA.authentication.example.ExampleNamespace");
		assertSame(loader, provider.getClassLoader());
		// Loaded again by the new loader, the listener is a different Class from the one the test
		// itself sees.
		assertNotSame(ExampleListener.class, loader.loadClass(ExampleListener.class.getName()));
		// The interface resolves to the parent's Class, so the provider loaded from the folder
		// still implements it.
		assertSame(INamespace.class, loader.loadClass(INamespace.class.getName()));
		assertSame(true, INamespace.class.isAssignableFrom(provider));
	}
}
