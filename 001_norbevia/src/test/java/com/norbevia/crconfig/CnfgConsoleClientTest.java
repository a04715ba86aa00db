/*
 * Runs actions through CnfgActionEngine with a CnfgConsoleClient as the feedback and checks what
 * the client counts and what it writes to its response stream. Each task is an anonymous CnfgTask
 * that records in a one-element array whether it ran. A failing task reports through showError
 * before it returns false. The second test calls cancel() from overridden begin() and end()
 * callbacks to show when a cancel changes the result.
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.CnfgTask;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CnfgConsoleClientTest {

	@BeforeAll
	static void bundle() {
		// Loaded once for the class and in English, so the resource texts do not change with the
		// machine's locale.
		CnfgResource.setResourceBundle(ResourceBundle.getBundle("cogconfig", Locale.ENGLISH));
	}

	/**
	 * The task writes to ran so a test can tell afterwards whether the engine called it. A failing
	 * task sends "<label> broke" as an error before it returns false.
	 */
	private static CnfgTask task(final String label, final boolean result, final boolean mandatory, final boolean[] ran) {
		CnfgTask t = new CnfgTask() {
			public String getLabel() { return label; }
			public String getDescription() { return label + " running"; }
			public boolean run(Object[] args, ICnfgFeedback feedback) {
				ran[0] = true;
				if (!result)
					feedback.showError(label + " broke");
				return result;
			}
		};
		t.setMandatory(mandatory);
		return t;
	}

	private static boolean runAction(final CnfgTask[] tasks, CnfgConsoleClient client) {
		return new CnfgActionEngine().run(new CnfgAction() {
			public ICnfgTask[] getTasks() { return tasks; }
		}, client);
	}

	@Test
	void aFailedMandatoryTaskStopsTheActionAndIsWrittenToTheResponseFile() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CnfgConsoleClient client = new CnfgConsoleClient(new OutputStreamWriter(out, "UTF-8"));
		boolean[] ran1 = new boolean[1], ran2 = new boolean[1], ran3 = new boolean[1];

		// The order matters here: the optional failure must not stop the run, the mandatory Save
		// failure must, and so Start is never reached.
		boolean ok = runAction(new CnfgTask[] { task("Optional", false, false, ran1), task("Save", false, true, ran2), task("Start", true, true, ran3) }, client);

		assertFalse(ok);
		assertTrue(ran1[0] && ran2[0]);
		assertFalse(ran3[0], "a task after a failed mandatory one does not run");
		// Both failures are counted, the optional one included, which gives 2 and not 1.
		assertEquals(2, client.getNumberOfFailedTasks());
		String text = out.toString("UTF-8");
		// Each task that runs shows up as an EXEC line with its bracketed label and its
		// description, and its failure shows up as an ERROR line with the same label.
		assertTrue(text.contains("EXEC, \"[Save]\", \"Save running\"\n"), text);
		assertTrue(text.contains("ERROR, \"[Save]\", \"Save broke\"\n"), text);
		assertFalse(text.contains("[Start]"), text);
	}

	@Test
	void aCancelledActionFailsAndClosingAfterTheRunKeepsItsSuccess() throws Exception {
		final CnfgActionEngine engine = new CnfgActionEngine();
		final boolean[] ran = new boolean[1];
		final CnfgTask slow = new CnfgTask() {
			public String getLabel() { return "Slow"; }
			public String getDescription() { return "Slow running"; }
			public boolean run(Object[] args, ICnfgFeedback feedback) {
				try { Thread.sleep(400); } catch (InterruptedException e) { }
				return true;
			}
		};
		final CnfgAction action = new CnfgAction() {
			public ICnfgTask[] getTasks() { return new CnfgTask[] { slow, task("Next", true, true, ran) }; }
		};
		OutputStreamWriter out = new OutputStreamWriter(new ByteArrayOutputStream(), "UTF-8");

		// Cancel pressed while the first task runs
		assertFalse(engine.run(action, new CnfgConsoleClient(out) {
			// The cancel comes 100 ms after begin, while Slow is still in its 400 ms sleep.
			public void begin() {
				try { Thread.sleep(100); } catch (InterruptedException e) { }
				engine.cancel();
			}
		}));
		assertFalse(ran[0], "no task runs after a cancel");

		// The task dialog's Close after the run has ended also cancels the engine
		final CountDownLatch ended = new CountDownLatch(1);
		// begin waits on the latch until end() counts it down, so this cancel only arrives after
		// the run is over. The test can only finish if begin runs on a different thread from the
		// one that calls end.
		assertTrue(engine.run(action, new CnfgConsoleClient(out) {
			public void begin() {
				try { ended.await(); } catch (InterruptedException e) { }
				engine.cancel();
			}
			public void end() { ended.countDown(); }
		}));
		// Next ran in this second run, so the cancel from the first run did not stay in force on
		// the reused engine.
		assertTrue(ran[0]);
	}

	@Test
	void promptsTakeTheirDefaultAnswer() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CnfgConsoleClient client = new CnfgConsoleClient(new OutputStreamWriter(out, "UTF-8"));
		// No input is read: the prompt's default of 1 comes back as the answer, and its
		// confirmation text is written as an INFO line under the [main] label.
		String answer = client.getFeedback().prompt("<prompt><default>1</default><confirmation>Go on?</confirmation></prompt>");
		assertEquals("1", answer);
		assertTrue(out.toString("UTF-8").contains("INFO, \"[main]\", \"Go on?\""));
	}
}
