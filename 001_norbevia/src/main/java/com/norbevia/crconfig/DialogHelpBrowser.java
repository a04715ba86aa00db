/*
 * Shows read-only, word-wrapped text in a modal, resizable dialog with an OK button, always owned
 * by and centred on CRConfigFrame.getInstance(). The text is either passed in directly or cut out
 * of a section of a UTF-8 help file by getDisplayText. Sections read from files are cached in a
 * static map shared by all instances, so opening the same path and heading again skips the file.
 * OK, Escape and Alt+F4 all close the dialog through actionPerformed.
 */
package com.norbevia.crconfig;

import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * A simple dialog to show help text.
 */
public class DialogHelpBrowser extends JDialog implements ActionListener {

  private JScrollPane m_cPane;
  private I18NTextArea m_cTextArea;
  protected CnfgButton m_cButtonOk;

  /**
   * Cache keyed as path + "[" + heading + "]", filled only after a read that throws nothing; a
   * heading not found in the file is cached as an empty string.
   */
  private static HashMap m_helpMap = new HashMap();

  public DialogHelpBrowser(String helpPath, String helpHeading) {
    // Only this constructor reads a help file; the others show the given text as it is.
    super(CRConfigFrame.getInstance(), CnfgResource.getMessage("Title.DialogHelp"), true);
    String displayText = getDisplayText(helpPath, helpHeading);
    initUI(displayText, null);
  }

  public DialogHelpBrowser(String displayText, Dimension prefSize) {
    super(CRConfigFrame.getInstance(), CnfgResource.getMessage("Title.DialogHelp"), true);
    this.initUI(displayText, prefSize);
  }

  public DialogHelpBrowser(String title, String displayText, Dimension prefSize) {
    super(CRConfigFrame.getInstance(), title, true);
    this.initUI(displayText, prefSize);
  }

  public DialogHelpBrowser(String displayText) {
    super(CRConfigFrame.getInstance(), CnfgResource.getMessage("Title.DialogHelp"), true);
    this.initUI(displayText, null);
  }

  /**
   * A null prefSize gives the text pane a default preferred size of 400 by 410.
   */
  public void initUI(String displayText, Dimension prefSize) {
    setResizable(true);

    /* ****************************************************
     * Construct GUI elements
     **************************************************** */
    JPanel xcPanel = new JPanel();
    JPanel bottomPanel = new JPanel();
    m_cButtonOk = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));

    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));
    bottomPanel.add(Box.createGlue());
    bottomPanel.add(m_cButtonOk);
    bottomPanel.add(Box.createHorizontalStrut(10));

    // Enter anywhere in the dialog presses OK.
    getRootPane().setDefaultButton(m_cButtonOk);
    m_cButtonOk.addActionListener(this);

    /* ****************************************************
     * Layout Manager and Components
     **************************************************** */
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    xcPanel.setLayout(gridbag);

    // Set constraints
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridwidth = 1;
    c.gridheight = 1;

    m_cTextArea = new I18NTextArea(CnfgResource.getLocale());
    m_cTextArea.setLineWrap(true);
    m_cTextArea.setWrapStyleWord(true);
    m_cTextArea.setMargin(new Insets(2, 2, 2, 2));

    m_cTextArea.setEditable(false);
    m_cTextArea.append(displayText);
    // Copied into a final local so the anonymous JScrollPane subclass below can capture it.
    final Dimension pf = prefSize;
    // The preferred size is overridden rather than set, so pack always sizes the dialog from it
    // regardless of how long the text is.
    m_cPane = new JScrollPane(m_cTextArea) {

      final Dimension m_pf = pf;

      public Dimension getPreferredSize() {
        if (m_pf == null) return new Dimension(400, 410);
        return m_pf;
      }
    };

    m_cPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    m_cPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 1;
    c.insets = new Insets(10, 10, 10, 10);
    c.fill = GridBagConstraints.BOTH;
    gridbag.setConstraints(m_cPane, c);
    xcPanel.add(m_cPane);

    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    getContentPane().add(xcPanel, BorderLayout.CENTER);

    // Add Escape key
    getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Add Alt+F4 to close the dialog
    getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // Pack and set location
    CnfgUtils.pack(this);
    // Centred only after packing, since centring uses the packed size; the caret is then moved
    // back to 0 so the view opens at the first line of the appended text.
    setLocationRelativeTo(CRConfigFrame.getInstance());

    // Set Cursor to begin
    m_cTextArea.setCaretPosition(0);
  }

  /**
   * Escape and Alt+F4 are both registered on the root pane with this as listener, so both arrive
   * here with the root pane as source and close like OK.
   */
  public void actionPerformed(ActionEvent xcEvent) {
    if (xcEvent.getSource() == getRootPane()) {
      dispose();
    }
    if (xcEvent.getSource() == m_cButtonOk) {
      dispose();
    }
  }

  private String getDisplayText(String helpPath, String helpHeading) {

    // Get the help for the given heading from the help path file
    String helpString = (String) m_helpMap.get(helpPath + '[' + helpHeading + ']');
    // A cached section is returned straight away without opening the file again.
    if (helpString != null) return helpString;

    StringBuffer text = new StringBuffer();
    try {

      // The file is decoded as UTF-8 whatever the platform default charset is.
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(helpPath), "UTF8"));

      String sLine;
      boolean foundHelpText = false;
      // Lines are skipped until one starts with "[heading]"; the next line is kept with any
      // "help=" prefix removed, and later lines are added until a line starts with "[" plus the
      // heading minus its last character. Example: heading "Net1" stops at a line such as
      // "[Net2]", but a line starting "[Disk]" is taken in as text.
      while ((sLine = reader.readLine()) != null) {
        // Get the content help here
        if (sLine.startsWith("[" + helpHeading + "]")) {
          foundHelpText = true;
          // Reading here consumes the line after the heading, so it is added once, with the five
          // characters of "help=" cut off if present.
          sLine = reader.readLine();
          if (sLine != null && sLine.startsWith("help=")) {
            text.append(sLine.substring(5, sLine.length())).append("\n");
          }
          else if (sLine != null) {
            text.append(sLine).append("\n");
          }
        }
        else if (foundHelpText && sLine.startsWith("[" + helpHeading.substring(0, helpHeading.length() - 1))) break;
        else if (foundHelpText) text.append(sLine).append("\n");

      }
      // Reached only when the loop ends normally, either at end of file or at the next matching
      // heading.
      reader.close();
    }
    catch (Exception e) {
      // Any failure, such as a missing file or an unsupported encoding, is reported to the user
      // with the exception's message.
      DialogMessage.showDialog(e.getMessage(), DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
      if (CnfgLog.isDebugEnabled()) {
        CnfgLog.debug(e);
        CnfgLog.debug("Can't load the help file '" + helpPath + "'.");
      }
      // Returning before the map is filled means a failed file is tried again the next time it is
      // asked for.
      return "";
    }

    // Each line kept ends with a newline, so the text area shows the section line by line.
    m_helpMap.put(helpPath + '[' + helpHeading + ']', text.toString());
    return text.toString();
  }
}
