/*
 * Drives the configuration tool's main window end to end from JUnit. One window is started once
 * for all tests on a fresh copy of the install tree. Each test then works it through tree
 * selection, table cell edits, menu actions and the dialogs these raise, and checks the data model
 * or the files written under the tree. Anything that opens a modal dialog is posted with later,
 * because the event thread stays inside that dialog. The test thread then polls through waitFor
 * until dialog finds the window by its text or component kind, and click presses its button. The
 * window and its data model are shared, so a change one test leaves is seen by the tests that run
 * after it.
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norbevia.crconfig.data.CredentialParameter;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the configuration tool's window, done the way a user does them: CRConfig started
 * without arguments on a copy of the install tree, its menus, editors and dialogs driven
 * through their components, and the files it writes read back. Needs a display (xvfb-run).
 */
class CRConfigFrameJobsTest {

	/**
	 * Copy of the install tree made for this class and deleted after all its tests.
	 */
	private static Path root;
	/**
	 * The one window all tests drive; it stays null when setup never got as far as making it,
	 * which the cleanup checks.
	 */
	private static CRConfigFrame frame;

	@BeforeAll
	static void startTheWindow() throws Exception {
		// The class is skipped where there is no display, since the window must really be shown.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		root = InstallTree.copy("crconfig-window");
		// The service program and the browser are named by path, so the test's working folder
		// (not the bin folder) finds them; the browser records the page it is asked to show.
		File bin = root.resolve("bin").toFile();
		// The browser the tool will call: a shell script that writes its first argument, the page
		// to show, into logs/browser.txt, which the help test reads back.
		File browser = new File(bin, "browser.sh");
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + new File(root.toFile(), "logs/browser.txt") + "\n").getBytes(StandardCharsets.UTF_8));
		browser.setExecutable(true);
		// The prefs text is rewritten so the service program is named by its path in the copied
		// bin folder rather than one relative to the working folder, and a BrowserPath line naming
		// the script is appended after the existing text.
		Path prefs = root.resolve("configuration/cogconfig.prefs");
		String text = new String(Files.readAllBytes(prefs), StandardCharsets.UTF_8)
			.replace("ServiceName=./cogbootstrapservice", "ServiceName=" + new File(bin, "cogbootstrapservice").getPath())
			+ "BrowserPath=" + browser.getPath() + "\n";
		Files.write(prefs, text.getBytes(StandardCharsets.UTF_8));
		// Set before main runs, so the tool sees the copied bin folder from its start.
		System.setProperty("COG_EXEC_PATH", bin.getPath());

		// CRConfig is in the default package, which a named package cannot import
		Class.forName("CRConfig").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		// The frame that main made, reached through getInstance.
		frame = CRConfigFrame.getInstance();
		// An enabled frame whose tree shows more than its root row means the configuration has
		// loaded; waitFor fails after 30 seconds otherwise.
		waitFor(new Check() { public boolean ok() { return frame.isEnabled() && frame.cCnfgTree.getRowCount() > 1; } });
	}

	@AfterAll
	static void closeAndRemoveTree() throws Exception {
		// Disposal runs on the event thread.
		if (frame != null)
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { frame.dispose(); } });
		InstallTree.delete(root);
	}

	@Test
	void selectingAFolderShowsItsParametersAndInformation() throws Exception {
		// select returns only after the selection was set on the event thread, so the checks below
		// read what the selection listeners left in the table and panels.
		select("Environment");
		assertTrue(rowOf("connectionRetries") >= 0);
		// The folder's path shows in some label of the frame; the whole text list is the failure
		// message.
		assertTrue(texts(frame).contains("Local Configuration > Environment"), texts(frame).toString());
		// The folder's description is looked for in the information panel only.
		assertTrue(texts(frame.m_infoPanel).contains("The environment setting."), texts(frame.m_infoPanel).toString());
	}

	@Test
	void editsShowInTheTableAndSaveWritesThemWithTheCredentialEncrypted() throws Exception {
		select("Environment");
		// an integer out of its range is refused with the parameter's message
		type("connectionRetries", "500");
		// The refusal is a modal dialog whose text includes the range limit, found by polling the
		// showing windows.
		JDialog refused = dialog("at most 100");
		click(refused, "OK");
		// The refused text stays on the parameter as its bad value.
		assertNotNull(param("connectionRetries").getBadValue());
		type("connectionRetries", "7");
		assertEquals("7", param("connectionRetries").getValue().toString());
		// A valid edit marks the data model as changed.
		assertTrue(DataManagerDirty());

		// an array through its dialog: two values added, the second removed, the first changed
		openEditor("externalDispatchers");
		// The array editor is recognised as the showing dialog that holds a list.
		JDialog array = dialog(javax.swing.JList.class);
		click(array, "Add");
		// After each Add, the dialog's first text area takes the value of the entry just added.
		setText(array, javax.swing.JTextArea.class, 0, "http://hostb:9300/p2pd");
		click(array, "Add");
		setText(array, javax.swing.JTextArea.class, 0, "http://hostc:9300/p2pd");
		click(array, "Remove");
		// a value the parameter refuses keeps the dialog open, with the table's warning
		setText(array, javax.swing.JTextArea.class, 0, "not a uri");
		// OK with a value that is no URI brings up a warning holding "no specifier" above the
		// array dialog; closing the warning leaves the array dialog showing.
		click(array, "OK");
		click(dialog("no specifier"), "OK");
		assertTrue(array.isShowing());
		setText(array, javax.swing.JTextArea.class, 0, "http://hostd:9300/p2pd");
		click(array, "OK");
		// The value reaches the parameter after the dialog closes, so the check polls until the
		// single remaining entry is the value.
		waitFor(new Check() { public boolean ok() { return param("externalDispatchers").getValue().toString().equals("http://hostd:9300/p2pd"); } });

		// a credential through its dialog
		select("Security");
		openEditor("serviceAccount");
		// The credential editor is the showing dialog that has a password field.
		JDialog credential = dialog(JPasswordField.class);
		// CnfgField 0 takes the user; password fields 0 and 1 get the same password as password
		// and confirmation.
		setText(credential, CnfgField.class, 0, "svcuser");
		setText(credential, JPasswordField.class, 0, "secret99");
		setText(credential, JPasswordField.class, 1, "secret99");
		click(credential, "OK");

		// Save opens a modal progress dialog on the event thread, hence later; click waits until
		// its Close button is enabled before pressing it.
		later(new Runnable() { public void run() { frame.m_actionFileSave.actionPerformed(new ActionEvent(frame, 0, "")); } });
		click(dialog("Close"), "Close");
		String saved = read("configuration/cogstartup.xml");
		// The saved XML must hold the typed integer and the one URI left in the array, neither
		// removed URI, and no plain password but an encrypted value.
		assertTrue(saved.contains("<crn:value xsi:type=\"xsd:int\">7</crn:value>"), saved);
		assertTrue(saved.contains("<crn:item xsi:type=\"xsd:anyURI\">http://hostd:9300/p2pd</crn:item>"), saved);
		assertFalse(saved.contains("hostb") || saved.contains("hostc"), saved);
		assertFalse(saved.contains("secret99"), saved);
		assertTrue(saved.contains("encrypted=\"true\""), saved);

		// saved, the credential holds only its cipher text, as after a new start: its dialog
		// shows the stored user, and OK keeps user and password
		openEditor("serviceAccount");
		JDialog stored = dialog(JPasswordField.class);
		assertEquals("svcuser", ((JTextComponent) components(stored, CnfgField.class).get(0)).getText());
		click(stored, "OK");
		// OK was posted with later, so the dialog's closing is waited for before the parameter is
		// read.
		waitFor(new Check() { public boolean ok() { return !stored.isShowing(); } });
		CredentialParameter account = (CredentialParameter) param("serviceAccount");
		assertEquals("svcuser", account.getPart(true));
		assertEquals("secret99", account.getPart(false));
	}

	@Test
	void newRenameResetAndDeleteAnInstance() throws Exception {
		select("IPF");
		// Edit > New is selected around the lookup of its popup item, as a user's opening does,
		// and unselected again before the item is clicked.
		edt(new Runnable() { public void run() { frame.m_menuEditNew_main.setSelected(true); } });
		final JMenuItem appender = (JMenuItem) find(frame.m_menuEditNew_main.getPopupMenu(), "Appender...");
		edt(new Runnable() { public void run() { frame.m_menuEditNew_main.setSelected(false); } });
		later(new Runnable() { public void run() { appender.doClick(); } });
		// The name dialog is found by its OK button; its first text field takes the new instance's
		// name.
		JDialog create = dialog("OK");
		setText(create, JTextField.class, 0, "testfile");
		click(create, "OK");
		// select asserts that the new node exists under IPF, matched by label or name.
		select("IPF", "testfile");

		// Rename opens a modal dialog, so the action is posted with later.
		later(new Runnable() { public void run() { frame.m_actionEditRename.actionPerformed(new ActionEvent(frame, 0, "")); } });
		JDialog rename = dialog("OK");
		setText(rename, JTextField.class, 0, "renamed");
		click(rename, "OK");
		select("IPF", "renamed");

		type("appenderMaxSize", "20");
		assertEquals("20", param("appenderMaxSize").getValue().toString());
		// Reset to default opens no dialog, so it runs through edt and has finished when the next
		// line reads the value back to 10.
		edt(new Runnable() { public void run() { frame.m_actionEditResetToDefault.actionPerformed(new ActionEvent(frame, 0, "")); } });
		assertEquals("10", param("appenderMaxSize").getValue().toString());

		later(new Runnable() { public void run() { frame.m_actionEditDelete.actionPerformed(new ActionEvent(frame, 0, "")); } });
		// Delete asks for confirmation naming the instance; after Yes the node is polled until it
		// is gone from the tree.
		click(dialog("Do you want to delete renamed?"), "Yes");
		waitFor(new Check() { public boolean ok() { return node("IPF", "renamed") == null; } });
	}

	@Test
	void globalConfigurationDialogSavesItsTable() throws Exception {
		later(new Runnable() { public void run() { frame.m_actionActionsGlobalConfig.actionPerformed(new ActionEvent(frame, 0, "")); } });
		// The global configuration dialog is the showing one holding a DialogMappingBase.emTable.
		JDialog global = dialog(DialogMappingBase.emTable.class);
		click(global, "Add");
		final JTable table = (JTable) components(global, DialogMappingBase.emTable.class).get(0);
		// Add may leave a cell of the new row in edit; stopping that edit first keeps it from
		// overwriting the values set next.
		edt(new Runnable() {
			public void run() {
				if (table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
				// The last row is the one Add made; column 2 becomes the entry key and column 3
				// its text, as the assertion on coglocale.xml reads them.
				int row = table.getRowCount() - 1;
				table.setValueAt("es", row, 2);
				table.setValueAt("Spanish", row, 3);
			}
		});
		click(global, "OK");
		later(new Runnable() { public void run() { frame.m_actionFileSave.actionPerformed(new ActionEvent(frame, 0, "")); } });
		click(dialog("Close"), "Close");
		// The new row reaches the locale file only through File > Save.
		assertTrue(read("configuration/coglocale.xml").contains("<entry key=\"es\">Spanish</entry>"));
	}

	@Test
	void helpShowsContentsAboutAndProperties() throws Exception {
		// Help > Contents is looked up from the menu bar, which components searches through each
		// menu's popup.
		final JMenuItem contents = (JMenuItem) find(frame.getCnfgMenuBar(), "Contents");
		later(new Runnable() { public void run() { contents.doClick(); } });
		final File shown = root.resolve("logs/browser.txt").toFile();
		// The script writes only after the tool has launched it as a process, so its file is
		// polled until it has content.
		waitFor(new Check() { public boolean ok() { return shown.length() > 0; } });
		String url = read("logs/browser.txt").trim();
		assertTrue(url.endsWith("/en/ug_inst_crn_cnfg_a.html"), url);
		assertTrue(new File(url.substring("file://".length())).isFile(), url);

		later(new Runnable() { public void run() { frame.m_actionHelpAbout.actionPerformed(new ActionEvent(frame, 0, "")); } });
		// The About dialog is the showing one with a "Version:" text.
		JDialog about = dialog("Version:");
		assertTrue(texts(about).toString().contains("Copyright (C) Norbevia"), texts(about).toString());
		click(about, "OK");

		// Properties is taken as the action bound to Ctrl+F3 in the content pane's input maps and
		// run directly.
		final java.awt.event.ActionListener properties = ((JComponent) frame.getContentPane())
			.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_MASK));
		later(new Runnable() { public void run() { properties.actionPerformed(new ActionEvent(frame, 0, "")); } });
		// The properties dialog shows a "Java version:" text; OK closes it.
		click(dialog("Java version:"), "OK");
	}

	// ------------------------------------------------------------------------------------------

	private interface Check {
		/**
		 * May throw, which ends the wait with that exception.
		 */
		boolean ok() throws Exception;
	}

	/**
	 * Calls check on the test thread every 100 ms until it holds, failing with "timed out" once 30
	 * seconds have passed.
	 */
	private static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!check.ok()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * Runs r on the event thread and waits for it; code that opens a modal dialog must not go
	 * through here, as the wait would last until the dialog closed.
	 */
	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** For what opens a modal dialog: the EDT stays in it until the dialog closes. */
	private static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Whether the shared data model holds changes not yet saved.
	 */
	private static boolean DataManagerDirty() {
		return com.norbevia.crconfig.data.DataManager.getInstance().isDirty();
	}

	/**
	 * Walks from the tree root, one label per level, matching a child folder by label or name; the
	 * last matching sibling wins, and a level with no match makes the result null and ends the
	 * walk. Example: node("IPF", "renamed") is null once the instance is deleted.
	 */
	private static DefaultMutableTreeNode node(String... labels) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) frame.cCnfgTree.getModel().getRoot();
		for (int i = 0; i < labels.length && n != null; i++) {
			DefaultMutableTreeNode next = null;
			for (Enumeration e = n.children(); e.hasMoreElements();) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
				Folder f = (Folder) child.getUserObject();
				if (labels[i].equals(f.getLabel()) || labels[i].equals(f.getName()))
					next = child;
			}
			n = next;
		}
		return n;
	}

	/**
	 * Fails with the joined labels, such as IPF/testfile, when no such node exists.
	 */
	private static void select(final String... labels) throws Exception {
		final DefaultMutableTreeNode n = node(labels);
		assertNotNull(n, String.join("/", labels));
		// Selection goes through the tree on the event thread, so the frame's listeners fill the
		// table as after a click.
		edt(new Runnable() { public void run() { frame.cCnfgTree.setSelectionPath(new TreePath(n.getPath())); } });
	}

	/**
	 * Search of the table model by parameter name, so it covers only the folder currently
	 * selected; -1 when the name is absent.
	 */
	private static int rowOf(String name) {
		for (int i = 0; i < frame.cCnfgTableModel.getRowCount(); i++)
			if (frame.cCnfgTableModel.getItem(i).getName().equals(name))
				return i;
		return -1;
	}

	private static Parameter param(String name) {
		return frame.cCnfgTableModel.getItem(rowOf(name));
	}

	/** Types a value in the parameter's cell and leaves the cell, as Enter does. */
	private static void type(final String name, final String value) throws Exception {
		// Column 3 is the value column; changeSelection then editCellAt open its editor, a
		// JTextField, whose text is replaced.
		edt(new Runnable() {
			public void run() {
				int row = rowOf(name);
				frame.cCnfgTable.changeSelection(row, 3, false, false);
				frame.cCnfgTable.editCellAt(row, 3);
				((JTextField) frame.cCnfgTable.getEditorComponent()).setText(value);
			}
		});
		// stopCellEditing may show a refusal dialog, so it is posted; the empty edt call returns
		// once the event thread has run it, or has entered that dialog's loop.
		later(new Runnable() { public void run() { frame.cCnfgTable.getCellEditor().stopCellEditing(); } });
		edt(new Runnable() { public void run() { } });
	}

	/** Clicks the "..." button of the parameter's cell editor. */
	private static void openEditor(final String name) throws Exception {
		// One-element array through which the event-thread code hands the button to the test
		// thread.
		final AbstractButton[] button = new AbstractButton[1];
		edt(new Runnable() {
			public void run() {
				int row = rowOf(name);
				frame.cCnfgTable.changeSelection(row, 3, false, false);
				frame.cCnfgTable.editCellAt(row, 3);
				// The first CnfgButton inside the cell editor is the "..." button.
				button[0] = (AbstractButton) components((Container) frame.cCnfgTable.getEditorComponent(), CnfgButton.class).get(0);
			}
		});
		// The editor it opens is modal, so the click is posted and the caller finds the dialog
		// with dialog(Class).
		later(new Runnable() { public void run() { button[0].doClick(); } });
	}

	/**
	 * Depth-first list of c and every container under it that is an instance of type, in component
	 * order; a menu's items are children of its popup rather than the menu, so the popup is
	 * searched too.
	 */
	private static List components(Container c, Class type) {
		List found = new ArrayList();
		if (type.isInstance(c))
			found.add(c);
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Container)
				found.addAll(components((Container) children[i], type));
		}
		if (c instanceof javax.swing.JMenu)
			found.addAll(components(((javax.swing.JMenu) c).getPopupMenu(), type));
		return found;
	}

	/**
	 * Trimmed texts of the labels, buttons and text components under c, in search order; other
	 * components and null texts are left out.
	 */
	private static List texts(Container c) {
		List texts = new ArrayList();
		for (Object o : components(c, JComponent.class)) {
			String t = null;
			if (o instanceof JLabel)
				t = ((JLabel) o).getText();
			else if (o instanceof AbstractButton)
				t = ((AbstractButton) o).getText();
			else if (o instanceof JTextComponent)
				t = ((JTextComponent) o).getText();
			if (t != null)
				texts.add(t.trim());
		}
		return texts;
	}

	/**
	 * First button under c whose text equals text exactly; null when there is none, which click's
	 * wait keeps polling on.
	 */
	private static Component find(Container c, String text) {
		for (Object o : components(c, AbstractButton.class))
			if (text.equals(((AbstractButton) o).getText()))
				return (Component) o;
		return null;
	}

	/** The showing dialog holding the given text (in a label, button or text). */
	private static JDialog dialog(final String text) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(new Check() {
			public boolean ok() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (windows[i] instanceof JDialog && windows[i].isShowing()) {
						for (Object t : texts((JDialog) windows[i]))
							if (((String) t).contains(text)) {
								found[0] = (JDialog) windows[i];
								return true;
							}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The showing dialog holding a component of the given kind. */
	private static JDialog dialog(final Class type) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(new Check() {
			public boolean ok() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] instanceof JDialog && windows[i].isShowing() && !components((JDialog) windows[i], type).isEmpty()) {
						found[0] = (JDialog) windows[i];
						return true;
					}
				return false;
			}
		});
		return found[0];
	}

	private static void setText(final Container c, final Class type, final int index, final String text) throws Exception {
		// The index counts components of type under c in components order.
		edt(new Runnable() { public void run() { ((JTextComponent) components(c, type).get(index)).setText(text); } });
	}

	/** Clicks the button of that text once it is enabled. */
	private static void click(final JDialog d, final String text) throws Exception {
		// Waiting for enabled lets a dialog finish its work before its button is pressed.
		waitFor(new Check() { public boolean ok() { Component b = find(d, text); return b != null && b.isEnabled(); } });
		final AbstractButton b = (AbstractButton) find(d, text);
		// The press is posted since it may close or open a modal dialog; the empty edt call
		// returns once the event thread has handled it or is running the next dialog.
		later(new Runnable() { public void run() { b.doClick(); } });
		edt(new Runnable() { public void run() { } });
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
	}
}
