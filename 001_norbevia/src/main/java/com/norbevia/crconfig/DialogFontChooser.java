/*
 * A modal Swing dialog lets the user pick a font name, style and size from three lists. The name
 * list holds the fonts reported by the local graphics environment plus TrueType files from an
 * optional directory. The constructor stores the requested defaults in static fields and builds
 * the UI, and initComponents calls loadFontData to fill the name-to-Font map and the lists and
 * select the defaults. showDialog reselects the saved indices, blocks until the dialog closes and
 * reports whether OK was pressed; getSelectedFont then copies the list selections back into the
 * defaults and derives the Font. The lists, map, indices and defaults are static, so each dialog
 * preselects the previous confirmed choice.
 */
package com.norbevia.crconfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class DialogFontChooser extends JDialog
{

  // style names
  private static final String cBOLD = CnfgResource.getMessage("Label.DialogFontChooser.FontBold");
  /**
   * These localized labels are both the entries shown in the style list and the values
   * getSelectedFont compares against, checking bold first, then italic, with anything else treated
   * as plain.
   */
  private static final String cPLAIN = CnfgResource.getMessage("Label.DialogFontChooser.FontPlain");
  private static final String cITALIC = CnfgResource.getMessage("Label.DialogFontChooser.FontItalic");

  // default size and style array size
  protected static final int nSTYLE = 3;
  /**
   * These are the lengths of m_styles and m_sizes; loadFontData writes exactly 3 and 13 entries,
   * so changing either count requires changing the fill code.
   */
  protected static final int nSIZE = 13;

  // did we cancel or ok the font?
  private boolean m_selectionOk;
  
  // save selected fonts to set the default index
  private static int m_nameIdx = -1;
  /**
   * Indices of the preselected entries, -1 until a default matches; being static they survive
   * between dialog instances.
   */
  private static int m_styleIdx = -1;
  private static int m_sizeIdx = -1;  

  // save selected fonts to set the default index on next call
  private static String m_defaultName;
  private static String m_defaultStyle;
  /**
   * The current choice: the constructor sets these, and getSelectedFont and the setters overwrite
   * them; the getters return these values, not the live list selection.
   */
  private static Integer m_defaultSize;


  /**
   * Maps face names (getFontName) to Font objects; getFont and getSelectedFont look up the names
   * shown in m_names here.
   */
  private static HashMap m_fontMap = new HashMap();
  /**
   * An empty string skips the directory scan entirely.
   */
  private static String m_fontDir = new String();

  // vector of all fonts from GraphicsEnvironment (local + fontDir ttf)
  private static Vector m_names = new Vector();
  // array used for style and size
  private static String[] m_styles= new String[nSTYLE];
  private static Integer[] m_sizes = new Integer[nSIZE];
  
  // if we're running on a windows platform; used to skip repaint() calls there
  static boolean m_windows;
  static
  {
    if( CnfgUtils.isWindowsPlatform() )
      m_windows = true;
    else
      m_windows = false;
  }

  /**
   * Recurses into every nested container so each descendant component, not just the direct
   * children, receives the font.
   */
  private void setFont( Container container, Font font )
  {
    Component[] components = container.getComponents();

    for( int idx = 0; idx < components.length; idx++ )
    {
      components[idx].setFont( font );
      if( components[idx] instanceof Container )
        setFont( (Container)components[idx], font );
    }
  }
  

  private static void loadFontData()
  {     
    // All the fonts found in GraphicsEnvironment and the font directory
    Vector fontNames = new Vector();
    m_names.removeAllElements();
    // Both collections are cleared so that building another dialog does not append duplicate
    // names.
    m_fontMap.clear();

    boolean foundDefault = false;  

    Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    for( int idx = 0 ; idx < fonts.length; idx++ )
    {
      String name = fonts[idx].getFontName();
      m_fontMap.put(name, fonts[idx]);
      fontNames.addElement( name );
      // Case-insensitive check whether the requested default exists among the system fonts.
      if( name.equalsIgnoreCase(m_defaultName) )
        foundDefault = true;
    }

    if( m_fontDir.length() > 0 )
    {
      try
      {
        File userFonts = new File( m_fontDir );
        // File.list returns null when the path is not a readable directory; the resulting
        // exception is caught by the outer handler and logged at debug level, leaving only system
        // fonts.
        String[] fontnames = userFonts.list();
        for( int idx = 0 ; idx < fontnames.length; idx++ )
        {
          try
          {
            String fontname = fontnames[idx];
            // endsWith is case-sensitive, so only files with a lowercase ".ttf" suffix are loaded.
            if( fontname.endsWith(".ttf") )
            {
              File file = new File(new StringBuffer().append(m_fontDir).append("/").append(fontname).toString());
              FileInputStream in = new FileInputStream(file);
              Font font = Font.createFont(Font.TRUETYPE_FONT, in);
              in.close();
              String name = font.getFontName();
              // A system font or an earlier file with the same face name takes precedence, and the
              // later file is skipped.
              if( m_fontMap.get(name) == null )
              {
                m_fontMap.put(name, font);            
                fontNames.addElement( name );
                if ( name.equalsIgnoreCase(m_defaultName) )
                  foundDefault = true;
              }
            }
          }
          catch( IllegalArgumentException e )
          {
            CnfgLog.error(e.getMessage());
          }
          catch( FontFormatException e )
          {
            CnfgLog.error(e.getMessage());
          }
          catch( IOException e )
          {
            CnfgLog.error(e.getMessage());
          }
          catch( Exception e )
          {
            // Other per-file failures are logged only at debug level, and the loop continues with
            // the next file.
            if( CnfgLog.isDebugEnabled() )
              CnfgLog.debug(e.getMessage());
          }
        }
      }
      catch( Exception e )
      {
        if( CnfgLog.isDebugEnabled() )
          CnfgLog.debug(e.getMessage());
      }
    }

    // Sort result through a collator and build the vector of font
    Object[] nameList= fontNames.toArray();
    Collator collator = Collator.getInstance(CnfgResource.getLocale());
    collator.setStrength(Collator.TERTIARY);
    // Keys are locale collation keys, so iteration yields names in locale order; tertiary strength
    // keeps names differing only in case distinct, while names with equal keys collapse to the
    // later one.
    TreeMap sortedMap = new TreeMap();
    for( int i = 0; i < nameList.length; i++ )
    {
      CollationKey key = collator.getCollationKey((String)nameList[i]);
      sortedMap.put(key, (String)nameList[i]);
    }
    Iterator it = sortedMap.values().iterator();
    nameList =  new Object[sortedMap.size()];

    // When the requested name was not found, the default name is replaced by the family of a Font
    // built from null, and the search below looks for that instead.
    if( !foundDefault ) // did not find the default font
    {
      // get default font
      Font defaultFont = new Font(null);
      m_defaultName = defaultFont.getFamily();
    }

    int index = 0;
    while( it.hasNext() )
    {
      String name = (String)it.next();
      // Matches either the exact name or the name plus ".plain", ignoring case; for a default
      // "Dialog", an entry "Dialog.plain" is also selected, and since there is no break the later
      // match in sorted order wins. With no match m_nameIdx keeps its previous value.
      if( name.equalsIgnoreCase(m_defaultName) || name.equalsIgnoreCase(new StringBuffer().append(m_defaultName).append(".plain").toString()) )
        m_nameIdx = index;
      m_names.addElement( name );
      index++;
    }

    // fill up style array

    m_styles[0] = cPLAIN;
    m_styles[1] = cBOLD;
    m_styles[2] = cITALIC;
    for( int idx = 0 ; idx < nSTYLE; idx++ )
    {
      // Exact, case-sensitive comparison against the localized label; without a match m_styleIdx
      // keeps its previous value.
      if( m_styles[idx].equals(m_defaultStyle) )
      {
        m_styleIdx = idx;
        break;
      }
    }

    // fill up size array

    m_sizes[0] = new Integer("8");
    m_sizes[1] = new Integer("9");
    m_sizes[2] = new Integer("10");
    m_sizes[3] = new Integer("11");
    m_sizes[4] = new Integer("12");
    m_sizes[5] = new Integer("14");
    m_sizes[6] = new Integer("16");
    m_sizes[7] = new Integer("18");
    m_sizes[8] = new Integer("20");
    m_sizes[9] = new Integer("22");
    m_sizes[10] = new Integer("24");
    m_sizes[11] = new Integer("26");
    m_sizes[12] = new Integer("28");
    
    for( int idx = 0 ; idx < nSIZE; idx++ )
    {
      // Integer.equals compares values, so a default of 12 selects index 4 while 13 or 15 matches
      // nothing and leaves m_sizeIdx unchanged.
      if( m_sizes[idx].equals(m_defaultSize) )
      {
        m_sizeIdx = idx;
        break;
      }
    }

    // The lists are created in initComponents, so this method must run after they exist.
    m_listFontName.setListData(m_names);
    m_listFontStyle.setListData(m_styles);
    m_listFontSize.setListData(m_sizes);

    m_listFontName.setSelectedIndex(m_nameIdx);
    m_listFontStyle.setSelectedIndex(m_styleIdx);
    m_listFontSize.setSelectedIndex(m_sizeIdx);
    
  }

  /*
   * DialogFontChooser
   *
   * @param parent         parent frame for this font dlg box
   * @param fontDir        directory with additional .ttf fonts
   * @param fontname       selected font name
   * @param fontstyle      selected font style
   * @param fontsize       selected font size
   */
  public DialogFontChooser(Frame parent, String fontDir, String fontname, String fontstyle, int fontsize)
  {
    // Modal, so show() in showDialog blocks until the dialog is hidden.
    super( parent, true );
    m_fontDir = fontDir;
    m_defaultName = fontname;
    m_defaultStyle = fontstyle;
    m_defaultSize = new Integer(fontsize);    
    initComponents();
  }


  /**
   * Applies the font to all descendants and the dialog itself, then repacks so the layout fits the
   * new font metrics.
   */
  public void setFont( Font font )
  {
    setFont( this, font );
    super.setFont( font );
    CnfgUtils.pack(this);
  }

  private void initComponents()
  {
    m_topPanel = new JPanel();
    m_panelFontName = new JPanel();
    m_labelFontName = new javax.swing.JLabel();
    m_scrollPaneName = new javax.swing.JScrollPane();
    m_listFontName = new javax.swing.JList();
    m_panelFontStyle = new JPanel();
    m_labelFontStyle = new javax.swing.JLabel();
    m_scrollPaneStyle = new javax.swing.JScrollPane();
    m_listFontStyle = new javax.swing.JList();
    m_panelFontSize = new JPanel();
    m_labelFontSize = new javax.swing.JLabel();
    m_scrollPaneSize = new javax.swing.JScrollPane();
    m_listFontSize = new javax.swing.JList();
    m_bottomPanel = new JPanel();
    m_buttonOK = new CnfgButton( CnfgResource.getMessage("Label.ButtonOK.NoAccelerator") );
    m_buttonCancel = new CnfgButton( CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator") );

    setTitle( CnfgResource.getMessage("Title.DialogFontChooser") );
    setResizable( false );
    addWindowListener(new WindowAdapter()
            {
              public void windowActivated( WindowEvent evt )
              {
                // Each time the window is activated, focus is moved to OK.
                if( !m_buttonOK.hasFocus() )
                  m_buttonOK.grabFocus();
              }
            }
    );

    m_panelFontName.setLayout( new BorderLayout() );
    m_labelFontName.setText( CnfgResource.getMessage("Label.DialogFontChooser.Name") );
    m_panelFontName.add( m_labelFontName, BorderLayout.NORTH );
    m_scrollPaneName.setViewportView(m_listFontName);
    m_panelFontName.add( m_scrollPaneName, BorderLayout.SOUTH );
    m_topPanel.add( m_panelFontName );

    m_panelFontStyle.setLayout( new BorderLayout() );
    m_labelFontStyle.setText( CnfgResource.getMessage("Label.DialogFontChooser.Style") );
    m_panelFontStyle.add( m_labelFontStyle, BorderLayout.NORTH );
    m_scrollPaneStyle.setViewportView(m_listFontStyle);
    m_panelFontStyle.add( m_scrollPaneStyle,  BorderLayout.SOUTH );
    m_topPanel.add( m_panelFontStyle );

    m_panelFontSize.setLayout( new BorderLayout() );
    m_labelFontSize.setText( CnfgResource.getMessage("Label.DialogFontChooser.Size") );
    m_panelFontSize.add( m_labelFontSize, BorderLayout.NORTH );
    m_scrollPaneSize.setViewportView(m_listFontSize);
    m_panelFontSize.add( m_scrollPaneSize,  BorderLayout.SOUTH );
    m_topPanel.add( m_panelFontSize );

    // Clicking any list makes OK the default button so Enter confirms; repaint is skipped on
    // Windows.
    MouseAdapter mAdapt = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        if( getRootPane().getDefaultButton() == null || !getRootPane().getDefaultButton().equals( m_buttonOK) )
        {
          getRootPane().setDefaultButton( m_buttonOK );
          if( !m_windows ) getContentPane().repaint();
        }
      }
    };
    m_listFontName.addMouseListener(mAdapt);
    m_listFontStyle.addMouseListener(mAdapt);
    m_listFontSize.addMouseListener(mAdapt);

    // While Cancel has focus it becomes the default button so Enter cancels; on losing focus the
    // default returns to OK if Cancel or nothing was the default.
    m_buttonCancel.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        if( getRootPane().getDefaultButton() == null || !getRootPane().getDefaultButton().equals(m_buttonCancel) )
        {
          getRootPane().setDefaultButton(m_buttonCancel);
          if( !m_windows ) getContentPane().repaint();
        }
      }
      public void focusLost(FocusEvent e)
      {
        if( getRootPane().getDefaultButton() == null || getRootPane().getDefaultButton().equals(m_buttonCancel) )
        {
          getRootPane().setDefaultButton(m_buttonOK);
          if( !m_windows ) getContentPane().repaint();
        }
      }
    });

    // Outside Windows, OK is the default from the start and is made default again whenever it
    // gains focus.
    if( !CnfgUtils.isWindowsPlatform() )
    {
      getRootPane().setDefaultButton(m_buttonOK);
      m_buttonOK.addFocusListener(new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          if( getRootPane().getDefaultButton() == null || !getRootPane().getDefaultButton().equals(m_buttonOK) )
          {
            getRootPane().setDefaultButton(m_buttonOK);
            getContentPane().repaint();
          }
        }
      });
    }

    // will set default values
    loadFontData();

    m_buttonOK.addActionListener(new ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        actionPerformedOK(evt);
      }
    }
    );
    m_bottomPanel.add( m_buttonOK );

    m_buttonCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        actionPerformedCancel(evt);
      }
    }
    );
    m_bottomPanel.add( m_buttonCancel );

    getContentPane().add( m_bottomPanel, BorderLayout.SOUTH );
    getContentPane().add( m_topPanel, BorderLayout.NORTH );
    CnfgUtils.pack(this);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = getSize();
    // Centers on the screen; for a 1920x1080 screen and a 400x300 dialog the location is (760,
    // 390).
    setLocation((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);  
  }

  private void actionPerformedOK(ActionEvent evt)
  {
    // The flag is set before hiding so showDialog, which resumes once the dialog is hidden,
    // returns true.
    m_selectionOk = true;
    setVisible(false); 
    dispose();
  }

  private void actionPerformedCancel(ActionEvent evt)
  {
    setVisible(false);    
    dispose();
  }

  public String getFontName()
  {
    return m_defaultName;
  }

  public String getFontStyle()
  {
    return m_defaultStyle;
  }

  /**
   * Returns the size as a decimal string, e.g. "12".
   */
  public String getFontSize()
  {
    return m_defaultSize.toString();
  }
  
  /**
   * Case-insensitive search of the loaded names; a null or unknown name is ignored, and a match
   * stores sName as passed rather than the list entry's spelling.
   */
  public void setFontName(String sName)
  {
    if( sName != null )
    {
      for( int idx = 0; idx < m_names.size(); idx++ )
      {
        String name = (String)m_names.get(idx);
        if( name.equalsIgnoreCase(sName) )
        {
          m_nameIdx = idx;
          m_defaultName = sName;
          m_listFontName.setSelectedIndex(m_nameIdx);
          return;
        }
      }
    }
  }

  /**
   * Accepts only the exact localized label; anything else, including null, is ignored.
   */
  public void setFontStyle(String sStyle)
  {
    if( sStyle != null )
    {
      for( int idx = 0 ; idx < nSTYLE; idx++ )
      {
        if( m_styles[idx].equals(sStyle) )
        {
          m_styleIdx = idx;
          m_defaultStyle = sStyle;
          m_listFontStyle.setSelectedIndex(m_styleIdx);
          return;
        }
      }
    }
  }

  public void setFontSize(String sSize)
  {
    if( sSize != null )
    {
      // Parsed with Integer(String), so a non-numeric string throws NumberFormatException; sizes
      // not in the table are ignored.
      Integer iSize = new Integer(sSize);
      for( int idx = 0 ; idx < nSIZE; idx++ )
      {
        if( m_sizes[idx].equals(iSize) )
        {
          m_sizeIdx = idx;
          m_defaultSize = iSize;
          m_listFontSize.setSelectedIndex(m_sizeIdx);
          return;
        }
      }
    }
  }

  /**
   * Escape disposes the dialog without setting m_selectionOk, so it behaves like Cancel.
   */
  protected JRootPane createRootPane()
  {
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        dispose();
      }
    };
    JRootPane rootPane = new JRootPane();
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    return rootPane;
  }


  /**
   * Returns the Font loaded by loadFontData for this face name, or null for a null or unknown
   * name.
   */
  public static Font getFont(String name)
  {
    if( name != null )
    {
      Font f = (Font)m_fontMap.get(name);
      return f;
    }
    else
    {
      return null;
    }
  }


  /**
   * Reapplies the saved indices and scrolls them into view before showing, so a reopened dialog
   * displays the last confirmed choice.
   */
  public boolean showDialog()
  {
    m_selectionOk = false;
    m_listFontName.setSelectedIndex(m_nameIdx);
    m_listFontStyle.setSelectedIndex(m_styleIdx);
    m_listFontSize.setSelectedIndex(m_sizeIdx);
    m_listFontName.ensureIndexIsVisible(m_nameIdx);
    m_listFontStyle.ensureIndexIsVisible(m_styleIdx);  
    m_listFontSize.ensureIndexIsVisible(m_sizeIdx);

    CnfgUtils.pack(this);
    show();
    return m_selectionOk;
  }

  public Font getSelectedFont()
  {
    // These reads also update the static indices, which become the preselection for the next
    // showDialog.
    m_nameIdx = m_listFontName.getSelectedIndex();
    m_styleIdx = m_listFontStyle.getSelectedIndex();
    m_sizeIdx = m_listFontSize.getSelectedIndex();

    // If no name is selected the index is -1 and elementAt throws ArrayIndexOutOfBoundsException.
    m_defaultName = (String)m_names.elementAt(m_nameIdx);
    // Style and size are replaced only when the list has a selection; otherwise the previous
    // default is kept.
    if( m_styleIdx >= 0 )
      m_defaultStyle = m_styles[m_styleIdx];
    int style;
    // style name to Java style
    if( m_defaultStyle.equals(cBOLD) )
    {
      style = Font.BOLD;
    }
    else if( m_defaultStyle.equals(cITALIC) )
    {
      style = Font.ITALIC;
    }
    else
    {
      style = Font.PLAIN;
    }
  
    if( m_sizeIdx >= 0 )
      m_defaultSize = m_sizes[m_sizeIdx];
  
    // The chosen list size is converted through the frame's getTrueFontSize before deriving, so
    // the derived point size may differ from the listed one.
    Integer trueFontSize = new Integer(CRConfigFrame.getInstance().getTrueFontSize(m_defaultSize.intValue()));

    // For example, Bold and 12 yield deriveFont(Font.BOLD, getTrueFontSize(12)) applied to the
    // mapped Font.
    return ((Font)m_fontMap.get(m_defaultName)).deriveFont(style, trueFontSize.floatValue());
  }

  CnfgButton m_buttonCancel;
  CnfgButton m_buttonOK;

  private JPanel m_bottomPanel;
  private JPanel m_topPanel;
  /**
   * Static lists are shared by all instances; each new dialog replaces them in initComponents.
   */
  private static javax.swing.JList m_listFontStyle;
  private static javax.swing.JList m_listFontName;
  private static javax.swing.JList m_listFontSize;
  private javax.swing.JScrollPane m_scrollPaneSize;
  private javax.swing.JScrollPane m_scrollPaneStyle;
  private javax.swing.JScrollPane m_scrollPaneName;
  private javax.swing.JLabel m_labelFontStyle;
  private javax.swing.JLabel m_labelFontName;
  private javax.swing.JLabel m_labelFontSize;
  private JPanel m_panelFontSize; 
  private JPanel m_panelFontStyle;
  private JPanel m_panelFontName;
}
