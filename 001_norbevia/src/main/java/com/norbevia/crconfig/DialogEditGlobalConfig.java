/*
 * Opens the global configuration editor as a modal dialog over the main frame and builds its tabs
 * from the model once the base dialog exists.
 */
package com.norbevia.crconfig;

/**
 * Modal dialog editing the global configuration (Actions > Edit Global Configuration).
 */
public class DialogEditGlobalConfig extends DialogMappingBase
{
	public DialogEditGlobalConfig(CRConfigFrame owner, GlobalConfigModel dataModel)
	{
		super(owner, CnfgResource.getMessage("Title.DialogGlobalConfig"), true, dataModel);
		setupDialogUI(owner);
	}
}
