/*
 * Whenever the listened component gains focus, passes it straight on to the owning dialog's Cancel
 * button.
 */
package com.norbevia.crconfig;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DialogArrayParameterFocusListener extends FocusAdapter
{
	private final DialogArrayParameter dialog;

	DialogArrayParameterFocusListener(DialogArrayParameter dialog)
	{
		this.dialog = dialog;
	}
	
	public void focusGained(FocusEvent e)
	{
		dialog.m_buttonCancel.requestFocus();
	}
}
