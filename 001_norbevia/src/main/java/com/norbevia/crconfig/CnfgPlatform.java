/*
 * Answers platform tests from the lowercased os.name property, which is read once when the class
 * loads, and the Java 1.3 test from java.version; a missing property reads as empty, so every test
 * then returns false.
 */
package com.norbevia.crconfig;

/**
 * Platform and Java version tests.
 */
public class CnfgPlatform
{
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isHPUXPlatform()
	{
		return OS_NAME.startsWith("hp-ux");
	}

	public static boolean isLinuxPlatform()
	{
		return OS_NAME.startsWith("linux");
	}

	public static boolean isSolarisPlatform()
	{
		return OS_NAME.startsWith("sunos") || OS_NAME.startsWith("solaris");
	}

	public static boolean isJava13VM()
	{
		return System.getProperty("java.version", "").startsWith("1.3");
	}
}
