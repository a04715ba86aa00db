/*
 * Shows a modal dialog where the user picks log and config files and packs them into one zip
 * archive. The constructor takes the log components and config paths from the AppLogConsole, then
 * initialize fills three list models: available log files, config files, and the selected files.
 * The selected list starts with every existing config path and the existing files of enabled log
 * elements. The buttons and drag-and-drop move names between the two source lists and the selected
 * list. OK writes each readable selected file into the archive at a fixed path, reports the
 * outcome and hides the dialog.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The dialog is itself the mouse listener for all three lists and the drag source and drop target
 * listener, so each handler tells the lists apart by comparing the event source with the list
 * fields.
 */
public class ZipDialog extends JDialog implements MouseListener, DragGestureListener, DragSourceListener, DropTargetListener {

	private JPanel oMainPanel = null;
	/**
	 * Raw Vector of LogComponent objects; the loops in initialize treat null as empty.
	 */
	private Vector oLogComponentVector = null;
	/**
	 * Relative path, so FileOutputStream resolves it against the process working directory, and
	 * each OK overwrites the previous archive.
	 */
	private static final String ZIP_NAME = "../logs/logconsole_logs.zip";
	
	private JScrollPane oElementsListScrollPane = null;
	private JList oElementsList = null;
	private DefaultListModel oElementsListModel = null;
	
	private JScrollPane oSelectedElementsListScrollPane = null;
	private JList oSelectedElementsList = null;
	private DefaultListModel oSelectedElementsListModel = null;
	
	private JPanel oAddRemoveButtonPanel = null;
	private JButton oAddElementButton = null;
	private JButton oRemoveElementButton = null;
	
	/**
	 * Set only when a source list is clicked; dragGestureRecognized calls startDrag on this field,
	 * so dragging works only after such a click has registered the recognizer.
	 */
	private DragSource dragSource = null;
	private DropTarget dropTarget = null;

    private JPanel oSelectPanel;
    private JScrollPane oConfigFilesScrollPane;
    private JList oConfigFilesList;
    private DefaultListModel oConfigFilesListModel;
    /**
     * Static, so it is shared by every ZipDialog; each constructor replaces it, and removal and
     * drop check it to decide which source list a name goes back to.
     */
    private static Vector oConfigFiles = new Vector();
    
	
	/**
	 * Constructor of <code>ZipDialog</code>.
	 * @param oFrame - Frame.
	 * @param oAppLogConsole - AppLogConsole.
	 */
	public ZipDialog(Frame oFrame, AppLogConsole oAppLogConsole) {
		super(oFrame, "Zip Files", true);
		oLogComponentVector = oAppLogConsole.getLogComponents();
		
		// Must be assigned before initialize, which reads it to seed the selected list.
		oConfigFiles = oAppLogConsole.getXmlAppConfig().getConfigFilesVector();
		initialize();
	}

