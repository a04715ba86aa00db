/*
 * When the user asks to close a DialogArrayParameter window, forwards the request to that dialog's
 * terminate method.
 */
package com.norbevia.crconfig;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogArrayParameterWindowListener extends WindowAdapter
{
	private final DialogArrayParameter dialog;

	DialogArrayParameterWindowListener(DialogArrayParameter dialog)
	{
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e)
	{
		dialog.terminate();
	}
}
