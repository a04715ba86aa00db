/*
 * Builds menus and menu items whose mnemonics come from CnfgResource.getLastAccelerator. Each menu
 * or item must therefore be created right after its own text is read from the resources, before
 * any other text is read. Every item is bound to a CnfgSwingAction, whose enabled flag is set on
 * the shared action; the item then gets its own text, mnemonic and accelerator. Popup items never
 * get a mnemonic.
 */
package com.norbevia.crconfig;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Menu whose mnemonic is the accelerator of the text just read from the bundle
 * (CnfgResource.getLastAccelerator). Items are bound to a CnfgSwingAction; the enabled flag
 * given when an item is added is set on the action, so the menus, popups and toolbar sharing it
 * follow each other.
 */
public class CnfgMenu extends JMenu
{
    public CnfgMenu(String text, Icon icon)
    {
        this(text, icon, false);
    }

    /**
     * @param bInPopup true for a submenu of a popup menu, whose items then also open in a
     *                 heavyweight window like the popups of the frame
     */
    public CnfgMenu(String text, Icon icon, boolean bInPopup)
    {
        super(text);
        char mnemonic = CnfgResource.getLastAccelerator();
        // A zero character means the last text had no accelerator, so no mnemonic is set.
        if (mnemonic != 0)
            setMnemonic(mnemonic);
        if (icon != null)
            setIcon(icon);
        if (bInPopup)
            getPopupMenu().setLightWeightPopupEnabled(false);
    }

    public JMenuItem addMenuItem(String text, KeyStroke accelerator, boolean enabled, CnfgSwingAction action)
    {
        return addMenuItem(text, CnfgResource.getLastAccelerator(), accelerator, enabled, action);
    }

    public JMenuItem addMenuItem(String text, char mnemonic, KeyStroke accelerator, boolean enabled, CnfgSwingAction action)
    {
        JMenuItem item = createItem(new JMenuItem(), text, mnemonic, accelerator, enabled, action);
        add(item);
        return item;
    }

    public JCheckBoxMenuItem addCheckBoxMenuItem(String text, KeyStroke accelerator, boolean enabled, CnfgSwingAction action)
    {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)createItem(new JCheckBoxMenuItem(), text,
            CnfgResource.getLastAccelerator(), accelerator, enabled, action);
        add(item);
        return item;
    }

    /**
     * Adds an item to a popup menu; the text carries no mnemonic.
     */
    public static JMenuItem addMenuItem(JPopupMenu popup, KeyStroke accelerator, String text, boolean enabled, CnfgSwingAction action)
    {
        JMenuItem item = createItem(new JMenuItem(), text, (char)0, accelerator, enabled, action);
        popup.add(item);
        return item;
    }

    private static JMenuItem createItem(JMenuItem item, String text, char mnemonic, KeyStroke accelerator, boolean enabled, CnfgSwingAction action)
    {
        // Enabled is set on the action before binding, because setAction copies the action's
        // enabled state onto the item; this also changes every other item and button bound to the
        // same action.
        action.setEnabled(enabled);
        item.setAction(action);
        // Text and icon are set after setAction, which copies the action's name and icon onto the
        // item. Setting them afterward replaces the action id with the visible text and leaves the
        // menu item without an icon.
        item.setText(text);
        item.setIcon(null);
        if (mnemonic != 0)
            item.setMnemonic(mnemonic);
        if (accelerator != null)
            item.setAccelerator(accelerator);
        return item;
    }
}
