/*
 * Builds modal message dialogs from an arbitrary message object, an icon and one of the predefined
 * button sets, and returns the index of the button pressed. showDialog constructs the dialog,
 * whose _commonInit lays out the message and buttons, packs, centres and calls the blocking
 * show(); once a button listener stores its index and Terminate disposes the dialog, showDialog
 * returns that value. The buttons are static and shared by every dialog, so each dialog adds its
 * own listeners and Terminate removes them again. The null, no-button and Escape cases key on
 * identity with the OPTS_ constants. getWaitDialog builds a buttonless dialog that is laid out but
 * not shown, leaving show and Terminate to the caller.
 */
package com.norbevia.crconfig;

import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class DialogMessage extends JDialog
{
    public final static Icon ICON_ERROR = CnfgImageLoader.loadIcon("msg_error.gif");
    public final static Icon ICON_WARNING = CnfgImageLoader.loadIcon("msg_warning.gif");
    public final static Icon ICON_INFORMATION = CnfgImageLoader.loadIcon("msg_information.gif");
    public final static Icon ICON_ACTION_RUNNING = CnfgImageLoader.loadIcon("progress.gif");

    public final static String DEFAULT_CAPTION = CnfgResource.getMessage("Application.title");

    /**
     * Each button is a single static component reused by every dialog and listed in several OPTS_
     * arrays; m_ButtonOK, for instance, sits in both OPTS_OK and OPTS_OKCANCEL.
     */
    private final static CnfgButton m_ButtonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
    private final static CnfgButton m_ButtonCancelNoAccelerator = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
    private final static CnfgButton m_ButtonYES = new CnfgButton(CnfgResource.getMessage("Label.ButtonYes"), CnfgResource.getLastAccelerator());
    private final static CnfgButton m_ButtonNO = new CnfgButton(CnfgResource.getMessage("Label.ButtonNo"), CnfgResource.getLastAccelerator());
    private final static CnfgButton m_ButtonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel"), CnfgResource.getLastAccelerator());
    private final static CnfgButton m_ButtonExit = new CnfgButton(CnfgResource.getMessage("Label.ButtonExit"), CnfgResource.getLastAccelerator());
    private final static CnfgButton m_ButtonContinue = new CnfgButton(CnfgResource.getMessage("Label.ButtonContinue"), CnfgResource.getLastAccelerator());

    /**
     * null means no options were given; _commonInit replaces it with OPTS_OK.
     */
    public final static Object[] OPTS_NOARGS = null;
    public final static Object[] OPTS_OK = {m_ButtonOK};
    public final static Object[] OPTS_YESNO = {m_ButtonYES, m_ButtonNO};
    public final static Object[] OPTS_OKCANCEL = {m_ButtonOK, m_ButtonCancelNoAccelerator};
    public final static Object[] OPTS_YESNOCANCEL = {m_ButtonYES, m_ButtonNO, m_ButtonCancelNoAccelerator};
    public final static Object[] OPTS_EXITCONTINUE = {m_ButtonExit, m_ButtonContinue};
    /**
     * A distinct empty array, recognised by identity, that marks a wait dialog: no button area,
     * the close box does nothing and the constructor does not show it.
     */
    public final static Object[] OPTS_NO_BUTTONS = new Object[0];
    protected I18NTextArea m_area;

    // Values returned from showDialog.
    private int m_value = -1;
    /**
     * -1 unless the set holds a Cancel button, in which case addButtonComponents presets it to
     * that button's index so closing the window or pressing Escape reports Cancel.
     */
    private Object m_message = null;
    private Icon m_icon = null;
    private Object[] m_opts = OPTS_NOARGS;
    private int m_defaultOption = 0;
    /**
     * Every listener this dialog put on the shared buttons, kept so Terminate can take them off
     * again.
     */
    private final ArrayList m_buttonListeners = new ArrayList();
    private AncestorListener m_ancestorListener = null;

    public static int showDialog(Object message, String caption, Icon icon, Object[] opts, int defaultOption)
    {
        // The constructor shows the modal dialog and returns only after it is disposed, so
        // getValue already holds the result. With OPTS_YESNO: Yes gives 0, No gives 1, closing the
        // window gives -1.
        DialogMessage dlg = new DialogMessage(CRConfigFrame.getInstance(), message, caption, icon, opts, defaultOption);
        return dlg.getValue();
    }

    public static int showDialog(Dialog parent, Object message, String caption, Icon icon, Object[] opts, int defaultOption)
    {
        DialogMessage dlg = new DialogMessage(parent, message, caption, icon, opts, defaultOption);
        return dlg.getValue();
    }

    private DialogMessage(Dialog parent, Object message, String caption,
        Icon icon, Object[] opts, int defaultOption)
    {
        super(parent, caption, true);
        _commonInit(message, caption, icon, opts, defaultOption);
    }

    /*
     ** These special methods are used when no information is needed from the user.
     ** They are used for messages that display progress of a task/action.
     ** Typically, this would be used to allow some other thread to do some work
     ** (i.e. in a separate thread).
     */

    public static DialogMessage getWaitDialog(Object message, String caption, Icon icon)
    {
        // OPTS_NO_BUTTONS makes _commonInit skip show(), so this returns at once; because the
        // dialog is modal, the caller's show() blocks that thread until Terminate is called.
        DialogMessage dlg = new DialogMessage(CRConfigFrame.getInstance(), message, caption, icon, OPTS_NO_BUTTONS, 0);
        return dlg;
    }

    private DialogMessage(Frame parent, Object message, String caption,
        Icon icon, Object[] opts, int defaultOption)
    {
        super(parent, caption, true);
        _commonInit(message, caption, icon, opts, defaultOption);
    }

    private void _commonInit(Object message, String caption,
        Icon icon, Object[] opts, int defaultOption)
    {
        /*
         ** We do not call pack until after the message components are added,
         ** otherwise layout will not be optimal.
         */
        m_message = message;
        m_icon = icon;
        m_defaultOption = defaultOption;

        /*
         ** Set up the contents
         */
        m_opts = (opts != OPTS_NOARGS) ? opts : OPTS_OK;

        if (m_opts != OPTS_NO_BUTTONS)
        {
            // Closing terminates without storing a value, so showDialog returns the preset Cancel
            // index or -1.
            WindowListener l = new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    m_area = null;
                    Terminate();
                }
            };

            addWindowListener(l);
        }
        else
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Components are added before pack so the packed size includes them.
        getContentPane().add(createMessageArea(), BorderLayout.CENTER);
        // wait dialogs have no button area
        if(m_opts != OPTS_NO_BUTTONS)
        {
            getContentPane().add(createButtonArea(), BorderLayout.SOUTH);
        }

        // Escape is bound only for the two sets holding the Cancel button; CancelListener stores
        // no value, so the preset index is returned: 1 for OK/Cancel, 2 for Yes/No/Cancel.
        if ((opts == OPTS_OKCANCEL) || (opts == OPTS_YESNOCANCEL))
        {
            ((JComponent) getContentPane()).registerKeyboardAction(new CancelListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        // Do layout and display
        CnfgUtils.pack(this);
        // Placed after pack so centring on the owner uses the final size.
        setLocationRelativeTo(getOwner());
        setResizable(false);
        if(m_opts != OPTS_NO_BUTTONS)
        {
            // Blocks here until Terminate disposes the dialog; wait dialogs skip this and return
            // unshown.
            show();
        }
    }

    /*
     ** Create and add all the components for the message area.
     */
    private Container createMessageArea()
    {
        JPanel top = new JPanel();
        top.setLayout(new BorderLayout());
        top.setBorder(new EmptyBorder(10, 10, 10, 10));

        // This panel reports a fixed 5000 by 1 minimum size whatever it contains.
        Container body = new JPanel()
        {
            public Dimension getMinimumSize()
            {
                return new Dimension(5000, 1);
            }
        };

        body.setLayout(new GridBagLayout());

        // Layout the components and add them to the body
        GridBagConstraints cons = new GridBagConstraints();
        // Layout starts at row 0 and each component takes a whole row; addMessageComponents
        // advances gridy after each component.
        cons.gridy = 0;
        cons.gridx = 0;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.gridheight = 1;
        cons.anchor = GridBagConstraints.WEST;
        addMessageComponents(body, cons, m_message);
        top.add(body, BorderLayout.CENTER);
        addIcon(top);
        return top;
    }

    /*
     ** Closes the dialog box
     */
    public void Terminate()
    {
        // Every recorded listener is removed from every button; removing one that a button does
        // not hold has no effect, so each button loses just the listener this dialog gave it.
        // Without this the static buttons would keep calling this dialog's listeners when reused
        // by later dialogs.
        for (int i = 0; i < m_opts.length; i++)
        {
            CnfgButton b = (CnfgButton) m_opts[i];
            for (int j = 0; j < m_buttonListeners.size(); j++)
                b.removeActionListener((ActionListener) m_buttonListeners.get(j));
            b.removeAncestorListener(m_ancestorListener);
        }
        // Content goes before dispose, which also ends the modal show so showDialog can return.
        removeAll();
        dispose();
    }

    /*
     ** Create and add all the components for the button area.
     */
    private Container createButtonArea()
    {
        JPanel bottom = new JPanel();
        bottom.setLayout(new FlowLayout());

        addButtonComponents(bottom, m_opts, m_defaultOption);
        return bottom;
    }

    /*
     ** Add buttons for each option supplied by caller.
     */
    private void addButtonComponents(Container container, Object[] buttons, int initialIndex)
    {
        // A null or empty set adds no buttons and leaves m_value at -1.
        if ((buttons == null) || (buttons.length <= 0))
        {
            return;
        }

        boolean sizeButtonsToSame = true;
        boolean createdAll = true;
        int numButtons = buttons.length;
        CnfgButton[] createdButtons = null;
        int maxWidth = 0;

        if (sizeButtonsToSame)
        {
            createdButtons = new CnfgButton[numButtons];
        }

        for (int counter = 0; counter < numButtons; counter++)
        {
            Object optionName = buttons[counter];
            Component newComponent = null;

            // Every option must be a CnfgButton; anything else throws ClassCastException here.
            CnfgButton aButton = (CnfgButton) optionName;
            newComponent = aButton;
            container.add(aButton);

            // The listener captures the button's position in this option array, which is the value
            // showDialog later returns.
            ActionListener buttonListener = createButtonActionListener(counter);
            if (buttonListener != null)
            {
                aButton.addActionListener(buttonListener);
                m_buttonListeners.add(buttonListener);
            }

            if (sizeButtonsToSame && createdAll && (newComponent instanceof CnfgButton))
            {
                createdButtons[counter] = (CnfgButton) newComponent;
                // Presets the result to the Cancel button's index, e.g. 1 in OPTS_OKCANCEL, so
                // closing without a click reports Cancel.
                if (newComponent.equals(m_ButtonCancel) || newComponent.equals(m_ButtonCancelNoAccelerator))
                    m_value = counter;
                maxWidth = Math.max(maxWidth, (int) newComponent.getMinimumSize().width);
            }

            // Only the button at defaultOption becomes the default button; an index outside the
            // array leaves the dialog without one.
            if (counter == initialIndex)
            {
                Component initialFocusComponent = newComponent;
                if (initialFocusComponent instanceof CnfgButton)
                {
                    CnfgButton defaultB = (CnfgButton) initialFocusComponent;
                    /*
                     ** Special ancestor listener is added to set the default button
                     ** once the button has been added to a container with a JRootPane parent.
                     */
                    m_ancestorListener = new AncestorListener()
                    {
                        public void ancestorAdded(AncestorEvent e)
                        {
                            CnfgButton defaultButton = (CnfgButton) e.getComponent();
                            JRootPane root = SwingUtilities.getRootPane(defaultButton);
                            if (root != null)
                            {
                                root.setDefaultButton(defaultButton);
                            }
                        }

                        public void ancestorRemoved(AncestorEvent event)
                        {
                        }

                        public void ancestorMoved(AncestorEvent event)
                        {
                        }
                    };
                    defaultB.addAncestorListener(m_ancestorListener);
                }
            }
        }
    }

    private ActionListener createButtonActionListener(int buttonIndex)
    {
        return new ButtonActionListener(buttonIndex);
    }

    /*
     ** ActionListener class for buttons.
     */
    private class ButtonActionListener implements ActionListener
    {
        protected int buttonIndex;

        public ButtonActionListener(int buttonIndex)
        {
            this.buttonIndex = buttonIndex;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The index is stored before Terminate so it is in place when the modal show returns.
            setValue(buttonIndex);
            Terminate();
        }
    };

    private class CancelListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // registerKeyboardAction delivers the Escape action with the content pane as its
            // source.
            if (e.getSource() == ((JComponent) getContentPane()))
                Terminate();
        }
    }

    private int getValue()
    {
        return m_value;
    }

    private void setValue(int index)
    {
        m_value = index;
    }

    /*
     ** Add the icon label on the left, aligned to the top.
     */
    private void addIcon(Container top)
    {
        // The label text is a single space; with a null icon only that space is shown. Top
        // alignment keeps the icon beside the first message line.
        JLabel iconLabel = new JLabel(" ", m_icon, JLabel.LEADING);
        iconLabel.setVerticalAlignment(JLabel.TOP);
        top.add(iconLabel, BorderLayout.WEST);
    }

    /*
     ** Recursively add components contained within msg to container.
     ** We do this so we can recognize the special case object types we know about
     ** (i.e Object[]) and add them in a way that creates the right layout.
     */
    private void addMessageComponents(Container container, GridBagConstraints cons, Object msg)
    {
        // null, and below an empty string, adds nothing and takes no row.
        if (msg == null)
        {
            return;
        }

        if (msg instanceof Component)
        {
            /*
             ** Scroll panes and panels fill both ways; other components fill horizontally.
             */

            if ((msg instanceof JScrollPane) || (msg instanceof JPanel))
            {
                // Panels and scroll panes also take vertical space (weighty 1); other components
                // only stretch sideways.
                cons.fill = GridBagConstraints.BOTH;
                cons.weighty = 1.0;
            }
            else
            {
                cons.fill = GridBagConstraints.HORIZONTAL;
            }

            cons.weightx = 1.0;
            container.add((Component) msg, cons);
            // The constraints object is shared across the recursive calls, so weights and fill are
            // reset here to keep them from leaking into the next component.
            cons.weightx = 0;
            cons.weighty = 0;
            cons.fill = GridBagConstraints.NONE;
            cons.gridy++;
        }
        else
        if (msg instanceof Object[])
        {
            /*
             ** Expand the contained array into consecutive input arguments
             */
            Object[] msgs = (Object[]) msg;
            int i;

            // Elements are added in order and nested arrays or lists recurse, so each component in
            // them gets its own row.
            for (i = 0; i < msgs.length; i++)
            {
                addMessageComponents(container, cons, msgs[i]);
            }
        }
        else
        if (msg instanceof ArrayList)
        {
            ArrayList lMsg = (ArrayList)msg;
            for (int i = 0; i < lMsg.size(); i++)
            {
                addMessageComponents(container, cons, lMsg.get(i));
            }

        }
        else
      {
            /*
             ** Convert to String by using toString
             */
            String s = msg.toString();

            int len = s.length();
            if (len <= 0)
            {
                return;
            }

            if(m_area == null)
            {
                m_area = new I18NTextArea(s);
                EmptyBorder m_Border = new EmptyBorder(2,2,2,2);
                m_area.setBorder(m_Border);
                m_area.setBackground(UIManager.getColor("OptionPane.messageBackground"));
                m_area.setWrapStyleWord(true);
                m_area.setLineWrap(true);
                m_area.setEditable(false);
                m_area.setRequestFocusEnabled(false);

                // A current width of 0 means the area is always sized to the first string's
                // computed width.
                burstStringInto(s, 0, m_area, 200, 550, 850);

                // Added at index 0 without cons, so it gets the layout's default constraints and
                // gridy is not advanced.
                container.add(m_area, 0);

            }
            else
            {
                m_area.append("\n" + s);
                // Passing the current width means the area only widens: if it is 550 wide and the
                // new line computes to 200, it stays 550.
                burstStringInto(s, (int)m_area.getSize().width, m_area, 200, 550, 850);
            }
      }
    }

    /**
     * Measures the unwrapped pixel width of d plus widthChar and clamps it: below 200 it becomes
     * minWidth, above 800 it becomes maxWidthLargeFont at font size 26 or more, else
     * maxWidthSmallFont; the 200 and 800 thresholds are fixed, only the replacements are
     * parameters. E.g. 900 at size 12 gives 550, 500 stays 500. If the result is under
     * currentWidth, currentWidth is returned and the area is left alone; otherwise the area is
     * resized to the result.
     */
    public static int burstStringInto(String d, int currentWidth, I18NTextArea area, int minWidth, int maxWidthSmallFont, int maxWidthLargeFont)
    {
        int iFontSize = CRConfigFrame.getInstance().getCurrentFontSize();
        Rectangle2D rec = area.getFont().getStringBounds(d,new FontRenderContext(null, false, false));

        int widthChar = CRConfigFrame.getInstance().getMaxWidth(area.getFont());

        int width = (int)rec.getWidth() + widthChar;

        if (width < 200)
            width = minWidth;
        else
        {
            if (width > 800)
            {
                if (iFontSize >= 26)
                    width = maxWidthLargeFont;
                else
                    width = maxWidthSmallFont;
            }
        }

        if (width < currentWidth)
            width = currentWidth;
        else
            area.setSize(width, 1000);

        return width;
    }


    /**
     * The buttons are static, so the new font applies to the buttons of every dialog, open or
     * created later.
     */
    public static void updateFont(Font f)
    {
        m_ButtonOK.setFont(f);
        m_ButtonYES.setFont(f);
        m_ButtonNO.setFont(f);
        m_ButtonCancel.setFont(f);
        m_ButtonCancelNoAccelerator.setFont(f);
        m_ButtonExit.setFont(f);
        m_ButtonContinue.setFont(f);
    }
}
