/*
 * Base for actions that a menu item, a popup item and a toolbar button can share, so enabling or
 * disabling the action reaches all of them at once.
 */
package com.norbevia.crconfig;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action shared by the menus, the popups and the toolbar. The name is the action's id (menu
 * items and toolbar buttons get their own text); the icon is kept for the toolbar only, so menu
 * items show none. userObject1 and userObject2 carry what the action works on.
 */
public abstract class CnfgSwingAction extends AbstractAction
{
    public Icon toolbarIcon;
    public Object userObject1;
    public Object userObject2;

    public CnfgSwingAction(String name)
    {
        super(name);
    }

    public CnfgSwingAction(String name, Icon icon)
    {
        super(name);
        // Kept in a public field rather than in the action's icon property, so items bound with
        // setAction do not pick it up.
        toolbarIcon = icon;
    }
}
