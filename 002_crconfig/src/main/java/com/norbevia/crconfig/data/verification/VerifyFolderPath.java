package com.norbevia.crconfig.data.verification;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.PathParameter;

import java.io.File;
import java.util.ArrayList;

/**
 * The class verifies whether associated common folder parameters (defined by
 * whoever use this) exist.
 */
public class VerifyFolderPath extends VerifyConfigCommons {
	/**
	 * Only PathParameter entries are kept, checked in insertion order; adding the same parameter
	 * twice checks it twice.
	 */
	ArrayList<PathParameter> m_requiredPathParamList = new ArrayList<PathParameter>();

	/**
	 * Add a parameter to be checked for existing.
	 * 
	 * @param pathParam
	 *            only added when it is a PathParameter
	 */
	public void addRequiredPathParam(Parameter pathParam) {
		// Any other Parameter type is dropped silently, with no error or log.
		if (pathParam instanceof PathParameter) {
			m_requiredPathParamList.add((PathParameter) pathParam);
		}
	}

	/**
	 * Verifies whether all associated folders exist.
	 * 
	 * @param errors
	 *            Output data. If any errors are found, this method will return
	 *            false and fill this parameter with proper error messages.
	 * @return true if all exist. False if any non-existing.
	 */
	public boolean verifyIfFolderPathExist(boolean bCreate, ArrayList<String> errors) {
		boolean bResult = true;

		// There is no early exit, so errors collects a message for every failing folder; an empty
		// list returns true.
		for (PathParameter param : m_requiredPathParamList) {
			if (!checkFolderParameter(errors, param, bCreate)) {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * When this is overrided by the sub-class, it would be easy to add in any
	 * common verification for all folder parameters checked by current class.
	 */
	protected boolean checkFolderParameter(ArrayList<String> errors, PathParameter folderParam, boolean bCreate) {
		return verifyFolderParameter(errors, folderParam, bCreate);
	}

	/**
	 * Verifies whether the folder passed in is valid.
	 */
	protected boolean verifyFolderParameter(ArrayList<String> errors, PathParameter folderParam, boolean bCreate) {
		// A null, disabled or hidden parameter counts as passing, not failing.
		if (null != folderParam && !folderParam.getDisabled() && folderParam.getVisibility()) {
			String paramName = folderParam.getName();
			// This literal is the path shown in the error message when the parameter has no value.
			String folderPath = "null";

			Object objfolder = folderParam.getValue();
			if (objfolder != null) {
				folderPath = (String) objfolder;

				int res = isFolderPathExist(folderPath, bCreate);
				if (res >= 0) {
					// A folder created just now still passes, but a create message is added to
					// errors, so errors can be non-empty while the overall result is true.
					if (res == 1) {
						addFolderVerifyErrorMessage(errors, paramName, folderParam, folderPath,
								"Message.errorOnVerifyFolderPath.create.resolution");
					}

					return true;
				}
			}
			// Reached when the value is null, or when the folder is missing and was not created.
			addFolderVerifyErrorMessage(errors, paramName, folderParam, folderPath,
					"Message.errorOnVerifyFolderPath.notexist.resolution");
		} else {
			CnfgLog.info("The folder '" + (folderParam == null ? "null" : folderParam.getName()) + "' is invalid or disabled, just ignore it.");
			return true;
		}

		return false;
	}

	/**
	 * Returns -1 if not exist. returns 1 if it does not exist but it has been
	 * created, returns 0 if it exists.
	 */
	protected int isFolderPathExist(String sFolderPath, boolean bCreate) {
		// The path is resolved first, so the check and any creation use the effective path rather
		// than the raw value.
		String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(sFolderPath);
		File curFile = new File(sResolvedPath);
		// A path that exists as a regular file is treated as a missing folder; creating it then
		// fails and -1 is returned.
		if (!curFile.isDirectory()) {
			if (bCreate) {
				if (createFolder(curFile, sResolvedPath)) {
					return 1;
				} else {
					return -1;
				}
			} else {
				CnfgLog.error("The folder with resolved path '" + sResolvedPath + "' doesn't exist.");
				return -1;
			}
		}

		return 0;
	}

	protected boolean createFolder(File curFile, String sResolvedPath) {
		try {
			// mkdirs also creates missing parents, and it returns false when nothing was created.
			if (curFile.mkdirs()) {
				CnfgLog.info("The folder with resolved path '" + sResolvedPath + "' is created.");
				return true;
			} else {
				CnfgLog.error("Unable to create folder with resolved path '" + sResolvedPath + "'.");
			}
		} catch (Exception e) {
			CnfgLog.error("Exception when try to create folder with resolved path '" + sResolvedPath + "' - " + e.getMessage());
		}
		return false;
	}

	/**
	 * Adds Folder Verification Error Message to errors.
	 * 
	 * @param errors
	 * @param paramName
	 * @param param
	 * @param sPath
	 * @param resId
	 */
	protected void addFolderVerifyErrorMessage(ArrayList<String> errors, String paramName, Parameter param, String sPath, String resId) {
		// The argument order must match the message format: path, parameter name, then parent
		// label or "null".
		Object[] args = { sPath, paramName, param != null && param.getParent() != null ? param.getParent().getLabel() : "null" };
		addErrorMessage(errors, args, resId);
	}
}
