/*
 * Lets the user pick a file or folder for a path parameter through a file chooser and writes the
 * chosen path back into the editor's text field. actionPerformed builds a chooser whose
 * approveSelection checks the choice against the parameter's file or folder mode, adds an
 * extension filter when the parameter has one, and positions the chooser with
 * setCurrentBrowseLocation. It then shows the chooser over a Frame or Dialog parent and ends cell
 * editing. m_textField is read for the start location and overwritten with the result, and m_param
 * drives every mode decision.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.data.PathParameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public
class EditorPathParameter extends EditorDialog
{
	/**
	 * Decides file or folder mode, the filter extensions and the filter description.
	 */
	PathParameter	m_param;

	public EditorPathParameter ( Container parent, JTextField textField, boolean bInTable, PathParameter param)
	{
		super(parent, textField, bInTable);
		m_param = param;
	}

	public EditorPathParameter ( Container parent, JTextField textField, boolean bInTable, CnfgButton button, PathParameter param)
	{
		super(parent, textField, bInTable, button);
		m_param = param;
	}

	/**
	 * Resolves the field text through the configuration factory; for a file the folder checked is
	 * the resolved path's parent. A missing folder can be created on request, and on success the
	 * resolved file is preselected; otherwise the chooser just opens in the resolved ".".
	 */
	private
	void setCurrentBrowseLocation( CnfgFileChooser browseDlg, boolean bIsFile)
	{
		String	sDefaultPath = m_textField.getText();

		boolean bFound = false;

		String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(sDefaultPath);
		File curFile = new File(sResolvedPath);
		File curDir;
		if (bIsFile)
			curDir = new File(curFile.getParent());
		else
			curDir = curFile;

		//make sure the folder exists on the disk
		if (!curDir.isDirectory())
		{
			String sPath = "";
			// The canonical path is only used in the message; on failure the message shows an
			// empty path.
			try{ sPath = curDir.getCanonicalPath(); }
			catch(Exception ee) {}
			Object[] args1 = { sPath };
			Object[] msgs =
			{
				new StringBuffer(CnfgResource.getMessage("Message.errorOnEditPath.pathnotexist.notification", args1)).append("\n").toString(),
				CnfgResource.getMessage("Message.errorOnEditPath.pathnotexist.resolution")
			};
			// A return of 0 is taken as the yes answer, which triggers the creation attempt.
			if (DialogMessage.showDialog(msgs,
												  DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING,
												  DialogMessage.OPTS_YESNO, 1) == 0)
			{//create
				if (!curDir.mkdirs())
				{
					Object[] args2 = { sResolvedPath };
					String sErrorMessage = CnfgResource.getMessage("Message.saveConfig.failed.unableToMkdir.explanation", args2);
					DialogMessage.showDialog(sErrorMessage, DialogMessage.DEFAULT_CAPTION,
															DialogMessage.ICON_WARNING, DialogMessage.OPTS_OK,
															1);
					bFound = false;
				}
				else
					bFound = true;
			}
			else //no
				bFound = false;

		}
		else
			bFound = true;

		// bFound is true when the folder existed or was just created; curFile itself may still not
		// exist.
		if (bFound)
			browseDlg.setSelectedFile(curFile);
		else
		{
			//set the dir to the current absolute path
			curDir = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath("."));
			browseDlg.setCurrentDirectory(curDir);
		}
	}

	public
	void actionPerformed(ActionEvent e)
	{
		final CnfgFileChooser browseDlg = new CnfgFileChooser()
		{
		    // Returning without calling super keeps the chooser open, as happens after the
		    // folder-mode warning or a no answer to the missing-file question.
		    public void approveSelection()
		    {
		    	File file = getSelectedFile();

		    	if (m_param.isFolderPath() && !file.isDirectory())
		    	{
	   				String sErrorMessage = CnfgResource.getMessage("Message.errorOnEditPath.selectionwrong.resolution");
		   				DialogMessage.showDialog(sErrorMessage, DialogMessage.DEFAULT_CAPTION,
		   			                     				   DialogMessage.ICON_WARNING, DialogMessage.OPTS_OK,
		   			                     				   1);

		    	}
		    	else
		    	if (m_param.isFilePath()) {
		    	    // An extension is appended only when exactly one is listed; with "xml",
		    	    // "config" becomes "config.xml" and "config.txt" becomes "config.txt.xml". The
		    	    // check ignores case.
		    	    if(m_param.getFileFilterExtList()!=null && m_param.getFileFilterExtList().size()==1) {
		    		String sExt 	= CnfgUtils.getFileExtension(file);
		    		String sFilterExt = (String)m_param.getFileFilterExtList().get(0);
		 			if (sExt==null || !sExt.equalsIgnoreCase(sFilterExt)) {
		 			    file = new File(file.getAbsolutePath()+"."+sFilterExt.toLowerCase());
		 			    setSelectedFile(file);
		 			}
		    	    }
			       // An existing file or directory is approved at once; anything else asks the
			       // user first.
			       if (file.isFile() || file.isDirectory())
			       {
			           super.approveSelection();
			       }
			       else
			       {//let user do the decision
						String sPath = "";
						try {
  						  sPath = file.getCanonicalPath(); 
						} catch(Exception ee) {}
						Object[] args = { sPath };
			    	   Object[] msgs =
					   {
							new StringBuffer(CnfgResource.getMessage("Message.errorOnEditPath.filenotexist.notification", args)).append("\n").toString(),
							CnfgResource.getMessage("Message.errorOnEditPath.selectionnotexist.resolution")
					   };
					   if (DialogMessage.showDialog(msgs, DialogMessage.DEFAULT_CAPTION,
														  DialogMessage.ICON_WARNING,
														  DialogMessage.OPTS_YESNO,
														  1) == 0)
							super.approveSelection();
			       }
		    	}
		    	else
		    		super.approveSelection();
		    }

		};

		if (m_param.hasFilter()) {
		    final ArrayList lExt = m_param.getFileFilterExtList();
		    // Directories are always accepted so the user can navigate. ArrayList.contains uses
		    // equals, so here the extension case must match a listed entry exactly.
		    FileFilter filter = new FileFilter() {
			//Accept all directories and all files with one of the listed extensions.
			public boolean accept(File f) {
			    if (f != null) {
				if (f.isDirectory()) {
				    return true;
				}
				String extension = CnfgUtils.getFileExtension(f);
				if (extension != null && lExt.contains(extension)) {
					return true;
				}
			    }
			    return false;
			}

			//The description of this filter
			public String getDescription() {
			    return m_param.getFileFilterDesc();
			}
		    };
		    browseDlg.setFileFilter(filter);
		}
		// Called with the file-mode flag, so in file mode the parent of the typed path is checked
		// and created.
		setCurrentBrowseLocation(browseDlg, m_param.isFilePath());
		if (m_param.isFilePath())
		{
			browseDlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
			browseDlg.setDialogTitle(CnfgResource.getMessage("Label.DialogFileBrowser.file.Title"));
		}
		else
		{
			browseDlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			browseDlg.setDialogTitle(CnfgResource.getMessage("Label.DialogFileBrowser.folder.Title"));
		}

		String sApproveButtonText = CnfgResource.getMessage("Label.DialogFileBrowser.approveButton");
		browseDlg.setApproveButtonMnemonic(CnfgResource.getLastAccelerator());
		browseDlg.setApproveButtonText(sApproveButtonText);
		browseDlg.setApproveButtonToolTipText(CnfgResource.getMessage("Label.DialogFileBrowser.approveButtonToolTip"));

		int				returnVal;
		// Only Frame and Dialog parents get a chooser; any other container counts as cancel and
		// leaves the field unchanged.
		if (Frame.class.isInstance(m_parent))
			returnVal = browseDlg.showDialog((Frame)m_parent, sApproveButtonText);
		else if (Dialog.class.isInstance(m_parent))
			returnVal = browseDlg.showDialog((Dialog)m_parent, sApproveButtonText);
		else
			returnVal = JFileChooser.CANCEL_OPTION;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File	selectedFile = browseDlg.getSelectedFile();
			try {
				// For example "C:\data\in" is stored as "C:/data/in"; if getting the canonical
				// path fails, the field keeps its old text.
				String sPath = selectedFile.getCanonicalPath();
				m_textField.setText(sPath.replace('\\','/'));
			}
			catch(Exception ee) {}
		}
		// Editing is stopped on every outcome, including cancel, so the committed value is
		// whatever the field holds.
		m_parent.requestFocus();
		stopCellEditing();
	}

	public
	Object getCellEditorValue()
	{
		// The committed value is the field text, not a File.
		return m_textField.getText();
	}

	 public
	void setPathEditorValue(String sValue)
	{
		m_textField.setText(sValue);
	}

	public void setButtonSize(int width, int height) {
	    m_button.setDim(new Dimension(width, height));
	}
}
