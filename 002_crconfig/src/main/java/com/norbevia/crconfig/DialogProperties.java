/*
 * Builds a modal dialog with three tabs. The first shows the Java runtime, the local host name and
 * address, the install path and a dump of every system property. The second lists installed
 * components sorted by key. The third holds a checkbox bound to the enableInternalNS parameter.
 * The constructor looks up that parameter before it builds the tabs, because the checkbox reads it
 * for its starting state. The dialog also listens for the checkbox's item events and writes each
 * change straight back to the parameter. The OK button, Enter and Escape all reach
 * actionPerformed, which disposes the dialog.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.BooleanParameter;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
* This class is responsible for the Dialog which shows Properties
* of CrConfig tool like Java Version, Java Vendor, Java Install Path etc..
* It belongs to com.norbevia.crconfig package 
*/

public class DialogProperties extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * JTabbedPane object ,a component which lets the user switch 
	 * between a group of components by clicking on a tab with the given title and/or icon.
	 */
	private JTabbedPane pane;

	/**
	 * JPanel object
	 */
	private JPanel mainPanel;


	/**
	 * Margin insets object
	 */
	private Insets margin=new Insets(4,4,4,4);

	/**
	 * OK button 
	 */
	private CnfgButton		m_buttonOk;

    // For customized tab
    private JCheckBox		m_cbEnableInternalNS;
    /**
     * Looked up once by commoninit. Every reader checks it for null, so if the lookup finds
     * nothing the checkbox starts unchecked and toggling it stores nothing.
     */
    private Parameter		m_pEnableInternalNS;

    /**
     * Used both as the lookup key in commoninit and as the name isSelected compares against, so
     * the two must match.
     */
    private static final	String PARAM_EnableInternalNS      = "enableInternalNS";    

	/**
	 * DialogProperties Constructor.
	 * Aligns and adds GUI components 
	 * @param owner object
	 */

	public DialogProperties(CRConfigFrame owner) {

		// The third argument makes the dialog modal, so the caller blocks until it is disposed.
		super(owner,CnfgResource.getMessage("Label.DialogProperties.FrameTitle"),true);
        commoninit();
		mainPanel=new JPanel();
		mainPanel.setBorder(new EmptyBorder(margin));
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		mainPanel.setLayout(layout);

		

		pane=new JTabbedPane();

		pane.addTab(CnfgResource.getMessage("Label.DialogProperties.SystemPanelTitle"), new PropertiesPanel(this));
		pane.addTab(CnfgResource.getMessage("Label.DialogProperties.InstalledComponentsTitle"), new InstalledComponentsPanel(this));
		// This tab title is a literal, unlike the other two, which come from the resource bundle.
		pane.addTab("Customized", new CustomizedPropertiesPanel(this));

		c.gridx=0;
		c.gridy=0;
		c.insets=margin;
		c.weightx=1.0;
		// Weights of 1.0 in both directions give the tabbed pane all extra space when the dialog
		// is resized.
		c.weighty=1.0;
		//aligning to top
		c.anchor=GridBagConstraints.NORTH;
		// Combined with the weights above, BOTH lets the tab contents stretch instead of staying
		// centred at preferred size.
		c.fill=GridBagConstraints.BOTH;

		layout.setConstraints(pane, c);

		mainPanel.add(pane);

		m_buttonOk=new CnfgButton(CnfgResource.getMessage("Label.ButtonOK"));
		m_buttonOk.addActionListener(this);

		Box boxOK=new Box(BoxLayout.X_AXIS);
		// The glue before the button pushes it to the right edge of the row.
		boxOK.add(Box.createGlue());
		boxOK.add(m_buttonOk);


		c.gridx=0;
		c.gridy=1;
		c.insets=margin;
		c.weightx=0.0;
		// Zero weights keep the button row at its preferred height, so resizing only grows the
		// tabs.
		c.weighty=0.0;
		c.anchor=GridBagConstraints.SOUTHEAST;
		c.fill=GridBagConstraints.HORIZONTAL;

		layout.setConstraints(boxOK, c);
		mainPanel.add(boxOK);

		// Pressing Enter anywhere in the dialog fires the OK button and therefore closes the
		// dialog.
		getRootPane().setDefaultButton(m_buttonOk);

		// Escape is bound twice: once for focus inside mainPanel and once for anywhere in the
		// window. Both deliver an ActionEvent to actionPerformed, which disposes the dialog.
		mainPanel.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		mainPanel.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),JComponent.WHEN_IN_FOCUSED_WINDOW);

		setContentPane(mainPanel);

		Dimension d=mainPanel.getPreferredSize();

		// Widens narrow layouts to at least 400 pixels, for example a preferred 350x300 becomes
		// 400x300. Wider sizes and all heights are left as computed.
		if (d.width<400){
			d.width=400;
		}

		mainPanel.setPreferredSize(d);
		CnfgUtils.pack(this);
		setLocationRelativeTo(owner);
	}

    /**
     * Initialize class fields
     */
    private void commoninit() {
    	// Resolves the parameter through the shared DataManager instance; the result may be null
    	// and is handled as such downstream.
    	m_pEnableInternalNS = DataManager.getInstance().findParam(PARAM_EnableInternalNS);
    }

	/**
	 * this inner class is responsible for the graphical panel 
	 * holding the system properties of the CrConfig tool
	 */
	private class PropertiesPanel extends JPanel{

		private static final long serialVersionUID = 1L;

		/**
		 * Insets are top, left, bottom, right. This one gives rows a 10-pixel left indent and a
		 * 10-pixel gap below.
		 */
		private Insets spaceLeftBottom = new Insets(0,10,10,0);
		/**
		 * Used only on the first row, adding a 10-pixel gap above the Java version line.
		 */
		private Insets spaceTopLeftBottom = new Insets(10,10,10,0);
		private Insets spaceLeft = new Insets(0,10,0,0);//ensures left gap in the gui

		private DialogProperties	owner;

		/**
		 * PropertiesPanel Constructor , aligns and adds all GUI components
		 * to the contained panel
		 * @param anOwner
		 */
		public PropertiesPanel(DialogProperties anOwner){
			// Kept so the separators can size themselves from the dialog's minimum width.
			owner = anOwner;
			
			GridBagLayout layout=new GridBagLayout();
			GridBagConstraints c=new GridBagConstraints();
			setLayout(layout);


			JLabel jVersion = new JLabel(CnfgResource.getMessage("Label.DialogProperties.JavaVersion"));

			// Labels go in column 0 and values in column 1. Each pair shares a gridy, and rows 0-9
			// are laid out in order.
			c.gridx=0;
			c.gridy=0;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceTopLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(jVersion, c);
			add(jVersion);

			// The value labels read the live JVM properties at construction time, so they do not
			// update while the dialog is open.
			JLabel jVersionValue = new JLabel(System.getProperty("java.version"));
			c.gridx=1;
			c.gridy=0;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceTopLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(jVersionValue, c);	
			add(jVersionValue);


			JLabel jVendor = new JLabel(CnfgResource.getMessage("Label.DialogProperties.JavaVendor"));
			c.gridx=0;
			c.gridy=1;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(jVendor, c);
			add(jVendor);

			JLabel jVendorValue = new JLabel(System.getProperty("java.vendor"));			
			c.gridx=1;
			c.gridy=1;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(jVendorValue, c);	
			add(jVendorValue);


			JLabel jInstallPath = new JLabel(CnfgResource.getMessage("Label.DialogProperties.JavaInstallPath"));

			c.gridx=0;
			c.gridy=2;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeft;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(jInstallPath, c);
			add(jInstallPath);


			JLabel jInstallPathValue = new JLabel(System.getProperty("java.home"));
			c.gridx=1;
			c.gridy=2;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeft;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(jInstallPathValue, c);	
			add(jInstallPathValue);
	
			
			
			JSeparator separator=new JSeparator();
			// The width comes from the dialog's minimum size at the moment this panel is built,
			// which is before the dialog is packed.
			separator.setMinimumSize(new Dimension(owner.getMinimumSize().width,2));
			c.gridx=0;
			c.gridy=3;
			c.weightx=1.0;
			c.weighty=0;
			// A gridwidth of 2 makes the separator span both the label and value columns.
			c.gridwidth=2;
			c.insets=new Insets(10,10,10,10);
			c.fill=GridBagConstraints.BOTH;
			c.anchor=GridBagConstraints.CENTER;
			layout.setConstraints(separator, c);
			add(separator);

			
			JLabel lName = new JLabel(CnfgResource.getMessage("Label.DialogProperties.LocalHostName"));
			c.gridx=0;
			c.gridy=4;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(lName, c);
			add(lName);

			// Both values start null and are always assigned below, either from the local host
			// lookup or from the error message.
			String machineName=null, IPaddress=null;
			try {
				InetAddress current = InetAddress.getLocalHost();
				machineName = current.getHostName();
				IPaddress  = current.getHostAddress();
			}
			catch (UnknownHostException e){
				// If the local host cannot be resolved, the name and address labels show the same
				// error text instead of leaving the rows empty.
				machineName = CnfgResource.getMessage("Label.DialogProperties.HostError");
				IPaddress = CnfgResource.getMessage("Label.DialogProperties.HostError"); 
			}

			JLabel lNameValue= new JLabel(machineName);
			c.gridx=1;
			c.gridy=4;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(lNameValue, c);
			add(lNameValue);

		
			JLabel lIP = new JLabel(CnfgResource.getMessage("Label.DialogProperties.LocalHostIP"));
			c.gridx=0;
			c.gridy=5;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(lIP, c);
			add(lIP);

			JLabel lIPValue = new JLabel(IPaddress);
			c.gridx=1;
			c.gridy=5;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(lIPValue, c);
			add(lIPValue);
			
			JLabel lNorbeviaInstallPath = new JLabel(CnfgResource.getMessage("Label.DialogProperties.NorbeviaInstallPath"));

			c.gridx=0;
			c.gridy=6;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(lNorbeviaInstallPath, c);
			add(lNorbeviaInstallPath);


			// This shows the product install directory from DataManager, separate from the Java
			// home shown in row 2.
			JLabel lNorbeviaInstallPathValue = new JLabel(DataManager.getPathToInstallDir());
			c.gridx=1;
			c.gridy=6;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeftBottom;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(lNorbeviaInstallPathValue, c);	
			add(lNorbeviaInstallPathValue);


			// Add separator
			JSeparator otherSeparator=new JSeparator();
			otherSeparator.setMinimumSize(new Dimension(owner.getMinimumSize().width,2));
			c.gridx=0;
			c.gridy=7;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=2;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets(0,10,10,10);
			c.anchor=GridBagConstraints.CENTER;
			layout.setConstraints(otherSeparator, c);
			add(otherSeparator);



			// Add text window with all of the system properties
			JLabel textAreaCaption = new JLabel(CnfgResource.getMessage("Label.DialogProperties.SystemTextBoxCaption"));
			c.gridx=0;
			c.gridy=8;
			c.weightx=1.0;
			c.weighty=0;
			c.gridwidth=1;
			c.insets=spaceLeft;
			c.fill=GridBagConstraints.NONE;
			c.anchor=GridBagConstraints.WEST;
			layout.setConstraints(textAreaCaption, c);
			add(textAreaCaption);

			// Show all system properties
			I18NTextArea cTextArea = new I18NTextArea(CnfgResource.getLocale());
			cTextArea.setLineWrap(true);
			cTextArea.setWrapStyleWord(true);
			cTextArea.setMargin( new Insets(2,2,2,2) );
			cTextArea.setEditable(false);
			
			// Get all system properties and make sure text area is scrolled to the top
			cTextArea.append(getAllSystemProperties().toString());
			// After append the caret sits at the end of the text. Resetting it to 0 makes the
			// scroll pane open at the first property instead of the last.
			cTextArea.setCaretPosition(0);

			// Add the text area to a scroller
			JScrollPane scroll=new JScrollPane(cTextArea);
			scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setPreferredSize(new Dimension(300,200));
			c.gridx=0;
			c.gridy=9;
			c.weightx=1.0;
			c.weighty=1.0;
			c.gridwidth=2;
			c.insets=new Insets(5,10,10,10);
			c.fill=GridBagConstraints.BOTH;
			layout.setConstraints(scroll, c);
			add(scroll);

		}

		/**
		 * 
		 * @return a string buffer holding all the system
		 *         properties of the CrConfig tool
		 */
		private StringBuffer getAllSystemProperties() {
			
			// Produces one line per property in the form key=value. Lines follow the Properties
			// enumeration order, which is not sorted.
			StringBuffer buff = new StringBuffer();
			
			// Get all system properties
			Enumeration keys = System.getProperties().keys();
			
			// Dump all system properties
			while(keys.hasMoreElements()) {
				String current = (String)keys.nextElement();
				// System.getProperties() is fetched again for each key, and the Object value is
				// appended through its string form.
				buff.append(current).append("=").append( System.getProperties().get(current)).append("\n");
			}
			
			return buff;
		}

	}

	/**
	 * this inner class 
	 * holds the installed components panel ,
	 * which shows the components and their version.
	 */
	
	private class InstalledComponentsPanel extends JPanel{

		private static final long serialVersionUID = 1L;

		/**
		 * Text area object
		 */
		private I18NTextArea cTextArea;

		private JScrollPane scroller;

		private DialogProperties	owner;

		/**
		 * InstalledComponentsPanel Constructor aligns and add GUI components
		 * @param anOwner
		 */
		public InstalledComponentsPanel(DialogProperties anOwner){
			owner = anOwner;
			GridBagLayout layout=new GridBagLayout();
			GridBagConstraints c=new GridBagConstraints();
			setLayout(layout);
			cTextArea = new I18NTextArea(CnfgResource.getLocale());
			cTextArea.setLineWrap(true);
			cTextArea.setWrapStyleWord(true);
			cTextArea.setMargin( new Insets(2,2,2,2) );
			cTextArea.setEditable(false);
			
			// Get all components installed in the Norbevia installation
			HashMap cmps = DataManager.getInstance().getCmpLst(); 
			// An empty component map shows a load error message instead of an empty text area.
			if (cmps.size()==0) {
				cTextArea.append(CnfgResource.getMessage("Label.DialogProperties.LoadError"));
			}
			else {
				
				// Dump out all the components and write into a buffer
				StringBuffer gather = new StringBuffer();
				Object[] keys = cmps.keySet().toArray();
				// Sorting uses the keys' natural ordering, so the keys must be mutually
				// comparable. For example, keys "b" and "a" produce the "a = ..." line first.
				Arrays.sort(keys);
			
				for(int i=0;i<keys.length;i++ ){
					// Each line is written as key = value, with spaces around the equals sign,
					// unlike the system property dump.
					gather.append(keys[i].toString()).append(" = ").append(cmps.get(keys[i]).toString()).append("\n");
				}
				cTextArea.append(gather.toString());
			}
			
			// Scroll to the beginning of the text area
			cTextArea.setCaretPosition(0);
			
			scroller = new JScrollPane(cTextArea);
			scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			// This scroller is the panel's only child and fills it through the BOTH fill and full
			// weights below.
			scroller.setPreferredSize(new Dimension(350,350));
			c.gridx=0;
			c.gridy=0;
			c.weightx=1.0;
			c.weighty=1;
			c.insets=new Insets(10,10,10,10);
			c.fill=GridBagConstraints.BOTH;
			layout.setConstraints(scroller, c);
			add(scroller);

		}

	}


	/**
	 * this inner class 
	 * holds the Customized panel and its components
	 */
	private class CustomizedPropertiesPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private DialogProperties	owner;

		/**
		 * JPanel responsible for the customized tab layout
		 * @param anOwner
		 */
		public CustomizedPropertiesPanel(DialogProperties anOwner){
			owner = anOwner;
			
			GridBagLayout layout=new GridBagLayout();
			GridBagConstraints c=new GridBagConstraints();
			setLayout(layout);
			// The checkbox starts in the state isSelected derives from the stored parameter.
			m_cbEnableInternalNS = new JCheckBox("Enable Internal Namespace", isSelected(PARAM_EnableInternalNS));
			m_cbEnableInternalNS.setBorderPainted(true);
			m_cbEnableInternalNS.setBorder(new EmptyBorder(1,1,1,1));
			
			c.gridx=0;
			c.gridy=0;
			c.weightx=1.0;
			c.weighty=0.0;
			c.insets = new Insets( 10,10,10,10);
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(m_cbEnableInternalNS, c);
			add(m_cbEnableInternalNS);
			// The listener is attached after the initial state is set, so building the panel does
			// not fire itemStateChanged or rewrite the parameter.
			m_cbEnableInternalNS.addItemListener(owner);

			// Add separator
			JSeparator separator=new JSeparator();
			separator.setMinimumSize(new Dimension(owner.getMinimumSize().width,2));
			c.gridx=0;
			c.gridy=1;
			c.weightx=1.0;
			c.weighty=0.0;
			c.gridwidth=2;
			c.insets=new Insets(10,10,10,10);
			c.fill=GridBagConstraints.BOTH;
			c.anchor=GridBagConstraints.CENTER;
			layout.setConstraints(separator, c);
			add(separator);

			// This empty panel takes all vertical weight, which keeps the checkbox and separator
			// pinned to the top of the tab.
			JPanel spacePanel = new JPanel();
			c.gridx=0;
			c.gridy=2;
			c.weightx=1.0;
			c.weighty=1.0;
			c.gridwidth=2;
			c.insets=new Insets(1,1,1,1);
			c.fill=GridBagConstraints.BOTH;
			layout.setConstraints(spacePanel, c);
			add(spacePanel);

		}			
		
		private boolean isSelected( String paramName ) {
			boolean isSelected = false;
			// Returns true only when the name matches, the parameter exists, it is a
			// BooleanParameter and its value is non-null. Any other case yields false.
			if ( paramName.equals( PARAM_EnableInternalNS ) 
					&& m_pEnableInternalNS != null
					&& BooleanParameter.class.isInstance( m_pEnableInternalNS )) {
				Object paramVal = m_pEnableInternalNS.getValue();
				if( paramVal != null ) {
					// The value is cast to Boolean, which relies on a BooleanParameter holding
					// Boolean values.
					isSelected = ((Boolean)paramVal).booleanValue();
				}
			}
			return isSelected;
		}			
	}

	/** invoked when an action occurs */

	public void actionPerformed(ActionEvent e){
		// OK button and Escape key both close the dialog
		dispose();
		
	}

	/** invoked when an item has been selected or deselected by the user */
	public void itemStateChanged( ItemEvent e ) {
		// Only the internal-namespace checkbox is registered, but the source check keeps other
		// item sources from touching the parameter.
		Object source = e.getItemSelectable();
		if ( source == m_cbEnableInternalNS && m_pEnableInternalNS != null ) {
			// DESELECTED events produce false and SELECTED events produce true.
			boolean value  = e.getStateChange() == ItemEvent.SELECTED;
			// The change is written immediately rather than when OK is pressed, so closing with
			// Escape keeps the new value.
			m_pEnableInternalNS.setValue( new Boolean( value ));
		}
	}
    
}
