/*
 * Drives the log console's main window through its Swing menus and checks the properties file and
 * service they act on. Each test opens a new window over a freshly loaded AppLogConsole, on the
 * event thread, and teardown disposes every window. Most clicks go through menu(), which waits for
 * the click to finish; the modal restart dialog is clicked without waiting.
 */
package com.norbevia.logcon.ui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.logcon.RunFolder;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main window: settings saved, reset and restored through the menus; the service restarted. */
class CRFrameTest {
    private AppLogConsole oApp;
    private CRFrame oFrame;

    @BeforeEach
    void open() throws Exception {
        // Without a display the tests are skipped, not failed, since Swing cannot create the
        // frame.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (CI runs under xvfb-run)");
        RunFolder.restore();
        // The bundle is fixed to English because item() matches menu entries by their English
        // text.
        ResourceUtil.setResourceBundle(ResourceBundle.getBundle("com/norbevia/logcon/resources/logconsole", Locale.ENGLISH));
        oApp = new AppLogConsole();
        oApp.loadComponents();
        // invokeAndWait builds and shows the frame on the event thread and returns only when
        // oFrame is set.
        SwingUtilities.invokeAndWait(() -> {
            oFrame = new CRFrame(oApp);
            oFrame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        // Null when open() stopped before the frame was made.
        if (oFrame != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Every window is disposed, not only oFrame, so that a dialog a test opened does
                // not outlive it.
                for (Window oWindow : Window.getWindows()) {
                    oWindow.dispose();
                }
            });
        }
    }

    @Test
    void treeListsTheComponentsAndSaveResetRestoreActOnTheFiles() throws Exception {
        JTree oTree = find(oFrame.getContentPane(), JTree.class);
        // One top-level tree node is expected per loaded log component.
        assertEquals(oApp.getLogComponents().size(), oTree.getModel().getChildCount(oTree.getModel().getRoot()));

        LogElement oTrace = element("Access Manager", "Trace");
        oTrace.setEnabled(true); // as ticking its Enabled cell does
        menu("Save");
        // After Save, the enabled trace element must appear in the file as TraceLogging 1.
        assertTrue(RunFolder.read("../configuration/ansproperties.xml")
            .contains("<property>TraceLogging</property><value>1</value>"));

        menu("Reset to defaults");
        menu("Save");
        assertTrue(RunFolder.read("../configuration/ansproperties.xml")
            .contains("<property>TraceLogging</property><value>0</value>"));

        element("Access Manager", "Developer").setEnabled(true);
        menu("Restore"); // reloads from the file, dropping the unsaved change
        // The unsaved Developer change is gone after Restore.
        assertFalse(element("Access Manager", "Developer").isEnabled());
    }

    @Test
    void restartStopsAndStartsTheServiceThroughTheServiceProgram() throws Exception {
        // the service program keeps the service's process id in ../logs/bootstrap.pid
        File oPid = new File("../logs/bootstrap.pid");
        SwingUtilities.invokeLater(() -> item("Restart").doClick()); // the restart dialog is modal
        // Polls at most 100 times at 100 ms, about 10 seconds, and stops as soon as the pid file
        // exists.
        for (int i = 0; i < 100 && !oPid.exists(); i++) {
            Thread.sleep(100);
        }
        try {
            assertTrue(oPid.exists());
            assertEquals(0, Runtime.getRuntime().exec(new String[] {"./cogbootstrapservice", "-isrunning"}).waitFor());
        } finally {
            // Stops the service even when an assertion fails, so it does not keep running after
            // the test.
            Runtime.getRuntime().exec(new String[] {"./cogbootstrapservice", "-stop"}).waitFor();
        }
    }

    /**
     * Throws an AssertionError naming the component and element when no such pair exists.
     */
    private LogElement element(String oComponentName, String oElementName) {
        for (Object oComponent : oApp.getLogComponents()) {
            if (((LogComponent) oComponent).getName().equals(oComponentName)) {
                for (Object oElement : ((LogComponent) oComponent).getElements()) {
                    if (((LogElement) oElement).getName().equals(oElementName)) {
                        return (LogElement) oElement;
                    }
                }
            }
        }
        throw new AssertionError(oComponentName + "/" + oElementName);
    }

    private void menu(String oText) throws Exception {
        // Waits until the click's listeners have finished, so the file checks that follow see
        // their effect.
        SwingUtilities.invokeAndWait(() -> item(oText).doClick());
    }

    private JMenuItem item(String oText) {
        JMenuBar oBar = find(oFrame.getContentPane(), JMenuBar.class);
        for (int i = 0; i < oBar.getMenuCount(); i++) {
            for (int j = 0; j < oBar.getMenu(i).getItemCount(); j++) {
                JMenuItem oItem = oBar.getMenu(i).getItem(j);
                // getItem returns null for separators; only the menus' direct items are searched,
                // not submenus.
                if (oItem != null && oText.equals(oItem.getText())) {
                    return oItem;
                }
            }
        }
        throw new AssertionError(oText);
    }

    /**
     * Depth-first search in child order; returns the first instance of the class, or null.
     */
    private static <T> T find(Container oContainer, Class<T> oClass) {
        for (Component oComponent : oContainer.getComponents()) {
            if (oClass.isInstance(oComponent)) {
                return oClass.cast(oComponent);
            }
            if (oComponent instanceof Container) {
                T oFound = find((Container) oComponent, oClass);
                if (oFound != null) {
                    return oFound;
                }
            }
        }
        return null;
    }
}
