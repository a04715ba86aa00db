/*
 * Shows a wizard page that runs an action and tracks its tasks. initialize builds one label per
 * task, and begin hides the wizard window, locks navigation and shows the parent dialog.
 * updateTaskStatus then swaps each label's icon and font as status reports arrive, and end picks
 * the page icon and buttons from the action's final status. getFeedback hands the current task,
 * the labels and the details area to a shared feedback object. Cancel, Next, Back, Finish and the
 * window close button all end in exit, which records the choice on the wizard frame or dialog and
 * usually closes the parent dialog.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.ICnfgAction;
import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class CnfgWizardTaskPanel extends CnfgWizardPanel implements ICnfgActionClient
{
    /**
     * begin and exit check the frame first and use the dialog only when the frame is null.
     */
    CnfgWizardDialog       m_wizardDialog;
    CnfgWizardFrame        m_wizardFrame;

    private CnfgActionEngine  m_engine;
    private CnfgTaskFeedback  m_feedback;
    /**
     * Set by initialize; end reads its status, so initialize must have had a non-null action
     * before end runs.
     */
    private ICnfgAction       m_currentAction;
    /**
     * Label of the task now running or cancelled; cleared when that label moves to another state,
     * and passed on by getFeedback.
     */
    private CnfgTaskLabel     m_currentTask;
    private List<CnfgTaskLabel>        m_taskList = new ArrayList<>();

    
    private JLabel            m_icon;
    private JPanel            m_detailsPanel;
    private I18NTextArea      m_detailsView;
    private JPanel            m_taskPanel;

    private Font              m_normalFont;
    private Font              m_boldFont;

    private JLabel            m_message;

    private boolean           m_cancellable;
    /**
     * Set by cancel, reset by begin and by end, where it makes end just close the parent dialog.
     */
    private boolean           m_bIsCancelled;


    /**
     * When set, end offers Finish instead of Next and disables Cancel.
     */
    private boolean            m_bIsLastPage;

    public CnfgWizardTaskPanel ( CnfgWizardFrame parent, CnfgWizard cw )
    {
    	// The superclass must run first because initUI uses its content panel, buttons and parent
    	// dialog.
    	super( parent, cw );

        m_normalFont = CRConfigFrame.getAdminFont();
        m_boldFont = CRConfigFrame.getAdminBoldFont();
        initUI();
        
        // The built panel becomes the frame's whole content.
        parent.setContentPane( this );

    }

    public CnfgWizardTaskPanel ( CnfgWizardDialog parent, CnfgWizard cw)
    {
    	super( parent, cw );
        m_normalFont = CRConfigFrame.getAdminFont();
        m_boldFont = CRConfigFrame.getAdminBoldFont();
        initUI();

        parent.setContentPane( this );
    }

    public void setEngine(CnfgActionEngine engine)
    {
        m_engine=engine;
    }

    public void setWizardContainer ( CnfgWizardFrame wizFrame, CnfgWizardDialog  wizDialog )
    {
        m_wizardFrame = wizFrame;
        m_wizardDialog = wizDialog;
    }

    public void setLast(boolean bIsLast)
    {
        m_bIsLastPage = bIsLast;
    }

    private void initUI()
    {
        // Drops whatever the superclass placed in the content area so this page's grid starts
        // empty.
        m_contentPanel.removeAll();
        m_contentPanel.setLayout(new GridBagLayout());

        m_icon=new CnfgWizardTaskIcon(this);
        m_icon.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Grid plan: the icon in column 0 spans the message row and the task row beside it; the
        // details area below spans both columns and takes all spare height.
        m_contentPanel.add(m_icon, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                          new Insets(10,10,10,10), 0, 0));

        JLabel messageLabel = new JLabel(CnfgResource.getMessage("Label.DialogSave.message"));
        m_message = messageLabel;
        messageLabel.setBorder(new EmptyBorder(10, 0, 10, 10));
        m_contentPanel.add(messageLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                           new Insets(10, 0, 0, 10), 0, 0));

        m_taskPanel=new JPanel(new GridBagLayout());
        m_contentPanel.add(m_taskPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                           new Insets(0, 10, 10, 10), 0, 0));


        m_detailsPanel = new JPanel( new BorderLayout() );
        m_detailsPanel.setVisible(true);

        m_detailsView = new I18NTextArea( 8, 0, CnfgResource.getLocale() );
        m_detailsView.setLineWrap( true );
        m_detailsView.setWrapStyleWord(true);
        m_detailsView.setEditable( false );

        JScrollPane detailsScrollPane = new JScrollPane( m_detailsView );
        m_detailsPanel.add( detailsScrollPane, BorderLayout.CENTER);
        m_contentPanel.add(m_detailsPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
                                                          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                          new Insets(50,10,10,10), 0, 0));
        
        // Closing the window does nothing by itself; the listener added next routes it to finish
        // or actionCancel.
        m_parentDialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        m_parentDialog.addWindowListener(new CnfgWizardTaskWindowListener(this));
    }
 
    public void begin()
    {
        // Navigation is locked while the action runs; only Cancel may stay live, and only for a
        // cancellable action.
        m_buttonNext.setEnabled(false);
        m_buttonFinish.setEnabled(false);
        m_buttonBack.setEnabled(false);
        m_buttonCancel.setEnabled(true);

        if (!m_cancellable)
            m_buttonCancel.setEnabled(false);
         // progress icon
        m_icon.setIcon((Icon)CnfgTaskLabel.getIconMap().get("progress.gif"));
        // Hides the wizard window behind this progress page; if both are set only the frame is
        // hidden.
        if (m_wizardFrame != null)
        {
            m_wizardFrame.setVisible(false);
        }
        else if (m_wizardDialog != null)
        {
            m_wizardDialog.setVisible(false);
        }

        // Cleared before showing so a cancel from an earlier run cannot cut this run short in end.
        m_bIsCancelled = false;
        m_parentDialog.show();
    }


    public void end()
    {
        // A cancelled run skips all button updates and closes the page.
        if(m_bIsCancelled)
        {
            m_bIsCancelled = false;
            m_parentDialog.dispose();
            return;
        }
        
        // Example: status 3 on a page that is not last gives Back and Cancel on, Next and Finish
        // off; any other status gives Next and Cancel on, Back and Finish off.
        int actionStatus = m_currentAction.getStatus();
        // status 3: the action failed
        if (3 == actionStatus)
        {
            m_icon.setIcon((Icon)CnfgTaskLabel.getIconMap().get("dialog.failed"));
            m_buttonNext.setEnabled(false);
            m_buttonBack.setEnabled(true);
        }
        else
        {
            // information icon
            m_icon.setIcon((Icon)CnfgTaskLabel.getIconMap().get("dialog.information"));
            m_buttonBack.setEnabled(false);
            m_buttonNext.setEnabled(true);
        }
        m_buttonCancel.setEnabled(true);
        // On the last page Finish is the only way on, whatever the status.
        if(m_bIsLastPage)
        {
            m_buttonFinish.setEnabled(true);
            m_buttonNext.setEnabled(false);
            m_buttonCancel.setEnabled(false);
        }
        else
            m_buttonFinish.setEnabled(false);

        // A failed action that cannot be cancelled may not move on
        if(!m_cancellable)
        {
            if (3 == actionStatus)
            {
                m_buttonNext.setEnabled(false);
            }
        }

        // Lays out again for the new icon and button states and takes focus for the page.
        updateUI();
        grabFocus();
    }

    public void cancel()
    {
      m_bIsCancelled = true;     
    }

    /**
     * Linear search matching each label's task by equals; a null task or no match yields null.
     */
    private CnfgTaskLabel findTaskLabel(ICnfgTask task)
    {
        if(null!=task)
        {
            for(int i=0;i<m_taskList.size();i++)
            {
                CnfgTaskLabel tl=(CnfgTaskLabel)m_taskList.get(i);
                if(task.equals(tl.m_task))
                    return tl;
            }
        }

        return null;
    }

    /**
     * Unknown tasks are ignored. Status 1 or 4 makes the label current and bold; every other value
     * uses the normal font and clears the current label only if it was this one, so a different
     * running task stays current.
     */
    public void updateTaskStatus(ICnfgTask task, int status)
    {
        CnfgTaskLabel tl=findTaskLabel(task);
        if(null!=tl)
        {
            // failed
            if (3 == status)
            {
                tl.setIcon((Icon)CnfgTaskLabel.getIconMap().get("symbol_error.gif"));
                tl.setFont(m_normalFont);
                if(m_currentTask==tl)
                    m_currentTask=null;
            }
            // succeeded
            else if (2 == status)
            {
                tl.setIcon((Icon)CnfgTaskLabel.getIconMap().get("symbol_success.gif"));
                tl.setFont(m_normalFont);
                if(m_currentTask==tl)
                    m_currentTask=null;
            }
            // running
            else if (1 == status)
            {
                tl.setIcon((Icon)CnfgTaskLabel.getIconMap().get("current.gif"));
                tl.setFont(m_boldFont);
                m_currentTask=tl;
            }
            // cancelled
            else if (4 == status)
            {
                tl.setIcon((Icon)CnfgTaskLabel.getIconMap().get("cancelled.gif"));
                tl.setFont(m_boldFont);
                m_currentTask=tl;
            }
            else
            {
                // Any status outside 1 to 4, such as 0, shows none.gif.
                tl.setIcon((Icon)CnfgTaskLabel.getIconMap().get("none.gif"));
                tl.setFont(m_normalFont);
                if(m_currentTask==tl)
                    m_currentTask=null;
            }
        }
    }

    /**
     * Rereads the admin fonts and applies them to the page text and buttons; task labels keep
     * their font until their next status update.
     */
    void updateFonts()
    {
        m_normalFont = CRConfigFrame.getAdminFont();
        m_boldFont = CRConfigFrame.getAdminBoldFont();

        this.setFont(m_normalFont);
        m_message.setFont(m_normalFont);
        m_detailsView.setFont(m_normalFont);
        m_buttonCancel.setFont(m_normalFont);
        m_buttonBack.setFont(m_normalFont);
        m_buttonNext.setFont(m_normalFont);
        m_buttonFinish.setFont(m_normalFont);
    }

    /**
     * Always returns true. Old labels and details text are cleared even when action is null, in
     * which case the earlier action stays current.
     */
    public boolean initialize(ICnfgAction action,ICnfgTask[] tasks)
    {
        m_taskList.clear();
        m_taskPanel.removeAll();
        
        m_detailsView.setText(null);
        if(null!=action)
        {
            m_currentAction=action;

            if(null!=tasks)
            {
                for(int i=0;i<tasks.length;i++)
                {
                    CnfgTaskLabel tl=new CnfgTaskLabel(tasks[i]);
                    m_taskList.add(tl);
                    // One label per grid row in task order, with a 5-pixel gap above each.
                    m_taskPanel.add(tl, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0,
                                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                          new Insets(5,0,0,0), 0, 0));
                }
                validate();
            }

            return true;
        }
        return true;
    }

    /**
     * The feedback object is made once and reused; each call reloads it with the current task, the
     * labels and the details area, so callers see the state at the moment of the call. The cast
     * holds because m_taskList is created as an ArrayList.
     */
    public ICnfgFeedback getFeedback()
    {
        if(null==m_feedback)
            m_feedback=new CnfgTaskFeedback();

        m_feedback.setValues(m_currentTask,(ArrayList)m_taskList,m_detailsView,null);
        return m_feedback;
    }

    public void setCancellable(boolean cancellable)
    {
        m_cancellable=cancellable;
    }

    /**
     * Three paths, each asking first and acting only when the dialog returns 0: a non-cancellable
     * action can be left only once its status is above 1; a cancellable running action is stopped
     * through the engine while the page stays open; otherwise, with no action or one not running,
     * the page closes as a cancel.
     */
    public void actionCancel()
    {
        //if it not cancellable, and the task is running, just return.
        Object objMsgs[] = {new StringBuffer(CnfgResource.getMessage("Message.wizard.exit.notification"))
                .append("\n").toString(), CnfgResource.getMessage("Message.wizard.exit.resolution") };

        if (!m_cancellable && (m_currentAction != null))
        {
            // While the status is 1 or below the request is ignored without a prompt.
            if (m_currentAction.getStatus() > 1)
            {
                if (DialogMessage.showDialog(
                    objMsgs,
                    getWizard().getWizardLabel(),
                    DialogMessage.ICON_WARNING,
                    DialogMessage.OPTS_YESNO,
                    1) == 0)
                {
                    exit("cancel");                
                }
            }
            return;
        }
        else if (m_currentAction != null)
        {
            if (m_currentAction.getStatus() == CnfgActionEngine.TASK_STATUS_CURRENT)
            {
                // A cancel already under way is not asked about again.
                if (m_bIsCancelled)
                    return;

                // warning message
                if (DialogMessage.showDialog(
                        objMsgs,
                        getWizard().getWizardLabel(),
                        DialogMessage.ICON_WARNING,
                        DialogMessage.OPTS_YESNO,
                        1) == 0)
                {
                    // Records cancel on the wizard container without closing the page; setEngine
                    // must have been called before this point.
                    exit("cancelTask");
                    m_buttonCancel.setEnabled(false);
                    m_engine.cancel();
                }
                
                return;
            }
        }

        if (DialogMessage.showDialog(
            objMsgs,
            getWizard().getWizardLabel(),
            DialogMessage.ICON_WARNING,
            DialogMessage.OPTS_YESNO,
            1) == 0)
        {
            exit("cancel");
        }
    }
    
    /**
     * cancelTask is reported to the container as cancel but leaves the parent dialog open, and
     * every other action closes it. The frame wins over the dialog; with neither set only the
     * close happens.
     */
    private void exit(String action)
    {
        if ( m_wizardFrame != null )
        {
            m_wizardFrame.setSubDialogAction(action.equals("cancelTask") ? "cancel": action);            
        }
        else if ( m_wizardDialog != null )
        {
            m_wizardDialog.setSubDialogAction(action.equals("cancelTask") ? "cancel": action);
        }
        
        if (!action.equalsIgnoreCase("cancelTask")) {
            m_parentDialog.dispose();
        }
    }
    
    public void actionNext()
    {
        exit("next");
    }

    public void actionBack()
    {
        exit("back");
    }    

    /**
     * Also reached from the window close button when the panel reports the finish page.
     */
    public void finish()
    {
        exit("finish");
    } 
}
