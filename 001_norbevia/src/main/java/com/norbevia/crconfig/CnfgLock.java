/*
 * Keeps one configuration tool at a time working on an installation, using a lock file that
 * createNewFile creates atomically. getLock runs at startup, and deleteOnExit runs after it
 * succeeds, so the file goes away when the JVM exits normally. Both calls must get the same skip
 * flag, so that a tool which went on without the lock never deletes another tool's lock.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;

/**
 * The configuration lock: one configuration tool at a time configures an installation. The lock
 * is the file ../configuration/cogstartup.lock; it holds the user and host that took it.
 */
public class CnfgLock
{
	private static File getLockFile()
	{
		return new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(Constants.STARTUP_LOCK_FILENAME));
	}

	/**
	 * Takes the lock.
	 *
	 * @param bSkipLockCheck go on without the lock (-nolockcheck)
	 * @return false when another tool holds the lock
	 */
	public static boolean getLock(boolean bSkipLockCheck)
	{
		if (bSkipLockCheck)
			return true;
		File lock = getLockFile();
		try
		{
			// createNewFile returns false when the file already exists, so a lock left by a tool
			// that never exited normally blocks every later start until the file is removed; an
			// I/O failure also gives false.
			if (!lock.createNewFile())
			{
				CnfgLog.error("The configuration is locked by " + lock.getPath());
				return false;
			}
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(lock), "UTF-8");
			w.write(System.getProperty("user.name", "") + "@" + getHostName() + "\n");
			w.close();
			return true;
		}
		catch (IOException e)
		{
			CnfgLog.error(e);
			return false;
		}
	}

	/**
	 * Removes the lock file when the tool ends; not when it went on without the lock, which
	 * belongs to another tool then.
	 */
	public static void deleteOnExit(boolean bSkipLockCheck)
	{
		if (!bSkipLockCheck)
			getLockFile().deleteOnExit();
	}

	private static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
