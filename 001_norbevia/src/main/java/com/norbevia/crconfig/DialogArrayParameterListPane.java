/*
 * Scroll pane for a DialogArrayParameter list view; it always reports a fixed preferred size of
 * 225 by 200 pixels, whatever its content.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class DialogArrayParameterListPane extends JScrollPane
{
	private final DialogArrayParameter dialog;

	DialogArrayParameterListPane(DialogArrayParameter dialog, Component view)
	{
		super(view);
		this.dialog = dialog;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(225, 200);
	}
}
