/*
 * Builds the global configuration model: one mapping tab per map of the locale document except the
 * font map, then one parameter tab per global folder, each in document order.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Folder;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * Model of the global configuration dialog: a mapping tab per map of the locale document
 * (except the font map, which has its own dialog), then a parameter tab per global folder.
 */
public class GlobalConfigModel extends MappingBaseModel
{
	public GlobalConfigModel() throws DataManagerException
	{
		Element root = DataManager.getInstance().getLocaleMapsElement();

		ArrayList pages = new ArrayList();
		for (Iterator it = root.elementIterator(MAP_ELEMENT); it.hasNext();)
		{
			// A map without a name gets an empty name. When the label lookup returns null, the
			// caption falls back to the name, so "currency" with no label shows "currency".
			String sName = ((Element)it.next()).attributeValue("name", "");
			if (sName.equals(FontsMappingModel.FONTS_MAP))
				continue;
			String sCaption = CnfgResource.getMessage("Label.DialogGlobalConfig." + sName);
			pages.add(new emTableModel(root, sName, sCaption != null ? sCaption : sName));
		}
		m_tmPageModels = (emTableModel[])pages.toArray(new emTableModel[pages.size()]);

		ArrayList paramPages = new ArrayList();
		for (Iterator it = DataManager.getInstance().getGlobalConfigFolders().iterator(); it.hasNext();)
			paramPages.add(new emParamTableModel((Folder)it.next()));
		m_tmParamPageModels = (CnfgTableModel[])paramPages.toArray(new CnfgTableModel[paramPages.size()]);
	}
}
