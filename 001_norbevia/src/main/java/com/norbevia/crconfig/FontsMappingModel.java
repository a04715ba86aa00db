/*
 * Builds a one-tab mapping model over the font map of the locale document, with the font browser
 * as the cell editor of the value column.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;

import org.dom4j.Element;

/**
 * Model of the font mapping dialog: the font map of the locale document, whose values are
 * picked with the font browser.
 */
public class FontsMappingModel extends MappingBaseModel
{
	/** Name of the font map in the locale document */
	static final String FONTS_MAP = "fonts";

	public FontsMappingModel() throws DataManagerException
	{
		Element root = DataManager.getInstance().getLocaleMapsElement();
		emTableModel fonts = new emTableModel(root, FONTS_MAP, CnfgResource.getMessage("Label.DialogFontsMapping.fonts"));
		// getMapElement adds the fonts map when it is missing, so this tab may start empty.
		fonts.m_browser = EditorFontBrowser.class;
		m_tmPageModels = new emTableModel[] { fonts };
	}
}
