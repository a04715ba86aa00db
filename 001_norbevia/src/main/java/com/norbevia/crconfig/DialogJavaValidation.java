/*
 * Shows a modal error dialog with an icon, a wrapped message, an Exit button, an optional
 * Regenerate button and a toggle that shows or hides a scrollable list of validation errors. The
 * constructor builds every component through initFixedComponents. show() then packs the dialog,
 * centres it on the parent and blocks until a button or the window close calls setExitValue and
 * then terminate. The caller reads getExitValue afterwards: 1 for Exit or close, 0 for Regenerate.
 * Whether details are open is held in a static flag, so each new dialog opens in the state the
 * previous one was left in.
 */
package com.norbevia.crconfig;

import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/*error icon on the left, message on the right, with exit, optional regenerate and details buttons*/
public class DialogJavaValidation extends JDialog{
   
	// each accelerator is read right after its caption
	private static String  m_showDetailsCaption = CnfgResource.getMessage("Label.ButtonDetails");
    /**
     * Static fields initialize in textual order, so these four lines must stay in
     * caption-then-accelerator pairs for each mnemonic to match its caption.
     */
    private static char m_showDetailsAccel = CnfgResource.getLastAccelerator();
    private static String  m_hideDetailsCaption = CnfgResource.getMessage("Label.ButtonDetailsHide");
    private static char m_hideDetailsAccel = CnfgResource.getLastAccelerator();
    protected I18NTextArea m_area;
    private JLabel          m_icon;
    private JPanel          m_detailsPanel;
    private I18NTextArea    m_detailsView;
    private Component       m_parent;
    private CnfgButton      m_exitButton;
    private CnfgButton      m_detailsButton;
    private boolean        m_bCanContinue;
    private CnfgButton continueButton;
    /**
     * Stays -1 until a button or the window close stores 1 or 0 through setExitValue.
     */
    private int m_iExitValue = -1;
    /**
     * Static, so shared by every instance: it sets the initial caption and panel visibility of
     * each new dialog and is flipped only by showDetails and hideDetails.
     */
    private static boolean m_detailsVisible = false;
    /**
     * Dialog to show message
     * @param parent
     * @param message
     * @param lErrors
     * @param bContinue: true if the continue button is shown otherwise not
     */
    public DialogJavaValidation(Frame parent, String message, List lErrors, boolean bContinue)
    {
        // Modal, so the inherited show blocks the caller until terminate disposes the dialog.
        super(parent, CnfgResource.getMessage("Application.title"), true);
        m_parent = parent;
        m_bCanContinue = bContinue;
        initFixedComponents(message, lErrors);
    }

    public void setIcon()
    {
        m_icon.setIcon(CnfgImageLoader.loadIcon("msg_error.gif"));
        repaint();
    }

    public CnfgButton getExitButton()
    {
        return m_exitButton;
    }

    public void show()
    {
        // Packing comes before centring so setLocationRelativeTo works from the final size.
        CnfgUtils.pack(this);
        setLocationRelativeTo(m_parent);

        super.show();
    }
    final void setExitValue(int code)
    {
    	m_iExitValue = code;
    }
    
    public int getExitValue()
    {
    	return m_iExitValue;
    }