	/** initialize the dialog **/
	private void initialize() {
		this.setSize(800, 500);

		oMainPanel = new JPanel();
		oMainPanel.setLayout(new BoxLayout(oMainPanel, BoxLayout.X_AXIS));

        // Create the panel for the elements and the config files
        oSelectPanel = new JPanel();
        oSelectPanel.setSize(new Dimension(50, 50));
        oSelectPanel.setLayout(new BoxLayout(oSelectPanel, BoxLayout.Y_AXIS));
        
		// create the list of log files
		oElementsListModel = new DefaultListModel();
		oSelectedElementsListModel = new DefaultListModel();
		LogComponent oLogComponent = null;
		LogElement oLogElement = null;
		// The null test in the loop condition makes a null vector run zero times; a null element
		// vector inside is handled the same way.
		for(int iCompInd = 0; oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++){
			oLogComponent = (LogComponent)oLogComponentVector.get(iCompInd);

				Vector oLogElementVector = oLogComponent.getElements();
				for(int iElementInd = 0; oLogElementVector != null && iElementInd < oLogElementVector.size(); iElementInd++){
					oLogElement = (LogElement)oLogElementVector.get(iElementInd);
					String oFormattedFilename = oLogElement.getFormatedLogFilename();
					File oFile = new File(oFormattedFilename);
					// Only files present when the dialog opens are offered; addElement does not
					// skip duplicates, so two elements with the same path appear twice.
					if(oFile.exists()) {
						oElementsListModel.addElement(oFormattedFilename);
					}
				} // for
		} // for

		// elements list
		oElementsList = new JList(oElementsListModel);
		oElementsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		oElementsList.addMouseListener(this);
		oElementsListScrollPane = new JScrollPane(oElementsList);
		oElementsListScrollPane.setPreferredSize(new Dimension(50,400));
		oElementsListScrollPane.setBorder(new javax.swing.border.TitledBorder(ResourceUtil.getI18NString("ZipDialog.logFiles")));

        // Create the config files list; existing config files start out selected
        oConfigFilesListModel = new DefaultListModel();
        
        // Existing config paths go straight into the selected model and oConfigFilesListModel
        // stays empty, so the config list only shows entries after they are removed from the
        // selection.
        for (int iInd=0; iInd<oConfigFiles.size(); iInd++) {
            String oFileName = (String)oConfigFiles.get(iInd);
            File oFile = new File(oFileName);
            if(oFile.exists()) {
                oSelectedElementsListModel.addElement(oFileName);
            }
        }
        
        
        oConfigFilesList = new JList(oConfigFilesListModel);
        oConfigFilesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        oConfigFilesList.addMouseListener(this);
        oConfigFilesScrollPane = new JScrollPane(oConfigFilesList);
        oConfigFilesScrollPane.setBorder(new javax.swing.border.TitledBorder(ResourceUtil.getI18NString("ZipDialog.configFiles")));
        oConfigFilesScrollPane.setPreferredSize(new Dimension(50,100));
        
        // The left column stacks the log list above the config list; because oMainPanel uses
        // X_AXIS, add order gives left column, buttons, then selected list on the right.
        oSelectPanel.add(oElementsListScrollPane);
        oSelectPanel.add(oConfigFilesScrollPane);
		oMainPanel.add(oSelectPanel);
		
		// add/remove buttons
		oAddRemoveButtonPanel = new JPanel();
		oAddRemoveButtonPanel.setLayout(new BoxLayout(oAddRemoveButtonPanel, BoxLayout.Y_AXIS));
		oAddElementButton = new JButton(">>");
		oAddElementButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addElementsToSelection(evt);
			}	
		});

		oRemoveElementButton = new JButton("<<");
		oRemoveElementButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeElementsFromSelection(evt);
			}	
		});
		oAddRemoveButtonPanel.add(oAddElementButton);
		// 25-pixel vertical gap between the two buttons.
		oAddRemoveButtonPanel.add(Box.createRigidArea(new Dimension(0, 25)));
		oAddRemoveButtonPanel.add(oRemoveElementButton);
		oMainPanel.add(oAddRemoveButtonPanel);
		
		this.getContentPane().add(oMainPanel, BorderLayout.CENTER);

		JPanel oButtonPanel = new JPanel();
		JButton oOkButton = new JButton("OK");
		oOkButton.setPreferredSize(new Dimension(64, 32));
		oOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		oButtonPanel.add(oOkButton);
		this.getContentPane().add(oButtonPanel, BorderLayout.SOUTH);
		
		// This second pass runs after the available list is filled, so removeElement finds each
		// enabled element's name and moves it to the selection; removeElement drops only the first
		// equal entry.
		for(int iCompInd = 0; oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++){
			oLogComponent = (LogComponent)oLogComponentVector.get(iCompInd);

				Vector oLogElementVector = oLogComponent.getElements();
				for(int iElementInd = 0; oLogElementVector != null && iElementInd < oLogElementVector.size(); iElementInd++){
					oLogElement = (LogElement)oLogElementVector.get(iElementInd);
					String oFormattedFilename = oLogElement.getFormatedLogFilename();
					File oFile = new File(oFormattedFilename);
					if(oLogElement != null && oLogElement.isEnabled() && oFile.exists()) {
						oSelectedElementsListModel.addElement(oLogElement.getFormatedLogFilename());
						oElementsListModel.removeElement(oLogElement.getFormatedLogFilename());
					}
				} // for

		} // for
	
		// Created after both passes so the model already holds the initial selection; added last
		// so it sits at the right.
		oSelectedElementsList = new JList(oSelectedElementsListModel);
		oSelectedElementsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		oSelectedElementsList.addMouseListener(this);
		oSelectedElementsListScrollPane = new JScrollPane(oSelectedElementsList);
		oSelectedElementsListScrollPane.setPreferredSize(new Dimension(50,50));
		oSelectedElementsListScrollPane.setBorder(new javax.swing.border.TitledBorder(ResourceUtil.getI18NString("ZipDialog.selectedFiles")));

		oMainPanel.add(oSelectedElementsListScrollPane);
	}

	/**
	 * Remove selected elements from list.
	 * @param evt - ActionEvent.
	 */
	private void removeElementsFromSelection(ActionEvent evt) {
		// Names are removed by value, so for a name listed twice, the first equal entry is removed
		// each time.
		Object oRemoveElements[] = oSelectedElementsList.getSelectedValues();
		for(int iInd=0; iInd<oRemoveElements.length; iInd++){
			oSelectedElementsListModel.removeElement((String)oRemoveElements[iInd]);
			// Routing example: a path found in oConfigFiles goes back to the config list, and any
			// other path, such as a log file, goes back to the log list.
			if (oConfigFiles.contains(oRemoveElements[iInd])) {
				oConfigFilesListModel.addElement(oRemoveElements[iInd]);
			}
			else {
			oElementsListModel.addElement((String)oRemoveElements[iInd]);
			}
		}
	}

	/**
	 * Add selected elements to list.
	 * @param evt - ActionEvent.
	 */
	private void addElementsToSelection(ActionEvent evt) {
		Object oSelectedElements[] = null;
		// Only one source is handled per press; if both had a selection the log list would win,
		// but mouseClicked clears the other lists so normally only one holds a selection.
		if (!oElementsList.isSelectionEmpty()) {
		oSelectedElements = oElementsList.getSelectedValues();
		for(int iInd=0; iInd<oSelectedElements.length; iInd++){
			oSelectedElementsListModel.addElement((String)oSelectedElements[iInd]);
			oElementsListModel.removeElement((String)oSelectedElements[iInd]);
		}
		}
		else if (!oConfigFilesList.isSelectionEmpty()) {
			oSelectedElements = oConfigFilesList.getSelectedValues();
			for(int iInd=0; iInd<oSelectedElements.length; iInd++){
				oSelectedElementsListModel.addElement((String)oSelectedElements[iInd]);
				oConfigFilesListModel.removeElement((String)oSelectedElements[iInd]);
			}
		}
	}
	
	/**
	 * Compress selected logfiles to zipfile.
	 * @param oActionEvent - ActionEvent.
	 */
	private void okButtonActionPerformed(ActionEvent oActionEvent){
	    try {
			BufferedInputStream oBufferedInputStream = null;
			File oExistsFile = null;
	
			// Opening truncates any earlier archive; a failure here jumps to the error dialog.
			FileOutputStream oFileOutputStream = new FileOutputStream(ZIP_NAME);
	
			ZipOutputStream oZipOutputStream = new ZipOutputStream(new BufferedOutputStream(oFileOutputStream));
			// Each entry is compressed with deflate.
			oZipOutputStream.setMethod(ZipOutputStream.DEFLATED);
	
			// 256 * 1024 = 262144 bytes, also used as the buffer size of each input stream.
			byte yaData[] = new byte[256 * 1024];
	
			int iSelectedElementsCount = oSelectedElementsListModel.getSize();
	
			// Entries are written in selected-list order, so moving names changes their order in
			// the archive.
			for (int iInd = 0; iInd < iSelectedElementsCount; iInd++) {
	
				String oFilenameString = (String) oSelectedElementsListModel.getElementAt(iInd);
	
				oExistsFile = new File(oFilenameString);
				// Missing or unreadable files are skipped without a message.
				if (oExistsFile.canRead()) {
	
					FileInputStream oFileInputStream = new FileInputStream(oFilenameString);
					oBufferedInputStream = new BufferedInputStream(oFileInputStream, yaData.length);
	
					try {
						// The entry name is the path exactly as listed, so any directories in it
						// are kept inside the archive.
						ZipEntry oZipEntry = new ZipEntry(oFilenameString);
						oZipOutputStream.putNextEntry(oZipEntry);
	
						int iCount;
						// read returns -1 at end of file; a 600000-byte file is copied in reads of
						// 262144, 262144 and 75712 bytes.
						while ((iCount = oBufferedInputStream.read(yaData, 0, yaData.length)) != -1) {
							oZipOutputStream.write(yaData, 0, iCount);
						} // while
					} catch (Exception oException) {} // try to create ZipEntry

					oBufferedInputStream.close();
				} // if can read
			} // for
	
			// Closing finishes the last entry and writes the zip central directory, which the
			// archive needs to be readable.
			oZipOutputStream.close();
	
			// The text is HTML so the archive path shows in bold.
			JOptionPane.showMessageDialog(
				this, 
				"<html>" + ResourceUtil.getI18NString("Zip.info") + "<b>"+ ZIP_NAME + "</b></html>", 
				"Zip", 
				JOptionPane.PLAIN_MESSAGE);
	    }
	    catch (Exception oException) {
			 JOptionPane.showMessageDialog(
			 		this, 
			 		oException.getMessage(), 
			 		"Error",  
			 		JOptionPane.ERROR_MESSAGE);
	    }
		// Runs after both success and error, so the dialog always closes after OK.
		this.hide();
	}

	/**
	 * A click on the selected list enables only "<<"; a click on a source list enables only ">>"
	 * and clears the other lists, which keeps the add and remove methods working on one list.
	 */
	public void mouseClicked(MouseEvent evt) {
	    if (evt.getSource() == oSelectedElementsList) {
	        oElementsList.clearSelection();
	        oConfigFilesList.clearSelection();
	        oAddElementButton.setEnabled(false);
	        oRemoveElementButton.setEnabled(true);
	    }
	    else if (evt.getSource() == oElementsList) {
	        oAddElementButton.setEnabled(true);
	        oSelectedElementsList.clearSelection();
	        oConfigFilesList.clearSelection();
	        oRemoveElementButton.setEnabled(false);

			//Drag and Drop
			dragSource = DragSource.getDefaultDragSource();
			// A gesture recognizer on the clicked list and a drop target on the selected list are
			// created on each click, both reporting to this dialog.
			dragSource.createDefaultDragGestureRecognizer(oElementsList,DnDConstants.ACTION_MOVE, this);
			dropTarget = new DropTarget(oSelectedElementsList, DnDConstants.ACTION_MOVE, this, true);
	    }
	    else if (evt.getSource() == oConfigFilesList) {
	        oAddElementButton.setEnabled(true);
	        oElementsList.clearSelection();
	        oSelectedElementsList.clearSelection();
	        oRemoveElementButton.setEnabled(false);
	        
	        //Drag and Drop
			dragSource = DragSource.getDefaultDragSource();
			// Same drag setup as for the log list, with the config list as the drag source.
			dragSource.createDefaultDragGestureRecognizer(oConfigFilesList,DnDConstants.ACTION_MOVE, this);
			dropTarget = new DropTarget(oSelectedElementsList, DnDConstants.ACTION_MOVE, this, true);
	    }
	}
	
	public void mouseEntered(MouseEvent evt) {
	}
	public void mouseExited(MouseEvent evt) {
	}
	public void mousePressed(MouseEvent evt) {
	}
	public void mouseReleased(MouseEvent evt) {
	}
    
    // Drag and Drop

    //DragGestureListener
	public void dragGestureRecognized(DragGestureEvent evt) {
	    String oObjectToTransfer = null;
	    if (evt.getComponent() == oElementsList) {
	        // getSelectedValue gives only the first selected name, so a drag moves one file even
	        // when several are selected.
	        oObjectToTransfer = (String)oElementsList.getSelectedValue();
	    }
	    else if (evt.getComponent() == oConfigFilesList) {
	        oObjectToTransfer = (String)oConfigFilesList.getSelectedValue();
	    }
		// If the component is neither source list, the selection carries null.
		StringSelection oTransferable = new StringSelection(oObjectToTransfer);

		try {
			// Any exception from startDrag is ignored.
			dragSource.startDrag 
				(evt,
				DragSource.DefaultMoveDrop, 
				oTransferable,
				this);
		} catch(Exception oException) {}
	}

    // DragSourceListener
	public void dragEnter(DragSourceDragEvent evt) {}
	/**
	 * The source-side callbacks do nothing; the move is done entirely in drop, which updates all
	 * affected models.
	 */
	public void dragOver(DragSourceDragEvent evt) {}
	public void dropActionChanged(DragSourceDragEvent evt){}
	public void dragDropEnd(DragSourceDropEvent evt) {}
	public void dragExit(DragSourceEvent evt) {}

    // DropTargetListener
	public void dragEnter(DropTargetDragEvent evt) {}
	public void dragOver(DropTargetDragEvent evt) {}
	public void dropActionChanged(DropTargetDragEvent evt) {}

	/**
	 * Handles a drop onto the selected list; any failure is only printed to standard error.
	 */
	public void drop(DropTargetDropEvent evt){
		try	{
			Transferable oTransferable = evt.getTransferable();
			// Only string data is taken; anything else is rejected.
			if (!oTransferable.isDataFlavorSupported(DataFlavor.stringFlavor)){
				// Reject the drop if we don't like the data type
				evt.rejectDrop();
				return;
			}
			String oMovedElement = 
				(String) oTransferable.getTransferData(DataFlavor.stringFlavor);

			DropTargetContext oDropTargetContext = evt.getDropTargetContext();

			// The drop target is only registered on the selected list, and this check keeps drops
			// elsewhere from changing the models.
			if(oDropTargetContext.getComponent() == oSelectedElementsList){
			    // move element to selected file list
			    
				if (oConfigFiles.contains(oMovedElement)) {
					oConfigFilesListModel.removeElement(oMovedElement);
				}
				else {
					oElementsListModel.removeElement(oMovedElement);
				}
				// The dropped name is appended at the end, so it becomes the last entry written to
				// the archive.
				oSelectedElementsListModel.addElement(oMovedElement);

			} // if dropped on selected list
		} catch (Exception oException) {
			oException.printStackTrace();
		}
	}
	
	public void dragExit(DropTargetEvent evt) {}

} // class ZipDialog
