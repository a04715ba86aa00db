/*
 * Shows the description, help text, error or warning message and documentation link for whichever
 * configuration folder or parameter is selected, and keeps the surrounding pane sized to that
 * text. Tree selection, table selection, value-change and focus events all lead to updateContent,
 * then to displayInfo(Parameter) or displayInfo(desc, help, doclink), and finally to
 * displayInfo(), which scrolls both text areas to the top and asks CRConfigFrame to resize the
 * info pane. resizeWidth uses two hidden text areas with a custom UI to find the widest wrapped
 * line, so the visible areas are never narrower than their longest unbreakable text. Which resize
 * call is used depends on the constructor: a CRConfigFrame (navigation mode) or a split pane plus
 * scroll pane.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgValueChangedEvent;
import com.norbevia.crconfig.data.CnfgValueChangedListener;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.i18n.ui.I18NBasicTextAreaUI;
import com.norbevia.i18n.ui.I18NTextArea;
import com.norbevia.i18n.ui.I18NWrappedPlainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as a listener for four event sources, so the owner must register it on the tree, the table
 * selection model, value changes and focus for it to refresh.
 */
public class InformationPanel extends JPanel implements CnfgValueChangedListener, ListSelectionListener,
                                                        TreeSelectionListener, FocusListener
{
    private static final long 	serialVersionUID = 1L;

    /**
     * Used only when the high-contrast system scheme is off; see setInfoPanelColor.
     */
    private static final Color  m_BColor = new Color(255, 255, 204);    // low contrast yellow
    private static final Color  m_FColor = new Color(66, 66, 0);	    // low contrast dark yellow

    /**
     * The visible areas: description plus help in the centre, error text inside the error panel at
     * the top.
     */
    private I18NTextArea m_cInfoDesc, m_cInfoError;

    /**
     * These are never added to the panel; their CnfgBasicTextAreaUI exposes the wrapped view so
     * resizeWidth can measure lines off screen.
     */
    private I18NTextArea sDescTmp, sErrorTmp; // used to get the text width after wrapping

    /**
     * Non-navigation mode: resizing later goes through CRConfigFrame.getInstance() with the given
     * split and scroll panes.
     */
    public InformationPanel( CnfgTable table, CnfgTableModel tableModel, JSplitPane parentPane, JScrollPane scrollPane )
    {
        m_parentSplitPane = parentPane;
        m_parentScrollPane = scrollPane;
        m_parentFrame = null;// only in navigation mode is it used

        initUI( table, tableModel );
    }

    /**
     * Navigation mode: m_parentScrollPane keeps its default null, and displayInfo and setFont
     * check m_parentFrame first, so the frame's own info panes are used.
     */
    public InformationPanel( CnfgTable table, CnfgTableModel tableModel, CRConfigFrame pframe )
    {
        m_parentFrame = pframe;

        // parent panels only in non-navigation mode
        m_parentSplitPane = null;

        initUI( table, tableModel );
    }

    /**
     * Order matters: the help link labels, error panel and error label must exist before
     * setInfoPanelColor runs, because it colours all of them.
     */
    private void initUI( CnfgTable table, CnfgTableModel tableModel )
    {
        m_table = table;
        m_tableModel = tableModel;

        setLayout( new BorderLayout() );

        m_cInfoDesc = new I18NTextArea( CnfgResource.getLocale());
        m_cInfoDesc.setEditable( false );
        m_cInfoDesc.setRequestFocusEnabled( true );
        m_cInfoDesc.setLineWrap( true );
        m_cInfoDesc.setWrapStyleWord( true );

        setupHelpLinkPanel();
        m_cPanelError = new JPanel(new BorderLayout());
        // Stays hidden until displayInfo(Parameter) finds a non-empty error message.
        m_cPanelError.setVisible(false);// invisible

        m_cLabelError = new JLabel(" ");
        m_cLabelError.setIcon(errorIcon);
        m_cLabelError.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        m_cLabelError.setIconTextGap(0);

        m_cInfoError = new I18NTextArea( CnfgResource.getLocale() );
        m_cInfoError.setEditable( false );
        m_cInfoError.setRequestFocusEnabled( true );
        m_cInfoError.setLineWrap( true );
        m_cInfoError.setWrapStyleWord( true );

        setInfoPanelColor();

        m_cPanelError.add(m_cLabelError, BorderLayout.WEST);
        m_cPanelError.add(m_cInfoError, BorderLayout.CENTER);

        add( m_cPanelError, BorderLayout.NORTH );
        add( m_cInfoDesc, BorderLayout.CENTER );
        add( m_cPanelHelpLink, BorderLayout.SOUTH );

        // The custom UI is needed so getMinimumWidth can reach the CnfgWrappedPlainView that this
        // area creates.
        sErrorTmp = new I18NTextArea("", CnfgResource.getLocale()); // used only to get text width after wrapping
        sErrorTmp.setUI( new CnfgBasicTextAreaUI(CnfgResource.getLocale()) ) ; //to get accurate width of a single loggest word
        sErrorTmp.setLineWrap(true);
        sErrorTmp.setWrapStyleWord(true);

        sDescTmp = new I18NTextArea("", CnfgResource.getLocale());    // used only to get text width after wrapping
        sDescTmp.setUI( new CnfgBasicTextAreaUI(CnfgResource.getLocale()) ); // to get accurate width of a single loggest word
        sDescTmp.setLineWrap(true);
        sDescTmp.setWrapStyleWord(true);
    }

    /**
     * The link label's tooltip holds the URL, and clicks open that tooltip text through
     * WebBrowser. On hover the label text becomes an HTML anchor and on exit it goes back to the
     * plain URL. Any exception from opening is logged, not rethrown.
     */
    private void setupHelpLinkPanel() {
        String helplabel = CnfgResource.getMessage("Label.helplink.information");
        m_cPanelHelpLink = new JPanel( new BorderLayout() );
        m_cLabelHelpLinkDesc = new JLabel( helplabel +" " );
        m_cLabelHelpLink = new JLabel(" ");
        m_cLabelHelpLink.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
        m_cLabelHelpLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                try {
                    JLabel linklabel = (JLabel)(e.getSource());
                    WebBrowser.displayURL( linklabel.getToolTipText());
                }
                catch (Exception ex){
                    CnfgLog.error("mouseClicked - exception: "+ex.getMessage());
                }
            }
            public void mouseExited(MouseEvent e) {
                JLabel linklabel = (JLabel)(e.getSource());
                m_cLabelHelpLink.setText( linklabel.getToolTipText() );
            }
            public void mouseEntered(MouseEvent e) {
                JLabel linklabel = (JLabel)(e.getSource());
                m_cLabelHelpLink.setText( "<html><a href=''>"+linklabel.getToolTipText()+"</a></html>");
            }
        });
        m_cPanelHelpLink.add( m_cLabelHelpLinkDesc, BorderLayout.WEST);
        m_cPanelHelpLink.add( m_cLabelHelpLink, BorderLayout.CENTER);
    }

    /**
     * Picks system window colours in high-contrast mode and the fixed yellow scheme otherwise. In
     * high-contrast mode the error label gets no foreground colour and keeps its default.
     */
    private void setInfoPanelColor()
    {
        if(CnfgUtils.isHighContrastWin())
        {
            //high contrast color scheme
            m_cInfoDesc.setForeground(SystemColor.windowText);
            m_cInfoDesc.setBackground(SystemColor.window);
            m_cPanelError.setBackground(SystemColor.window);
            m_cPanelError.setForeground(SystemColor.windowText);
            m_cLabelError.setBackground(SystemColor.window);
            m_cInfoError.setBackground(SystemColor.window);
            m_cInfoError.setForeground(SystemColor.windowText);
            m_cPanelHelpLink.setBackground(SystemColor.window);
            m_cPanelHelpLink.setForeground(SystemColor.windowText);
            m_cLabelHelpLinkDesc.setBackground(SystemColor.window);
            m_cLabelHelpLink.setBackground(SystemColor.window);
            m_cLabelHelpLink.setForeground(SystemColor.windowText);
        }
        else
        {
            //normal color scheme - low contrast yellow
            m_cInfoDesc.setForeground(m_FColor);
            m_cInfoDesc.setBackground(m_BColor);
            m_cPanelError.setBackground(Color.white);
            m_cPanelError.setForeground(Color.black);
            m_cLabelError.setBackground(Color.white);
            m_cInfoError.setBackground(Color.white);
            m_cPanelHelpLink.setBackground(m_BColor);
            m_cPanelHelpLink.setForeground(m_FColor);
            m_cLabelHelpLinkDesc.setBackground(m_BColor);
            m_cLabelHelpLink.setBackground(m_BColor);
            m_cLabelHelpLink.setForeground(Color.BLUE);
        }
    }

    /**
     * Lets a non-navigation owner supply or replace the panes after construction; displayInfo only
     * resizes when both are non-null.
     */
    public void setParentPanels( JSplitPane splitPane, JScrollPane scrollPane )
    {
        m_parentSplitPane = splitPane;
        m_parentScrollPane = scrollPane;
    }



    // TreeSelectionListener
    public void valueChanged(TreeSelectionEvent e)
    {
        // An event with a null path is ignored. Otherwise the last node's user object is read as a
        // Folder.
        if( e.getPath() != null )
        {
            DefaultMutableTreeNode cNode = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
            Folder f = (Folder)cNode.getUserObject();
            updateContent(f);
        }
    }

    // ListSelectionListener
    public void valueChanged(ListSelectionEvent e)
    {
        // Every selection event is handled, including adjusting ones, and each re-reads the
        // current table selection.
        updateContent ();
    }

    // CnfgValueChangedListener
    public void valueChanged ( CnfgValueChangedEvent e )
    {
        updateContent ();
    }

    // FocusListener
    public void focusGained(FocusEvent focusEvent)
    {
        // Classes are compared exactly, so a subclass of CnfgTree or CnfgTable falls through and
        // nothing is updated. A null source or a tree with no selection only resets carets and
        // sizes.
        Object obj = focusEvent.getSource();

        if ( obj != null )
        {
            if (obj.getClass() == CnfgTree.class)
            {
                CnfgTree tree = (CnfgTree)obj;
                if( tree.getSelectionPath() != null ) {
                    DefaultMutableTreeNode cNode =
                            (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();

                    updateContent((Folder)cNode.getUserObject());
                }
                else
                    displayInfo();
            }
            else if (obj.getClass() == CnfgTable.class)
            {
                updateContent ();
            }
        } else {
            displayInfo ();
        }
    }
    public void focusLost( FocusEvent focusEvent )
    {
    }


    /**
     * Folders have no error message, so the error panel keeps whatever visibility it last had.
     */
    private void updateContent ( Folder f )
    {
        displayInfo( f.getDesc(), f.getHelp(), f.getDocLink() );
    }

    /**
     * Uses the lowest selected row. With no selection (-1) nothing changes and the panel keeps its
     * previous content. A row with no item only triggers the caret reset and resize.
     */
    public void updateContent ()
    {
        int row = m_table.getSelectionModel().getMinSelectionIndex();
        if ( row != -1 )
        {
            Parameter parm = m_tableModel.getItem ( row );
            if ( parm != null  )
            {
                displayInfo (parm);
            } else {
               displayInfo ();
            }
        }
    }

    /**
     * The icon is the warning icon when the parameter hasWarnings and the error icon otherwise. In
     * both cases the text comes from getErrorMsgString.
     */
    private void displayInfo (Parameter parameter)
    {
        // update the error message
        String error = parameter.getErrorMsgString();
        if( error != null && error.length() > 0)
        {
            if( parameter.hasWarnings() )
                m_cLabelError.setIcon(warningIcon);
            else
                m_cLabelError.setIcon(errorIcon);

            m_cInfoError.setText( error );
            m_cPanelError.setVisible(true);
        } else {
            m_cPanelError.setVisible(false);// invisible
        }

        // A blank link falls back to the parent's link. If both are blank, the help link panel is
        // hidden later.
        String doclink = parameter.getDocLink();

        // if the parameter's doc link is empty, use the parent's doc link.
        if(StringUtils.isBlank(doclink) && parameter.getParent() != null ) {
            doclink = parameter.getParent().getDocLink();
        }

        displayInfo(parameter.getDesc(), parameter.getHelp(), doclink);
    }

    /**
     * Builds the description text from four null cases. For example, desc "A" with help "B" gives
     * "A\n\nB", and desc null with help "B" gives the not-available message, a blank line, then
     * "B". An empty string counts as present here, unlike doclink, which is tested with isBlank.
     */
    private void displayInfo(String desc, String help, String doclink )
    {
        if( desc != null && help != null  )
        {
            StringBuffer sb = new StringBuffer(desc);
            sb.append("\n\n" ).append( help );
            m_cInfoDesc.setText( sb.toString());
        } else if( desc != null && help == null)
        {
            m_cInfoDesc.setText(desc);
        } else if( desc == null && help == null )
        {
            m_cInfoDesc.setText( CnfgResource.getMessage("Label.information.notavailable") );
        } else if( desc == null && help != null )
        {
            StringBuffer sb = new StringBuffer();
            sb.append(CnfgResource.getMessage("Label.information.notavailable")).append("\n\n").append(help);
            m_cInfoDesc.setText(sb.toString());
        }

        // The same URL goes into both tooltip and text, because the mouse listener reads the
        // tooltip to open the link and to restore the plain text on exit.
        if( !StringUtils.isBlank(doclink) ) {
            m_cPanelHelpLink.setVisible(true);
            m_cLabelHelpLink.setToolTipText( doclink );
            m_cLabelHelpLink.setText( doclink );
        }
        else m_cPanelHelpLink.setVisible(false);

        displayInfo();
    }

    /**
     * Resetting the carets scrolls both areas back to the top after new text. The resize then lets
     * the parent pane adapt to the new text height.
     */
    private void displayInfo()
    {
        // set caret to the top of the content
        m_cInfoDesc.setCaretPosition( 0 );

        m_cInfoError.setCaretPosition(0);

        if( m_parentFrame != null ) {
            m_parentFrame.resizeInfoPane( m_parentFrame.m_infoTableSplitPane,
                                          m_parentFrame.m_infoScrollPane,
                                          m_parentFrame.m_infoPanel );
        }
        else if( m_parentSplitPane != null && m_parentScrollPane != null) {
            CRConfigFrame.getInstance().resizeInfoPane( m_parentSplitPane, m_parentScrollPane, this );
        }
    }

    /**
     * The fields are null-checked because this can run before they are assigned, for example while
     * the JPanel constructor installs look-and-feel defaults. It also updates the parent scroll
     * pane's minimum size in either mode.
     */
    @Override
    public void setFont(Font f) {
        super.setFont(f);

        if( m_cInfoDesc != null)
            m_cInfoDesc.setFont(f);

        if(m_cLabelError != null)
            m_cLabelError.setFont(f);

        if(m_cInfoError != null)
            m_cInfoError.setFont(f);

        if( m_parentFrame != null)// is in navigation mode
            m_parentFrame.setScrollPaneMinSize(m_parentFrame.m_infoPanel, m_parentFrame.m_infoScrollPane);
        else if( m_parentSplitPane != null) {
            CRConfigFrame.getInstance().setScrollPaneMinSize(this, m_parentScrollPane);

        }
    }

    /**
     * Each visible area gets the larger of the offered width and its widest wrapped line. For
     * example, with width 200 and a longest unbreakable word of 250 px, the description becomes
     * 250 wide. The error area normally gets width minus the icon label's width, but its
     * measurement is taken at that reduced width and compared with the full width. The hidden
     * areas' heights are copied from the error area, since only width affects wrapping.
     */
    public void resizeWidth(int width) {
        sDescTmp.setText(m_cInfoDesc.getText());

        if(m_cPanelError.isVisible()) { // if error occurs
            int len1 = 0; // error message len
            int labelWitdh = m_cLabelError.getSize().width;
            sErrorTmp.setText(m_cInfoError.getText());

            // to take care of the longest word when width is narrow
            sErrorTmp.setSize( width-labelWitdh, m_cInfoError.getSize().height);
            len1 = getMinimumWidth((CnfgBasicTextAreaUI)sErrorTmp.getUI());

            sDescTmp.setSize( width, m_cInfoError.getSize().height);

            //the length of the longest word in string sDescTmp
            int len2 = getMinimumWidth((CnfgBasicTextAreaUI)sDescTmp.getUI());
            if( len2>width )
                m_cInfoDesc.setSize(len2, m_cInfoDesc.getSize().height);
            else
                m_cInfoDesc.setSize(width, m_cInfoDesc.getSize().height);

            if(len1>width)
                m_cInfoError.setSize(len1, m_cInfoError.getSize().height);
            else
                m_cInfoError.setSize( width-labelWitdh, m_cInfoError.getSize().height);
        }
        else { // no error occurs
            sDescTmp.setSize( width, m_cInfoError.getSize().height); // new width, the same height

            //the length of the longest word in string sDescTmp
            int len2 = getMinimumWidth((CnfgBasicTextAreaUI)sDescTmp.getUI());

            if( len2>width )
                m_cInfoDesc.setSize(len2, m_cInfoDesc.getSize().height);
            else
                m_cInfoDesc.setSize(width, m_cInfoDesc.getSize().height);
        }
    }

    /**
     * Returns 0 while the UI has not yet built a CnfgWrappedPlainView, so callers then fall back
     * to the offered width.
     */
    protected int getMinimumWidth(CnfgBasicTextAreaUI ui) {
        int min = 0;
        CnfgWrappedPlainView view = ui.getCnfgView();

        if( view != null ) {
            min = view.getWrappedLineWidth();
        }
        return min;
    }

    /**
     * When system font and colour are enabled, fonts are refreshed on every paint, before the
     * children are drawn.
     */
    public void paint(Graphics g) {
        if(CnfgFontSetting.useSystemFontAndColor())
            CnfgFontSetting.refreshWithSystemFont();
        super.paint(g);
    }

    /**
     * Swaps the standard WrappedPlainView for a CnfgWrappedPlainView and remembers the last one
     * created, so its line measurement is reachable from outside.
     */
    class CnfgBasicTextAreaUI extends I18NBasicTextAreaUI {
        CnfgWrappedPlainView cnfgView;

        public CnfgBasicTextAreaUI(Locale locale) {
            super(locale);
        }

        public View create( Element elem ) {
            View view =  super.create(elem);
            if( view instanceof WrappedPlainView ) {
                CnfgWrappedPlainView i18nView =  new CnfgWrappedPlainView( elem, true, CnfgResource.getLocale() );
                cnfgView = i18nView;
                return i18nView;
            }
            return view;
        }

        public CnfgWrappedPlainView getCnfgView() {
            return cnfgView;
        }
    }

    public class CnfgWrappedPlainView extends I18NWrappedPlainView {
        Segment lineBuffer;
        FontMetrics metrics;

        public CnfgWrappedPlainView(Element elem, boolean wordWrap, Locale locale) {
            super(elem, wordWrap, locale);
        }

        /**
         * Walks the wrapped lines using calculateBreakPosition and keeps the line with the most
         * characters, not the most pixels; it returns that line's pixel width. For example, lines
         * of 5, 12 and 8 characters return the width of the 12-character line. Because the
         * comparison is strict, the first of equal-length lines wins. With no host container it
         * returns 0.
         */
        public int getWrappedLineWidth() {
            int min=0, lineWidth=0;

            Component host = getContainer();
            if (host == null) {
                return lineWidth;
            }

            Font f = host.getFont();
            metrics = host.getFontMetrics(f);

            final int end = getEndOffset();
            if (lineBuffer == null)
                lineBuffer = new Segment();
            // Calculate where we have to break

            for (int pos = getStartOffset(); pos < end;) {
                // When breakPos equals pos, no break fits, so the rest of the text is treated as
                // one line and the loop ends.
                int breakPos = calculateBreakPosition(pos, end);
                // Measure the width of the longest wrapped line
                if (pos == breakPos) {
                    // This is a special case, one line is the whole
                    // model position, thus forcing a break
                    if(min < end-pos){
                        loadText(pos, end);
                        lineWidth = Utilities.getTabbedTextWidth(lineBuffer, metrics,
                                getTabSize(), this, pos);
                    min = end-pos;
                    }
                    // Whole word isn't visible, thus we are at end.
                    pos = end;
                }
                else {
                    if(min < breakPos-pos){
                        loadText(pos, breakPos);
                        min = breakPos-pos;
                        lineWidth = Utilities.getTabbedTextWidth(lineBuffer, metrics,
                                getTabSize(), this, pos);
                    }
                    pos = breakPos;
                }
            }
            return lineWidth;
        }

        /**
         * Fills the shared lineBuffer for measuring. On a BadLocationException it only logs,
         * leaving the buffer with its previous contents.
         */
        final void loadText(int startOffset, int endOffset) {
            try {
                Document doc = getDocument();
                doc.getText(startOffset, endOffset-startOffset, lineBuffer);
            }
            catch (BadLocationException ble) {
                CnfgLog.error(CnfgResource.getMessage("Message.errorOnWrapping.getDocument"));
            }
        }
    }

    /**
     * Loaded once per instance when fields are initialised, so both icons are ready before the
     * first error message is shown.
     */
    Icon errorIcon = CnfgImageLoader.loadIcon("parameter_error.gif");
    Icon warningIcon = CnfgImageLoader.loadIcon("parameter_warning.gif");
    private JLabel m_cLabelError;
    private JPanel m_cPanelError;
    private JPanel m_cPanelHelpLink;
    private JLabel m_cLabelHelpLink, m_cLabelHelpLinkDesc;

    /**
     * Non-null only in navigation mode, and then it takes precedence over the two pane fields in
     * displayInfo and setFont.
     */
    private CRConfigFrame m_parentFrame;// Navigation mode main frame

    private JSplitPane m_parentSplitPane;
    private JScrollPane m_parentScrollPane;

    /**
     * Read by updateContent to map the selected row to a Parameter.
     */
    private CnfgTable       m_table;
    private CnfgTableModel  m_tableModel;

}