    private void initFixedComponents(String message, List lErrors)
    {
        m_icon = new JLabel();
        m_icon.setBorder(new EmptyBorder(0,0,0,0));
        setIcon();
        m_icon.setSize(m_icon.getIcon().getIconHeight() + 2,m_icon.getIcon().getIconWidth() + 2);
        
        m_area = new I18NTextArea(CnfgResource.getLocale());
        EmptyBorder m_Border = new EmptyBorder(2,2,2,2);
        m_area.setBorder(m_Border);
        m_area.setBackground(UIManager.getColor("OptionPane.messageBackground"));
        m_area.setWrapStyleWord(true);
        m_area.setLineWrap(true);
        m_area.setEditable(false);
        m_area.setRequestFocusEnabled(false);

        JPanel messagePane = new JPanel();
        messagePane.add(m_area, 0);

        messagePane.setBorder(new EmptyBorder(0,0,0,0));
        m_area.append(message);

        // The width logic below matches DialogMessage.burstStringInto with fixed limits of 200,
        // 550 and 850.
        int iFontSize = CRConfigFrame.getInstance().getCurrentFontSize();
        Rectangle2D rec = m_area.getFont().getStringBounds(message, new FontRenderContext(null, false, false));

        int widthChar = CRConfigFrame.getInstance().getMaxWidth(m_area.getFont());

        // Unwrapped pixel width of the whole message on one line, plus widthChar as a margin.
        int width = (int)rec.getWidth()+ widthChar;

        // Worked example: 150 + 10 = 160 becomes 200; 600 stays 600; 900 becomes 850 at font size
        // 26 or more, otherwise 550. Exactly 800 is kept.
        if (width < 200)
            width = 200;
        else
        {
            if (width > 800)
            {
                if (iFontSize >= 26)
                    width = 850;
                else
                    width = 550;
            }
        }
        // Sizing the line-wrapped area before packing lets its wrapped preferred height be
        // computed against this width.
        m_area.setSize(width, 1000);
        getContentPane().setLayout(new GridBagLayout());
        // Icon in column 0 and message in column 1 share rows 0 and 1, buttons span both columns
        // in row 2 and details span them in row 3; only the message takes extra space.
        getContentPane().add(m_icon, new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        getContentPane().add(messagePane, new GridBagConstraints(1, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10), 0, 0));

        m_exitButton = new CnfgButton(CnfgResource.getMessage("Label.ButtonExit"), CnfgResource.getLastAccelerator());
        m_exitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                 // Exit and the window close both report 1, so the caller cannot tell them apart.
                 setExitValue(1);
                 terminate();
            }
        });
        if(m_bCanContinue)
        {
        	//continue button lets the user go on with the regenerate task
        	continueButton= new CnfgButton(CnfgResource.getMessage("Label.ButtonRegenerate"), CnfgResource.getLastAccelerator());
        	continueButton.addActionListener(new ActionListener()
	        {
        		public void actionPerformed(ActionEvent e)
	            {
	                 // 0 tells the caller to go on with regeneration.
	                 setExitValue(0);
	                 terminate();
            	}
        	});  
        }
        
        if (m_detailsVisible)
        {
            m_detailsButton = new CnfgButton(m_hideDetailsCaption, m_hideDetailsAccel);
        }
        else
        {
            m_detailsButton = new CnfgButton(m_showDetailsCaption, m_showDetailsAccel);
        }
        m_detailsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Branches on the static flag, so button caption and panel stay in step only while
                // showDetails and hideDetails are the sole writers of it.
                if (m_detailsVisible)
                    hideDetails();
                else
                    showDetails();
            }
        });
        /*
         ** Create button panel
         */
        JPanel m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        m_buttonPanel.add(m_exitButton);
        if(m_bCanContinue)
        {
        	m_buttonPanel.add(continueButton);
        }
        m_buttonPanel.add(m_detailsButton);
        getContentPane().add(m_buttonPanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0));

        /*
         ** Create detail panel
         */
        m_detailsPanel = new JPanel(new BorderLayout());
        m_detailsPanel.setVisible(m_detailsVisible);

        m_detailsView = new I18NTextArea(8, 0, CnfgResource.getLocale());
        m_detailsView.setLineWrap(true);
        m_detailsView.setWrapStyleWord(true);
        m_detailsView.setEditable(false);
        JScrollPane detailsScrollPane = new JScrollPane(m_detailsView);
        m_detailsPanel.add(detailsScrollPane, BorderLayout.CENTER);
        //list each error in the details view
        if (lErrors != null)
        {
        	// A null list adds nothing and null entries are skipped; any other entry must be a
        	// String or the cast throws ClassCastException and construction fails. Each entry
        	// becomes one line of the form "[validate label] text".
        	for(int i=0; i< lErrors.size();i++)
        	{
        		 Object obj = lErrors.get(i);
        		 if(obj != null)
                 {
                	 String s = (String)obj;
                	 m_detailsView.append("[" + CnfgResource.getMessage("Message.task.validate") + "] " + s.concat("\n"));
                 }
        	}
        }//end if
        getContentPane().add(m_detailsPanel, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

        setResizable(false);
        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            	setExitValue(1);
                terminate();
            }
        };
        addWindowListener(l);
    }
    
    private void showDetails()
    {
        m_detailsVisible = true;
        m_detailsPanel.setVisible(true);
        m_detailsButton.setText(m_hideDetailsCaption);
        m_detailsButton.setMnemonic(m_hideDetailsAccel);
        // Repacking lets the dialog grow to fit the details panel; hideDetails repacks to shrink
        // it again.
        CnfgUtils.pack(this);
        String osName = System.getProperty("os.name");
        //on HPUX and Solaris the dialog is shifted by one pixel after packing
        if (osName.equalsIgnoreCase("SunOS") || osName.equalsIgnoreCase("HP-UX"))
        {
            Point p = this.getLocation();
            p.translate(0, 1);
            this.setLocation(p);
        }
    }

    private void hideDetails()
    {
        m_detailsVisible = false;
        m_detailsPanel.setVisible(false);
        m_detailsButton.setText(m_showDetailsCaption);
        m_detailsButton.setMnemonic(m_showDetailsAccel);
        CnfgUtils.pack(this);
        String osName = System.getProperty("os.name");
        //on HPUX and Solaris the dialog is shifted back by one pixel after packing
        if (osName.equalsIgnoreCase("SunOS") || osName.equalsIgnoreCase("HP-UX"))
        {
            Point p = this.getLocation();
            p.translate(0, -1);
            this.setLocation(p);
        }
    }

    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // Pack uses this, so the dialog is never narrower than 500 pixels whatever the message
        // width; the height is unchanged.
        d.width = (d.width < 500) ? 500 : d.width;
        return d;
    }

    final void terminate()
    {
        // The exit value must already be set, since the caller reads it as soon as the modal show
        // returns after dispose.
        removeAll();
        dispose();
    }
}
