/*
 * Edits a path-valued table cell through a file chooser, and the text field holds the editor's
 * value. actionPerformed builds a CnfgFileChooser whose approveSelection checks the choice against
 * the PathParameter: a folder must be a directory, a single filter extension is appended when
 * missing, and a missing file needs confirmation. It adds an extension filter when the parameter
 * has one. setCurrentBrowseLocation then positions the chooser at the current value, resolved
 * through CCLConfigurationFactory, and offers to create a missing directory. The chooser is shown
 * on a Frame or Dialog parent. An approved path is canonicalized, its slashes are normalized, and
 * it is written back to the text field. Editing is stopped whether or not a path was chosen.
 */
package com.norbevia.crconfig.editors;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgButton;
import com.norbevia.crconfig.CnfgFileChooser;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.DialogMessage;
import com.norbevia.crconfig.data.PathParameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A JTable Cell Editor for Path Parameters
 * 
 * Editor displays a JFileChooser dialog to select a path
 * 
 */
public class EditorPathParameter extends EditorDialog
{
	/**
	 * Decides file-versus-folder mode, the filter, and the validation rules used in
	 * actionPerformed.
	 */
	private PathParameter m_param;
        
	public EditorPathParameter(Container parent, JTextField textField, boolean bEditable,
		PathParameter param)
	{
		super(parent, textField, bEditable);
		m_param = param;
	}

	public EditorPathParameter(Container parent, JTextField textField, boolean bEditable,
		CnfgButton button, PathParameter param)
        {
                super(parent, textField, bEditable, button);
                m_param = param;
        }	
        public EditorPathParameter(Container parent, JComboBox textField, boolean bEditable,
                        CnfgButton button, PathParameter param)
        {
                super(parent, textField, bEditable, button);
                m_param = param;
        }
        
