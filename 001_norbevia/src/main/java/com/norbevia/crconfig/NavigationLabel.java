/*
 * Keeps a Swing label in step with the folder selection. DataManager's selection events set the
 * remembered folder, and rename events rebuild the label text from that folder by walking parent
 * links up to the root.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgNodeRenamedEvent;
import com.norbevia.crconfig.data.CnfgNodeRenamedListener;
import com.norbevia.crconfig.data.CnfgSelectionEvent;
import com.norbevia.crconfig.data.CnfgSelectionListener;
import com.norbevia.crconfig.data.Folder;

import javax.swing.JLabel;

/**
 * Header label over the parameter table: shows the path of labels from the root to the
 * selected folder ("Local Configuration > Environment"), and follows renames.
 */
public class NavigationLabel extends JLabel implements CnfgSelectionListener, CnfgNodeRenamedListener
{
    private static final String SEPARATOR = " > ";

    /**
     * The last Folder selected. It is null until a selection arrives, so a rename before that
     * changes nothing.
     */
    private Folder m_folder;

    public NavigationLabel(String text, int horizontalAlignment)
    {
        super(text, horizontalAlignment);
    }

    public void selectionChanged(CnfgSelectionEvent e)
    {
        // A selection whose source isn't a Folder, a null one included, leaves both the remembered
        // folder and the text as they were.
        if (e.getSource() instanceof Folder)
        {
            m_folder = (Folder)e.getSource();
            setText(buildPath(m_folder));
        }
    }

    /**
     * A renamed folder may be the selected one or one of its parents: the path is built again.
     */
    public void nodeRenamed(CnfgNodeRenamedEvent e)
    {
        if (m_folder != null)
            setText(buildPath(m_folder));
    }

    static String buildPath(Folder folder)
    {
        StringBuffer sb = new StringBuffer();
        // Walks up from the folder and puts each label in front, so the root comes first:
        // Environment under the root Local Configuration gives "Environment", then " >
        // Environment", then "Local Configuration > Environment". A null folder gives an empty
        // string.
        for (Folder f = folder; f != null; f = f.getParent())
        {
            if (sb.length() > 0)
                sb.insert(0, SEPARATOR);
            sb.insert(0, f.getLabel());
        }
        return sb.toString();
    }
}
