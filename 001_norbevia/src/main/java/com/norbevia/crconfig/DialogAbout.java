package com.norbevia.crconfig;

import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class DialogAbout extends JDialog implements ActionListener
{
	private CRConfigFrame				m_parent;
	private JPanel						m_panel;
	private JPanel						m_topPanel;
	private JPanel						m_mainPanel;


	private CnfgButton					m_buttonOK;

public DialogAbout( CRConfigFrame parent)
	{
		super(parent, CnfgResource.getMessage("Title.DialogAbout"), true);

		m_parent = parent;

		getContentPane().setLayout(new BorderLayout());


		setResizable(false);
		


	    m_panel = new JPanel();
		m_panel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		m_panel.setLayout(new BorderLayout());
		createTopPanel();
		createContentPanel();
		m_panel.add(m_topPanel,BorderLayout.NORTH);
		m_panel.add(m_mainPanel,BorderLayout.CENTER);
		

		getContentPane().add(m_panel,BorderLayout.CENTER);

		// Escape is bound on m_panel with WHEN_IN_FOCUSED_WINDOW, so it fires wherever focus is.
		// AboutCancelListener acts only when the event source is m_panel.
		m_panel.registerKeyboardAction(new AboutCancelListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Alt+F4 uses this dialog as the listener; actionPerformed recognises it because the
		// source is the root pane.
		getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					Terminate();
				}
			}
		);
        
        // Enforces a 400-pixel minimum width before packing. This matches the 400-pixel banner
        // width set in createTopPanel.
        Dimension d = m_panel.getPreferredSize();
        if (d.width < 400) d.width = 400;
        m_panel.setPreferredSize(d);

		CnfgUtils.pack(this);
        setLocationRelativeTo(m_parent);
	}

	private void createTopPanel()
	{
		Icon logoIcon = CnfgImageLoader.loadIcon("wizard_banner_generic.gif");
		JLabel iconLabel = new JLabel(logoIcon);
		iconLabel.setHorizontalAlignment(JLabel.LEFT);
		
		// Final so the resize listener can capture it and work out how many banner copies fit.
		final int logoWidth = logoIcon.getIconWidth(); 
		final JPanel iconPanel = new JPanel();
				
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
		iconPanel.add(iconLabel);
		
        Dimension d = iconPanel.getPreferredSize();
        // Only the width is forced, so the panel keeps the icon's natural height.
        d.width = 400;
        iconPanel.setPreferredSize(d);

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
		headerPanel.add(iconPanel);
		headerPanel.add(new JSeparator());
		
		// Tile the banner image so that it always spans the full header width
		headerPanel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				int width = e.getComponent().getWidth();
				// Rounds up so the last copy covers any leftover pixels. For example, a width of
				// 400 with a 150-pixel logo gives ceil(2.67) = 3 copies.
				int numOfIcon = (int) Math.ceil((double) width / (double) logoWidth);
				
				int numOfComp = iconPanel.getComponentCount();
				// Adds only the missing labels, so repeated resizes never pile up extra copies.
				if(numOfComp < numOfIcon)
				{
					for(int i = 0; i < (numOfIcon - numOfComp) ; i++)
					{
						Icon logoIcon = CnfgImageLoader.loadIcon("wizard_banner_generic.gif");
						JLabel iconLabel = new JLabel(logoIcon);
						iconLabel.setHorizontalAlignment(JLabel.LEFT);
						iconPanel.add(iconLabel);
					}
				}
				else if(numOfComp > numOfIcon)
				{
					// Removes from the end down to index numOfIcon. With 5 labels and 3 needed,
					// this removes indices 4 and 3.
					for(int j = numOfComp - 1; j > numOfIcon - 1; j--)
					{
						iconPanel.remove(j);
					}
				}
			}
		});
		m_topPanel = headerPanel;
	}

	private void createContentPanel()
	{
		m_mainPanel = new JPanel();
		// Shared 10-pixel bottom gap for the title, version, scroll pane and separator rows.
		Insets margin = new Insets(0, 0, 10, 0);
		m_mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		m_mainPanel.setLayout(gridbag);

		//Bottom portion
		c.fill = GridBagConstraints.NONE;
		c.anchor	= GridBagConstraints.NORTHWEST;
		c.weightx	= 1.0;
		JPanel bottomPanel		= new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		
		String szString  = CnfgResource.getMessage("Label.DialogAbout.warning");
		WarningTextArea xcTextWarning		= new WarningTextArea(this);
		int width, height;

        int iHeight = CRConfigFrame.getInstance().getMaxHeight(xcTextWarning.getFont());
        int iWidth  = CRConfigFrame.getInstance().getMaxWidth(xcTextWarning.getFont());
		// Scales the warning area from the font's maximum character size; multiplying before
		// dividing keeps integer truncation to one step. With iWidth 13 and iHeight 16 this gives
		// exactly 289 by 72; with iWidth 10 the width is 2890/13 = 222.
		width = iWidth * 289/13;  
		height = iHeight *72/16;
        
		xcTextWarning.setSize(new Dimension(width, height));
		// Relies on m_panel already existing, which the constructor order guarantees.
		xcTextWarning.setBackground(m_panel.getBackground());
		xcTextWarning.append(szString);
		

		m_buttonOK			= new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
		// Pressing Enter anywhere in the dialog activates OK.
		getRootPane().setDefaultButton(m_buttonOK);
		bottomPanel.add(xcTextWarning);
		bottomPanel.add(Box.createHorizontalStrut(18));
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(m_buttonOK, BorderLayout.SOUTH);
		bottomPanel.add(panel);
		// Both children are bottom-aligned, so the button lines up with the last line of the
		// warning text.
		xcTextWarning.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		panel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		

		c.gridx		= 0;
		// Grid rows, not the order of adding, set the position, so this panel shows last even
		// though it is added first.
		c.gridy		= 6;
		c.gridwidth	= 1;
		c.gridheight= 1;
		// The same constraints object is reused for every component, so each field must be reset
		// here, or values from the previous component carry over.
		c.weighty	= 0;
		c.insets	= new Insets(0,0,0,0);
		c.fill		= GridBagConstraints.BOTH;
		gridbag.setConstraints(bottomPanel, c);
		m_mainPanel.add(bottomPanel);

		m_buttonOK.addActionListener(this);



		JLabel xcLabelTitle = new JLabel(CnfgResource.getMessage("Application.title"));
		xcLabelTitle.setFont(CRConfigFrame.getAdminBoldFont());
		c.gridx		= 0;
		c.gridy		= 1;
		c.gridwidth	= 2;
		c.gridheight= 1;
		c.insets	= margin;
		c.fill		= GridBagConstraints.NORTHWEST;
		gridbag.setConstraints(xcLabelTitle, c);
		m_mainPanel.add(xcLabelTitle);

		// The version label is the resource prefix, a space, then the version string.
		String version = CnfgResource.getMessage("Label.DialogAbout.version");
		version = version + " " + CnfgInfo.getVersion();
		JLabel xcLabelVersion = new JLabel(version);
		c.gridx		= 0;
		c.gridy		= 2;
		c.gridwidth	= 2;
		c.gridheight= 1;
		c.insets	= margin;
		c.fill		= GridBagConstraints.NORTHWEST;
		gridbag.setConstraints(xcLabelVersion, c);
		m_mainPanel.add(xcLabelVersion);


		WarningTextArea xcGenericPatent		= new WarningTextArea(this);
		xcGenericPatent.setFont(CRConfigFrame.getAdminFont());
		String szGeneric  = CnfgResource.getMessage("Label.DialogAbout.Generic.Patent");
		int ih, iw, wd, hg;

        ih = CRConfigFrame.getInstance().getMaxHeight(CRConfigFrame.getAdminFont());
        iw  = CRConfigFrame.getInstance().getMaxWidth(CRConfigFrame.getAdminFont());
		wd = ih * 289/18;  
		hg = iw *72/25;
       
        
		xcGenericPatent.setSize(new Dimension(wd, hg));
		xcGenericPatent.setBackground(m_panel.getBackground());
		xcGenericPatent.append(szGeneric);
        
		c.gridx		= 0;
		c.gridy		= 3;
		c.gridwidth	= 2;
		c.gridheight= 1;
		c.insets	= new Insets(0,0,10,0);
		c.fill		= GridBagConstraints.BOTH;
		gridbag.setConstraints(xcGenericPatent, c);
		m_mainPanel.add(xcGenericPatent);

		I18NTextArea cTextArea = new I18NTextArea(CnfgResource.getLocale());
		cTextArea.setEnforcedWordWrap(true);
		cTextArea.setLineWrap(true);
		cTextArea.setWrapStyleWord(true);
		cTextArea.setMargin(new Insets(2, 2, 2, 2));
		cTextArea.setEditable(false);
		cTextArea.append(getCopyrightText());
		// Resets the caret after appending so the text opens scrolled to the top.
		cTextArea.setCaretPosition(0);

		JScrollPane cPane =
			new JScrollPane(cTextArea)
			{
				Dimension d = new Dimension(385, 120);
				public Dimension getPreferredSize()
				{
					return d;
				}
			};
		cPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		cPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		c.gridx		= 0;
		c.gridy		= 4;
		c.gridwidth	= 2;
		c.gridheight= 1;
		// The only row with a weighty above zero, so it takes any extra vertical space.
		c.weighty	= 1;
		c.insets	= margin;
		c.fill		= GridBagConstraints.BOTH;
		gridbag.setConstraints(cPane, c);
		m_mainPanel.add(cPane);

		c.gridx		= 0;
		c.gridy		= 5;
		c.gridwidth	= 2;
		c.gridheight= 1;
		// Resets weighty so the separator row does not also stretch.
		c.weighty	= 0;
		c.insets	= margin;
		c.fill		= GridBagConstraints.BOTH;
		JSeparator sep = new JSeparator();
		gridbag.setConstraints(sep, c);
		m_mainPanel.add(sep);
	}

	private String getCopyrightText()
	{
		String filePath = null;
		String sHelpPath = m_parent.getHelpPath();
		String sCopyrightFileName = (String)(CnfgPreferences.getInstance().getProperty("HelpCopyrightFilename", String.class));

		if(sHelpPath == null)
		{
			Object[] arrayOfObjects = new Object[] { CnfgResource.getMessage("Message.errorOnLoad.Copyright"), CnfgResource.getMessage("Message.loadConfig.failed.notification")};
			DialogMessage.showDialog(arrayOfObjects, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
			return "";
		}


		if (sHelpPath.charAt(sHelpPath.length() -1) == File.separatorChar)
			filePath = new StringBuffer().append(sHelpPath).
						append(sCopyrightFileName).
						append(".txt").toString();
		else
			filePath = new  StringBuffer().append(sHelpPath).
						append(File.separatorChar).
						append(sCopyrightFileName).
						append(".txt").toString();

		StringBuffer text = null;
		try
		{
			text = loadFile(filePath);

		}
		catch(Exception e)
		{
			// Any exception from reading shows its message to the user. Details are logged only
			// when debug logging is on.
			DialogMessage.showDialog(e.getMessage(), DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog.debug(e);
				CnfgLog.debug(new StringBuffer().append("Can't locate the copyright file '").
																append(filePath).
																append("'.").toString());
			}
			return "";
		}
		return text.toString();
	}

	/**
	 * Reads the file line by line and ends every line with "\n", so all line endings come out the
	 * same. An empty file gives an empty buffer.
	 */
	private StringBuffer loadFile(String sFilePath) throws Exception
	{
		String sLine;
		StringBuffer text = new StringBuffer();

		BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(sFilePath),"UTF-8"));
		while ((sLine = reader.readLine()) != null)
			text.append(sLine).append("\n");
		reader.close();
		return text;
	}

	public void actionPerformed(ActionEvent xcEvent)
	{
		// Both checks are separate and each leads to Terminate, covering Alt+F4 on the root pane
		// and clicks on OK.
		if (xcEvent.getSource() == getRootPane())
		{
			Terminate();
		}
		if(xcEvent.getSource() == m_buttonOK)
		{
			Terminate();
		}
	}

	/**
	 * All ways of closing the dialog end here.
	 */
	public void Terminate()
	{
		dispose();
	}

	/**
	 * Handles the Escape binding made on m_panel and ignores events from any other source.
	 */
	class AboutCancelListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == m_panel)
				Terminate();
		}
	}
	/**
	 * A read-only, word-wrapped text area used for the warning and the patent text. Its default
	 * font is the admin font two points smaller, for example 12 becomes 10.
	 */
	static class WarningTextArea extends I18NTextArea
	{
		private final DialogAbout dialog;

		public WarningTextArea(DialogAbout dialog)
		{
			super(CnfgResource.getLocale());
			this.dialog = dialog;
			
			setEditable(false);
			setRequestFocusEnabled(false);
			int size = CRConfigFrame.getAdminFont().getSize()-2;
			setFont(CRConfigFrame.getAdminFont().deriveFont(Font.PLAIN, size));
	
			setLineWrap(true);
			setWrapStyleWord(true);
		}
	
		/**
		 * Together with setRequestFocusEnabled(false), this keeps Tab and mouse clicks from giving
		 * the area focus, so focus stays on the OK button.
		 */
		public boolean isFocusTraversable()
		{
			return false;
		}
	}

}