	private void setCurrentBrowseLocation(CnfgFileChooser browseDlg, boolean bIsFile)
	{
		// Starts from the text currently in the field, so a path typed by hand also sets the
		// browse location.
		String sDefaultPath = getCellEditorValue().toString();
		
		boolean bFound = false;
		String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(sDefaultPath);
		File  curFile = new File(sResolvedPath);
		File curDir;
		
		// For a file path the chooser opens in its containing directory, e.g.
		// "/opt/app/conf/a.xml" gives "/opt/app/conf".
		if (bIsFile)
			curDir = new File(curFile.getParent());
		else
			curDir = curFile;		
		
		if (!curDir.isDirectory()) {
			String sPath = "";
			try {sPath = curDir.getCanonicalPath(); } catch (Exception e){}
			Object[] args1 = {sPath};
			Object[] msgs = {
				new StringBuffer(CnfgResource.getMessage("Message.errorOnEditPath.pathnotexist.notification", args1)).append("\n").toString(),
				CnfgResource.getMessage("Message.errorOnEditPath.pathnotexist.resolution")
				};
			// Yes/no warning; answer 0, the first option, means create the directory, and any
			// other answer leaves bFound false.
			int ans = DialogMessage.showDialog(msgs, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1);
			if (ans == 0) {
				boolean suc = curDir.mkdirs();
				if (!suc) {
					Object[] args2 = {sResolvedPath};
					String sErrorMessage = CnfgResource.getMessage("Message.saveConfig.failed.unableToMkdir.explanation", args2);
					DialogMessage.showDialog(sErrorMessage, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_OK, 1);
					// When mkdirs fails or the user declines, the chooser falls back to the
					// resolved "." directory below.
					bFound = false;
				}
				else {
					bFound = true;
				}					
			}
		}
		else
			bFound = true;
		
		if (bFound) {
			// A file parameter preselects the file itself, while a folder parameter only sets the
			// directory shown.
			if (bIsFile)
				browseDlg.setSelectedFile(curFile);
			else
				browseDlg.setCurrentDirectory(curDir);
		}
		else {
			curDir = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath("."));			
			browseDlg.setCurrentDirectory(curDir);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
                /* create the anonymous CnfgFileChooser */
		/* this is necessary to shape the approve button click behavior of the browse dialog */
                CnfgFileChooser browseDlg = new CnfgFileChooser()
                        {
                                public void approveSelection()
				{
					File file = getSelectedFile();

					// A folder parameter with a non-directory selection shows a warning and skips
					// super.approveSelection, so the chooser stays open.
					if (m_param.isFolderPath() && !file.isDirectory())
					{
						String sErrorMessage = CnfgResource.getMessage("Message.errorOnEditPath.selectionwrong.resolution");
						DialogMessage.showDialog(sErrorMessage, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_OK, 1);
					}
					else if (m_param.isFilePath())
					{
						String sFilterExt;
						String sExt;
						
                                                // The extension is enforced only when the filter
                                                // list has exactly one entry.
                                                if (m_param.getFileFilterExtList()!=null && m_param.getFileFilterExtList().size() == 1)						
						{
                                                        sExt = CnfgUtils.getFileExtension(file);
                                                        sFilterExt = (String)m_param.getFileFilterExtList().get(0);
							
                                                        // Compared case-insensitively; e.g. with filter
                                                        // "XML", "report" becomes "report.xml" and
                                                        // "report.txt" becomes "report.txt.xml", while
                                                        // "report.Xml" is kept.
                                                        if (sExt == null || sExt.equalsIgnoreCase(sFilterExt) == false)
							{
								file = new File(file.getAbsolutePath() + "." + sFilterExt.toLowerCase());
                                                                setSelectedFile(file);
							}
						}							
						// An existing file or directory is accepted at once; a missing one needs a
						// yes (answer 0) to be accepted.
						if (file.isFile() || file.isDirectory()) {
							super.approveSelection();
						}
						else {
							String sPath = "";
							try {sPath = file.getCanonicalPath(); } catch (Exception e){}
							Object[] args1 = {sPath};
							Object[] msgs = {
								new StringBuffer(CnfgResource.getMessage("Message.errorOnEditPath.filenotexist.notification", args1)).append("\n").toString(),
								CnfgResource.getMessage("Message.errorOnEditPath.selectionnotexist.resolution")
								};
							int ans = DialogMessage.showDialog(msgs, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1);
							if (ans == 0) {
								super.approveSelection();
							}
						}
					}
					else
						super.approveSelection();
				}
			};
                if (m_param.hasFilter())
                {
                        final List<String> lExt = m_param.getFileFilterExtList();
                        FileFilter filter = new javax.swing.filechooser.FileFilter()
                        {
                                public boolean accept(File f)
                                {
                                        if (f != null)
                                        {
                                                // Directories always pass so the user can navigate
                                                // into them.
                                                if (f.isDirectory())
                                                        return true;
                                                String extension = CnfgUtils.getFileExtension(f);
                                                // List.contains compares with equals, so the
                                                // extension must match an entry's case exactly;
                                                // files without an extension are hidden.
                                                if (extension != null && lExt.contains(extension))
                                                        return true;;
                                        }
                                        return false;
                                }
                                public String getDescription()
                                {
                                        return m_param.getFileFilterDesc();
                                }
                        };
                        browseDlg.setFileFilter(filter);
                }

		setCurrentBrowseLocation(browseDlg, m_param.isFilePath());
		
		if (m_param.isFilePath())
		{
			browseDlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
			browseDlg.setDialogTitle(CnfgResource.getMessage("Label.DialogFileBrowser.file.Title"));
		}
		else
		{
			// In folder mode files stay selectable, but approveSelection rejects anything that is
			// not a directory.
			browseDlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			browseDlg.setDialogTitle(CnfgResource.getMessage("Label.DialogFileBrowser.folder.Title"));			
		}

                int returnVal;
                String sApproveButtonText = CnfgResource.getMessage("Label.DialogFileBrowser.approveButton");
                browseDlg.setApproveButtonMnemonic(CnfgResource.getLastAccelerator());
                browseDlg.setApproveButtonText(sApproveButtonText);
                browseDlg.setApproveButtonToolTipText(CnfgResource.getMessage("Label.DialogFileBrowser.approveButtonToolTip"));

                // Any other parent type is treated as a cancel, so the text field is left
                // unchanged.
                if (Frame.class.isInstance(m_parent))
                        returnVal = browseDlg.showDialog((Frame)m_parent, sApproveButtonText);
                else if (Dialog.class.isInstance(m_parent))
                        returnVal = browseDlg.showDialog((Dialog)m_parent, sApproveButtonText);
                else
                        returnVal = JFileChooser.CANCEL_OPTION ;

		if (returnVal == JFileChooser.APPROVE_OPTION) 
                {
			File selectedFile = browseDlg.getSelectedFile();
			try
                        {
				// If canonicalization throws, the exception is swallowed and the field keeps its
				// old text.
				String sPath = selectedFile.getCanonicalPath();
				setPathEditorValue(normalizePath(sPath));
                        }
                        catch (Exception e1) {}
                }
		
		m_parent.requestFocus();
		// Called on cancel too, so the table commits the unchanged text rather than discarding the
		// edit.
		this.stopCellEditing();
	}
	
	/**
	 * Turns backslashes into forward slashes, e.g. "C:\data\x" becomes "C:/data/x"; on Windows a
	 * path starting with two backslashes is returned untouched, and null is returned as null.
	 */
	private String normalizePath(String path)
	{
		String res = path;
		
		if (path != null)
		{
			if (path.startsWith("\\\\") && CnfgUtils.isWindowsPlatform())
			{
				return path;
			}
			
			res = path.replace('\\', '/');
		}
			
		return res;
	}
	
	/**
	 * Returns the text field contents, so the value is a String rather than a File.
	 */
	public Object getCellEditorValue()
	{
		return m_textField.getText();
	}
	
	public void setPathEditorValue(String sValue)
	{
		m_textField.setText(sValue);
	}
	
        public void setButtonSize(int width, int height)
        {
		m_button.setDim(new Dimension(width, height));
        }
}
