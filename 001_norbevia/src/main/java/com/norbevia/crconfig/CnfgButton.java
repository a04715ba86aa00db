/*
 * A Swing button whose preferred, minimum and maximum sizes are the same Dimension, so layouts
 * keep it at exactly that size. The size starts from platform defaults (80 wide; 24 high on
 * Windows, 30 elsewhere) or from fixed values passed to a constructor. setButtonSize, which runs
 * from Initialize and from every setFont, widens an unfixed width to fit the text and sets an
 * unfixed height to at least the frame's maximum height for the font.
 */
package com.norbevia.crconfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

class CnfgButton extends JButton {
	public static final int DEFAULT_BUTTON_WIDTH = 80;
	public static final int UNIX_DEFAULT_BUTTON_HEIGHT = 30;
	public static final int WIN_DEFAULT_BUTTON_HEIGHT = 24;
	
	//Forced button size
	private boolean m_fixedWidth = false;
	/**
	 * Each button has its own flags. Once a button is built with a fixed size, setButtonSize stops
	 * resizing that dimension for that button only.
	 */
	private boolean m_fixedHeight = false;
	
	/**
	 * Returned as-is by all three size getters, so setDim, setDimWidth and setDimHeight change
	 * every size at once; null until a constructor body assigns it.
	 */
	private Dimension 	m_dim;
	/**
	 * The no-arg and icon constructors set only the default dimension and never call
	 * setButtonSize, so the text is not fitted until setFont or setButtonSize runs.
	 */
	public CnfgButton() 
	{
		super();
		if (CnfgUtils.isWindowsPlatform())
		{
			m_dim = new Dimension(DEFAULT_BUTTON_WIDTH, WIN_DEFAULT_BUTTON_HEIGHT);
		}
		else
		{
			m_dim = new Dimension(DEFAULT_BUTTON_WIDTH, UNIX_DEFAULT_BUTTON_HEIGHT);
		}
	}
	public CnfgButton(String szText) {
		super(szText);
		// The mnemonic '*' means no mnemonic is set.
		Initialize('*');
	}
	public CnfgButton(Icon icon) {
		super(icon);
		if (CnfgUtils.isWindowsPlatform())
		{
			m_dim = new Dimension(DEFAULT_BUTTON_WIDTH, WIN_DEFAULT_BUTTON_HEIGHT);
		}
		else
		{
			m_dim = new Dimension(DEFAULT_BUTTON_WIDTH, UNIX_DEFAULT_BUTTON_HEIGHT);
		}
	}
	/**
	 * Fixed constructors lock both dimensions, so later setButtonSize calls neither resize nor
	 * reapply the size.
	 */
	public CnfgButton(Icon icon, int fixedWidth, int fixedHeight) {
		super(icon);
		setMargin(new Insets(1, 1, 1, 1));
		m_dim = new Dimension(fixedWidth, fixedHeight);
		m_fixedHeight = true;
		m_fixedWidth = true;
	}
	public CnfgButton(String szText, char mnemonic) {
		super(szText);
		Initialize(mnemonic);
	}

	public CnfgButton(String szText, int fixedWidth, int fixedHeight) {
		super(szText);
		setMargin(new Insets(1, 1, 1, 1));
		m_dim = new Dimension(fixedWidth, fixedHeight);
		m_fixedHeight = true;
		m_fixedWidth = true;
	}

	public CnfgButton(String szText, Icon icon) {
		super(szText, icon);
		if (CnfgUtils.isWindowsPlatform())
		{
			m_dim = new Dimension(DEFAULT_BUTTON_WIDTH, WIN_DEFAULT_BUTTON_HEIGHT);
		}
		else
		{
			m_dim = new Dimension(DEFAULT_BUTTON_WIDTH, UNIX_DEFAULT_BUTTON_HEIGHT);
		}
	}
	
	public void Initialize(char mnemonic) 
	{
		Initialize(mnemonic, DEFAULT_BUTTON_WIDTH);
	}
	
	public void Initialize(char mnemonic, int iWidth) {
		setMargin(new Insets(1, 1, 1, 1));
		if (CnfgUtils.isWindowsPlatform())
		{
			m_dim = new Dimension(iWidth, WIN_DEFAULT_BUTTON_HEIGHT);
		}
		else
		{
			m_dim = new Dimension(iWidth, UNIX_DEFAULT_BUTTON_HEIGHT);
		}
		setPreferredSize(m_dim);
		if (mnemonic != '*')
		{
			setMnemonic(mnemonic);
		}
		setButtonSize ();
	}
	
	public void setDefaultStyle() {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createRaisedBevelBorder()));
	}
	
	public void setDim(Dimension dim)
	{
		m_dim = dim;
	}
	
	public void setButtonSize () {
		int height, defaultHeight;
		// The height becomes the larger of the platform default and the frame's maximum height for
		// this font. The width becomes the larger of 80 and the text width plus 10: text 95 wide
		// gives 105, and text 50 wide gives 80.
		height = CRConfigFrame.getInstance().getMaxHeight(this.getFont());
		if (CnfgUtils.isWindowsPlatform())
		{
			defaultHeight = 24;
		}
		else
		{
			defaultHeight = 30;
		}
		
		if (m_dim != null )
		{
			if (!m_fixedHeight)
			{
				if (defaultHeight < height)
				{
					m_dim.height = height;
				}
				else
				{
					m_dim.height = defaultHeight;
				}
			}
			int stringWidth = getStringWidth();
			if (!m_fixedWidth )
			{
				if (DEFAULT_BUTTON_WIDTH < stringWidth)
				{
					m_dim.width = stringWidth;
				} 
				else
				{
					m_dim.width = DEFAULT_BUTTON_WIDTH;
				}
			}
			if (!m_fixedWidth || !m_fixedHeight)
			{
				setPreferredSize(m_dim);
			}
		}
	}
	
	public int getStringWidth() {
        FontRenderContext frc = new FontRenderContext(null,false, false);
		Rectangle2D rect2D = getFont().getStringBounds(getText(), frc);
		// Measures the text with a render context that has no transform, no antialiasing and no
		// fractional metrics, then adds 10 pixels of padding.
		int stringWidth = (int) rect2D.getWidth() + 10;
		return stringWidth;
	}
	
	public void setFont (Font f) {
		super.setFont(f);
		// Refits the size on every font change; the m_dim null check in setButtonSize makes the
		// refit skip resizing while m_dim is still unset during construction.
		setButtonSize ();
	}
	
	public int getDimWidth ()
	{
		return (m_dim.width);
	}
	
	public void setDimWidth (int dimWidth)
	{
		m_dim.width = dimWidth;
	}
	
	public int getDimHeight () {
		return (m_dim.height);
	}
	
	public void setDimHeight (int dimHeight) {
		m_dim.height = dimHeight;
	}

	public Dimension getPreferredSize() {
		return m_dim;
	}
	
	public Dimension getMinimumSize() {
		return m_dim;
	}
	
	public Dimension getMaximumSize() {
		return m_dim;
	}

}
