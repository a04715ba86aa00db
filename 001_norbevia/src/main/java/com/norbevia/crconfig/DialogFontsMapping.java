/*
 * Shows the font map model in a modal mapping dialog owned by a frame or by another dialog; both
 * constructors build the base dialog and then its content the same way.
 */
package com.norbevia.crconfig;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Modal dialog editing the font map, opened from the cell editor of a font map parameter.
 */
public class DialogFontsMapping extends DialogMappingBase
{
	public DialogFontsMapping(Frame owner, String title, FontsMappingModel dataModel)
	{
		super(owner, title, true, dataModel);
		setupDialogUI(owner);
	}

	public DialogFontsMapping(Dialog owner, String title, FontsMappingModel dataModel)
	{
		super(owner, title, true, dataModel);
		setupDialogUI(owner);
	}
}
