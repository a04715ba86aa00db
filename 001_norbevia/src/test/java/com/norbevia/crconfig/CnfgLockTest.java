package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CnfgLockTest {

	private static File root;

	@BeforeAll
	static void installTree() throws Exception {
		root = Files.createTempDirectory("cnfglock").toFile();
		new File(root, "bin").mkdirs();
		new File(root, "configuration").mkdirs();
		System.setProperty("COG_EXEC_PATH", new File(root, "bin").getPath());
	}

	@AfterAll
	static void cleanUp() {
		new File(root, "configuration/cogstartup.lock").delete();
		new File(root, "configuration").delete();
		new File(root, "bin").delete();
		root.delete();
		System.clearProperty("COG_EXEC_PATH");
	}

	@Test
	void onlyOneToolGetsTheLockUnlessTheCheckIsSkipped() {
		File lock = new File(root, "configuration/cogstartup.lock");
		assertTrue(CnfgLock.getLock(false));
		assertTrue(lock.exists());
		assertFalse(CnfgLock.getLock(false), "a second tool is refused while the lock file is there");
		assertTrue(CnfgLock.getLock(true), "-nolockcheck goes on");
		assertTrue(lock.delete());
		assertTrue(CnfgLock.getLock(false));
	}
}
