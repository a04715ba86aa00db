/*
 * Drives the CRConfig main class in the same process the way a scripted user would. A daemon
 * thread polls the Swing windows and clicks through them, while main runs on the calling thread.
 * Every read of component state goes through onEdt, and waitFor polls a condition on the event
 * thread until it holds or a minute has passed. Clicks are queued with invokeLater, so this thread
 * never waits for a click to be handled; the next waitFor checks what the click brought about. Any
 * failure prints its stack trace and ends the VM with exit code 20.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.WizardParameterData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs CRConfig with the arguments after the first and works its windows as a user does, from
 * another thread through the event thread. First argument: "setup" walks the sample wizard
 * (retries 5, TCP connections on, appender cogserver deleted, log server port 9400, save,
 * Finish); "error" prints the message
 * of the error dialog and presses its button.
 */
public class WizardUser {

	public static void main(String[] args) throws Exception {
		final String sMode = args[0];
		Thread user = new Thread() {
			public void run() {
				try {
					if (sMode.equals("setup"))
						walkSetup();
					else
						answerError();
				} catch (Throwable e) {
					e.printStackTrace();
					System.exit(20);
				}
			}
		};
		// As a daemon, this thread does not keep the VM running once CRConfig's own threads have
		// ended.
		user.setDaemon(true);
		user.start();
		// CRConfig is loaded by name from the default package and gets every argument except the
		// mode. The cast to Object passes the array as the one parameter instead of spreading it
		// over several.
		Class.forName("CRConfig").getMethod("main", String[].class)
			.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	private static void walkSetup() throws Exception {
		// Each page is waited for before its editors are touched, because component() throws when
		// a parameter is not on the current page.
		page("environment");
		onEdt(new Callable() {
			public Object call() {
				((JTextField) component("connectionRetries")).setText("5");
				return null;
			}
		});
		next();
		page("logging");
		onEdt(new Callable() {
			public Object call() {
				((JCheckBox) component("enableTCPConnection")).setSelected(true);
				return null;
			}
		});
		next();
		// the appenders' entry page: a delete (of cogserver, first in its list) comes back to it
		// with exit chosen, and exit goes on
		final AbstractButton delete = operation("delete");
		// The delete button is found first and clicked, and then Next is pressed. The entry page
		// comes back with exit selected, and operation("exit") waits for that before the second
		// Next.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				delete.doClick();
			}
		});
		next();
		operation("exit");
		next();
		page("tcpServer");
		onEdt(new Callable() {
			public Object call() {
				((JTextField) component("logServerPort")).setText("9400");
				return null;
			}
		});
		next();
		// the save page runs its tasks in a task dialog; its Finish button ends the wizard
		final AbstractButton[] finish = new AbstractButton[1];
		waitFor(new Callable() {
			public Object call() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					CnfgWizardTaskPanel panel = (CnfgWizardTaskPanel) find(windows[i], CnfgWizardTaskPanel.class, null);
					// A Finish button counts only when its window is showing and the button is
					// enabled. Windows are scanned in order, so a later match replaces an earlier
					// one.
					if (windows[i].isShowing() && panel != null && panel.m_buttonFinish.isEnabled())
						finish[0] = panel.m_buttonFinish;
				}
				return Boolean.valueOf(finish[0] != null);
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finish[0].doClick();
			}
		});
	}

	private static void answerError() throws Exception {
		final JOptionPane[] pane = new JOptionPane[1];
		waitFor(new Callable() {
			public Object call() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] instanceof JDialog && windows[i].isShowing())
						pane[0] = (JOptionPane) find(windows[i], JOptionPane.class, null);
				return Boolean.valueOf(pane[0] != null);
			}
		});
		// The message goes to standard output, where the caller of the process can read it.
		System.out.println(pane[0].getMessage());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractButton) find(pane[0], AbstractButton.class, null)).doClick();
			}
		});
	}

	/** waits until the wizard window shows the named page with the editors of its parameters */
	private static void page(final String sName) throws Exception {
		waitFor(new Callable() {
			public Object call() {
				CnfgWizardFrame frame = frame();
				CnfgWizard wizard = CnfgWizard.getInstance();
				// The page counts only when all of these hold: the frame is showing, the wizard
				// has pages, the current page has that name, and every parameter already has its
				// editor.
				if (frame == null || !frame.isShowing() || wizard.getWizardPages().size() == 0
					|| !sName.equals(wizard.getCurrentWizardPage().getWizardPageData().getName()))
					return Boolean.FALSE;
				ArrayList params = wizard.getCurrentWizardPage().getWizardPageData().getWizardParamList();
				for (int i = 0; i < params.size(); i++)
					if (((WizardParameterData) params.get(i)).getComponent() == null)
						return Boolean.FALSE;
				return Boolean.TRUE;
			}
		});
	}

	/** the entry page's operation button of that action once it shows (exit: once it is chosen) */
	private static AbstractButton operation(final String sAction) throws Exception {
		final AbstractButton[] button = new AbstractButton[1];
		waitFor(new Callable() {
			public Object call() {
				// Looked up by action command among the radio buttons in the frame, and null until
				// the frame exists.
				button[0] = (frame() == null) ? null : (AbstractButton) find(frame(), JRadioButton.class, sAction);
				// For exit, the button must also be selected, since the delete operation returns
				// to the page with exit chosen.
				return Boolean.valueOf(button[0] != null && button[0].isShowing()
					&& (!sAction.equals("exit") || button[0].isSelected()));
			}
		});
		return button[0];
	}

	private static void next() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Pressed through the frame's panel on the event thread. The caller then waits for
				// the result with page or operation.
				frame().m_panel.m_buttonNext.doClick();
			}
		});
	}

	/** the editor of the named parameter on the current page */
	private static Object component(String sParam) {
		// Must run on the event thread, which is why callers wrap it in onEdt. It throws
		// IllegalStateException when no parameter has that name.
		ArrayList params = CnfgWizard.getInstance().getCurrentWizardPage().getWizardPageData().getWizardParamList();
		for (int i = 0; i < params.size(); i++) {
			WizardParameterData wParam = (WizardParameterData) params.get(i);
			if (wParam.getParam().getName().equals(sParam))
				return wParam.getComponent();
		}
		throw new IllegalStateException(sParam + " is not on the page");
	}

	private static CnfgWizardFrame frame() {
		// Uses isDisplayable rather than isShowing, so a frame that exists but is not yet shown is
		// still returned; page checks for showing itself.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof CnfgWizardFrame && frames[i].isDisplayable())
				return (CnfgWizardFrame) frames[i];
		return null;
	}

	/** the first component of the type in c; with sAction, the first button of that action command */
	private static Component find(Component c, Class type, String sAction) {
		// Searches depth-first, checking a parent before its children. With an action command the
		// match is cast to AbstractButton, so in that case type must be a button class.
		if (type.isInstance(c) && (sAction == null || sAction.equals(((AbstractButton) c).getActionCommand())))
			return c;
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], type, sAction);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Object onEdt(Callable call) throws Exception {
		// The FutureTask carries the result, or the exception wrapped in ExecutionException, from
		// the event thread back to this one.
		FutureTask task = new FutureTask(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static void waitFor(Callable condition) throws Exception {
		// Checks every 200 ms for up to 60 s. The timeout only fires after a failed check, so the
		// condition is always tried once more after the last sleep.
		long end = System.currentTimeMillis() + 60000;
		while (!((Boolean) onEdt(condition)).booleanValue()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the wizard did not get there in time");
			Thread.sleep(200);
		}
	}
}
