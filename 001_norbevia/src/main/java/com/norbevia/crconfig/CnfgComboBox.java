/*
 * Combo box that installs its own Metal or Windows UI delegate, so that the popup list scrolls in
 * both directions and starts with the first item selected. The constructor only sets the list
 * renderer; the custom delegate is installed when initUIandEditor is called, and it is chosen by
 * the current look and feel's name. On a Windows platform the box reports fixed insets, and ESCAPE
 * and ENTER are left to other bindings while the popup is closed.
 */
package com.norbevia.crconfig;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * This implementation overrides the basic UI delegate (Metal or Windows specific)
 * with one that creates its own popup and scroller.
 * 
 * On Windows platforms fixed insets are used.
 */
class CnfgComboBox extends JComboBox
{
	/**
	 * Returned by getInsets on Windows as 2 top, 4 left, 2 bottom and 2 right pixels.
	 */
	public final Insets m_ins = new Insets(2,4,2,2);

	/**
	 * 	Override popup/scroller for Win-Like CBox 
	 */
	public static class CnfgWindowsComboBoxUI extends WindowsComboBoxUI
	{
		private final CnfgComboBox owner; 
		
		public CnfgWindowsComboBoxUI(CnfgComboBox owner)
		{
			super();
			this.owner = owner;
		}

		protected ComboPopup createPopup() 
		{
			WindowsComboPopup popup = new WindowsComboPopup(comboBox)
			{
				protected JScrollPane createScroller() 
                {
                    // Selecting index 0 when the scroller is built makes the first entry start out
                    // highlighted.
                    list.setSelectedIndex(0);
                    return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
                }
				
				public void show() 
				{
					super.show();
					// Calling pack after show resizes the popup window to its preferred size once
					// it is visible.
					pack();
				}
			};
			
			return popup; 
		}		
	}
	
	/**
	 * 	Override popup/scroller for Metal-Look'n'Feel  
	 */
	public static class CnfgMetalComboBoxUI extends MetalComboBoxUI 
	{
		private final CnfgComboBox owner; 

		public CnfgMetalComboBoxUI(CnfgComboBox owner)
		{
			super();
			this.owner = owner;
		}

		/**
		 * Creates a popup whose scroller selects the first item.
		 */
		protected ComboPopup createPopup() 
		{
			MetalComboPopup popup = new MetalComboPopup(comboBox) 
			{
                protected JScrollPane createScroller() 
                {
                    list.setSelectedIndex(0);
                    return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
                }
            };
			
			return popup; 
		}
	}

	
	public  CnfgComboBox()
	{
		super();
		setRenderer(new CnfgCBoxListRenderer());
	}

	public void initUIandEditor()
	{
		String lnfName = UIManager.getLookAndFeel().getName();

    	// Metal specific combo-boxes
        if (lnfName.indexOf("Metal") != -1) 
        {
            // Any look and feel whose name does not contain Metal gets the Windows delegate,
            // whatever the platform.
            setUI(new CnfgMetalComboBoxUI(this));
    	} 
        // Windows specific combo-boxes
        else 
        {
            setUI(new CnfgWindowsComboBoxUI(this));
        }			   
	}  //end initUIandEditor()

    /* (non-Javadoc)
     * @see java.awt.Component#getInsets()
     */
    public Insets getInsets()
    {
		// This is keyed on the platform, not on the look and feel, so Metal running on Windows
		// also gets the fixed insets.
		if ( CnfgUtils.isWindowsPlatform() )
		{
			return m_ins;
		}
		
        return super.getInsets();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComboBox#processKeyBinding(javax.swing.KeyStroke, java.awt.event.KeyEvent, int, boolean)
     */
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) 
    {
		// ESCAPE and ENTER are only handled while the popup is visible
		if (ks == KeyStroke.getKeyStroke("ESCAPE") || ks == KeyStroke.getKeyStroke("ENTER")) 
		{
			// Returning false leaves the key unconsumed, so a binding higher up can act on it;
			// KeyStroke instances are shared, which is why == is enough here.
			if (!isPopupVisible())
			{
				return false;
			}
		}

		return super.processKeyBinding(ks, e, condition, pressed);
	} 
}
