package com.norbevia.logcon.help;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is a help window with a table-of-contents tree on the left and the selected HTML page on
 * the right. Choosing a tree node and following a link in a page both keep the two in step.
 */
public class HelpFrame extends JFrame implements
	TreeSelectionListener,
	HyperlinkListener
{
	private JTree oTableOfContentsTree;
	private JScrollPane oTreeScrollPane;
	private JEditorPane oDisplayHtmlPane;
	private JScrollPane oDisplayScrollPane;

	public HelpFrame()
	{
		setSize(new Dimension(1000, 700));
		setTitle("Logging Console Help");
		// The icon must exist on the classpath at this absolute path.
		setIconImage(new ImageIcon(getClass().getResource(
			"/com/norbevia/logcon/images/axe16.gif")).getImage());
		initComponents();
	}

	private void initComponents()
	{
		DefaultMutableTreeNode oRootNode = new DefaultMutableTreeNode(
			"Logging Console Help");

		// Each node's user object is a HelpMapping. Its toString is the tree label, and its path
		// is an absolute classpath resource starting with "/".
		DefaultMutableTreeNode oChangeListNode = new DefaultMutableTreeNode(
			new HelpMapping("Change List", "/com/norbevia/logcon/help/changeList.html"));

		DefaultMutableTreeNode oMainApplicationNode = new DefaultMutableTreeNode(
			new HelpMapping("Main Application", "/com/norbevia/logcon/help/mainApplication.html"));
		DefaultMutableTreeNode oComponentNode = new DefaultMutableTreeNode(
			new HelpMapping("Components Frame", "/com/norbevia/logcon/help/componentFrame.html"));
		oMainApplicationNode.add(oComponentNode);
		DefaultMutableTreeNode oElementNode = new DefaultMutableTreeNode(
			new HelpMapping("Elements Frame", "/com/norbevia/logcon/help/elementFrame.html"));
		oMainApplicationNode.add(oElementNode);
		DefaultMutableTreeNode oLogDisplayNode = new DefaultMutableTreeNode(
			new HelpMapping("Log Display Frame", "/com/norbevia/logcon/help/logDisplayFrame.html"));
		oMainApplicationNode.add(oLogDisplayNode);
		DefaultMutableTreeNode oToolbarNode = new DefaultMutableTreeNode(
			new HelpMapping("Toolbar", "/com/norbevia/logcon/help/toolbar.html"));
		oMainApplicationNode.add(oToolbarNode);

		DefaultMutableTreeNode oViewersNode = new DefaultMutableTreeNode(
			new HelpMapping("Viewers", "/com/norbevia/logcon/help/viewers.html"));
		DefaultMutableTreeNode oIpfViewerNode = new DefaultMutableTreeNode(
			new HelpMapping("IPF Viewer", "/com/norbevia/logcon/help/ipfViewer.html"));
		oViewersNode.add(oIpfViewerNode);
		DefaultMutableTreeNode oIpfPerViewerNode = new DefaultMutableTreeNode(
			new HelpMapping("IPF Performance Viewer", "/com/norbevia/logcon/help/ipfPerfViewer.html"));
		oViewersNode.add(oIpfPerViewerNode);
		DefaultMutableTreeNode oSummaryViewerNode = new DefaultMutableTreeNode(
			new HelpMapping("Summary Viewer", "/com/norbevia/logcon/help/summaryViewer.html"));
		oViewersNode.add(oSummaryViewerNode);
		DefaultMutableTreeNode oXmlViewerNode = new DefaultMutableTreeNode(
			new HelpMapping("XML Viewer", "/com/norbevia/logcon/help/xmlViewer.html"));
		oViewersNode.add(oXmlViewerNode);

		DefaultMutableTreeNode oUtilityFunctionsNode = new DefaultMutableTreeNode(
			new HelpMapping("Utility Functions", "/com/norbevia/logcon/help/utilityFunctions.html"));
		DefaultMutableTreeNode oAlertNode = new DefaultMutableTreeNode(
			new HelpMapping("Set Alerts", "/com/norbevia/logcon/help/alertDialog.html"));
		oUtilityFunctionsNode.add(oAlertNode);
		DefaultMutableTreeNode oZipLogsNode = new DefaultMutableTreeNode(
			new HelpMapping("Zip Log files", "/com/norbevia/logcon/help/zipDialog.html"));
		oUtilityFunctionsNode.add(oZipLogsNode);
		DefaultMutableTreeNode oWebserverLogsNode = new DefaultMutableTreeNode(
			new HelpMapping("Web Server Logs", "/com/norbevia/logcon/help/webserverLogs.html"));
		oUtilityFunctionsNode.add(oWebserverLogsNode);
		DefaultMutableTreeNode oExportSettingsNode = new DefaultMutableTreeNode(
			new HelpMapping("Export Settings", "/com/norbevia/logcon/help/exportSettings.html"));
		oUtilityFunctionsNode.add(oExportSettingsNode);
		DefaultMutableTreeNode oImportSettingsNode = new DefaultMutableTreeNode(
			new HelpMapping("Import Settings", "/com/norbevia/logcon/help/importSettings.html"));
		oUtilityFunctionsNode.add(oImportSettingsNode);

		oRootNode.add(oChangeListNode);
		oRootNode.add(oMainApplicationNode);
		oRootNode.add(oViewersNode);
		oRootNode.add(oUtilityFunctionsNode);

		// Create tree, allow only one selection at a time
		oTableOfContentsTree = new JTree(oRootNode);
		oTableOfContentsTree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		oTableOfContentsTree.addTreeSelectionListener(this);
 
		// Expanding the three branches shows every page entry when the window opens.
		oTableOfContentsTree.expandPath(new TreePath(oRootNode.getPath()));
		oTableOfContentsTree.expandPath(new TreePath(oMainApplicationNode.getPath()));
		oTableOfContentsTree.expandPath(new TreePath(oViewersNode.getPath()));
		oTableOfContentsTree.expandPath(new TreePath(oUtilityFunctionsNode.getPath()));

		oTreeScrollPane = new JScrollPane(oTableOfContentsTree);
		// The widths 220 and 780 add up to the frame width of 1000 set in the constructor.
		oTreeScrollPane.setPreferredSize(new Dimension(220, 800));
		oTreeScrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		oTreeScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
 
		oDisplayHtmlPane = new JEditorPane();
		// JEditorPane fires hyperlink events only while it is not editable, so hyperlinkUpdate
		// depends on this.
		oDisplayHtmlPane.setEditable(false);
		try
		{
			// The Main Application page is shown first, even though no tree node is selected yet.
			oDisplayHtmlPane.setPage(
				HelpFrame.class.getResource(
				((HelpMapping)oMainApplicationNode.getUserObject()).getUrlString()
				));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		oDisplayHtmlPane.addHyperlinkListener(this);

		oDisplayScrollPane = new JScrollPane(oDisplayHtmlPane);
		oDisplayScrollPane.setPreferredSize(new Dimension(780, 800));

		oDisplayScrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		oDisplayScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
 
		// Create the window content with a BorderLayout
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(oTreeScrollPane, BorderLayout.WEST);
		getContentPane().add(oDisplayScrollPane, BorderLayout.CENTER);
   }

	/** Required by TreeSelectionListener interface. */
	public void valueChanged(TreeSelectionEvent evt)
	{
		// Only selections in the table of contents load a page.
		if (evt.getSource() == oTableOfContentsTree)
		{
			try
			{
				DefaultMutableTreeNode oSource =
					(DefaultMutableTreeNode)oTableOfContentsTree.getLastSelectedPathComponent();
				if (oSource != null)
				{
					// Get the selected node's user object
					Object oUserObject = oSource.getUserObject();
					// Only nodes whose user object is a HelpMapping
					// link to a help page; the root holds a plain string.
					if (oUserObject instanceof HelpMapping)
					{
						// Cast the user object to a HelpMapping
						HelpMapping oHelpMapping = (HelpMapping)oUserObject;
						// Use the HelpMapping's URL to get a new URL
						URL oUrl = null;
						// getResource returns null for a missing file, and setPage rejects a null
						// URL with an IOException, which is caught below.
						oUrl = HelpFrame.class.getResource(oHelpMapping.getUrlString());

						// Set editor to use new page.	
						oDisplayHtmlPane.setPage(oUrl);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Required by HyperlinkListener interface. */
	public void hyperlinkUpdate(HyperlinkEvent evt)
	{
		// Only clicks count; hovering over a link (ENTERED or EXITED) is ignored.
		if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			try
			{
				// Get the URL that was clicked
				URL oUrl = evt.getURL();
				// Get the root node of the tree
				DefaultMutableTreeNode oRootNode =
					(DefaultMutableTreeNode)oTableOfContentsTree.getModel().getRoot();
	
				// Go through all the nodes, examining each one's user object
				Enumeration oEnum = oRootNode.breadthFirstEnumeration();
				// A node matches when the full clicked URL ends with its resource path. For
				// example, "jar:file:/x.jar!/com/norbevia/logcon/help/toolbar.html" matches
				// "/com/norbevia/logcon/help/toolbar.html". A URL with a "#anchor" matches no node.
				// The loop does not stop at a match, so the last matching node stays selected.
				// Selecting it also fires valueChanged, which loads that page.
				while (oEnum.hasMoreElements())
				{
					// Get a node
					DefaultMutableTreeNode oNode = (DefaultMutableTreeNode)oEnum.nextElement();
					// Get its user object
					Object oUserObject = oNode.getUserObject();
					// Only nodes whose user object is a HelpMapping
					// link to a help page; the root holds a plain string.
					if (oUserObject instanceof HelpMapping)
					{
						// Cast the user object to a HelpMapping
						HelpMapping oHelpMapping = (HelpMapping)oUserObject;
						// Use the clicked URL's string to determine if
						// this node is the correct one
						if (oUrl.toString().endsWith(oHelpMapping.getUrlString()))
						{
							// Make a TreePath object out of this node
							TreePath oTreePath = new TreePath(oNode.getPath());
							// Make the tree scroll to this node
							oTableOfContentsTree.scrollPathToVisible(oTreePath);
							// Make this node the selection path
							oTableOfContentsTree.setSelectionPath(oTreePath);
						}
					}
				}
				// The clicked URL is loaded even when no tree node matched it.
				oDisplayHtmlPane.setPage(oUrl);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
