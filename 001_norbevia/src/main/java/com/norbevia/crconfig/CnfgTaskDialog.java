package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.ICnfgAction;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * CnfgTaskDialog renders a progress panel when performing a server operation.
 * The dialog shows a message label and, beneath it, the list of tasks that the
 * action consists of. Each task is marked with an icon indicating its status
 * (not run, running, succeeded, cancelled, failed as warning or as error).
 *
 * The dialog can also display detailed information in a details panel. The
 * Details button beside the close button toggles that panel.
 *
 * By default the dialog is not cancellable, in which case the Cancel button is
 * disabled while the action runs. The dialog can be made cancellable by using
 * the setCancellable method; clicking Cancel then asks the engine to cancel
 * the running action.
 */
public class CnfgTaskDialog extends JDialog implements CnfgActionClient {
   
   /**
    * Index 0 holds the caption and accelerator for showing the details, and index 1 those for
    * hiding them.
    */
   private static String[] m_detailsCaption = new String[2];
   private static char[] m_detailsAccel = new char[2];
   private static final int PREFERRED_WIDTH = 290;
   private static final int PREFERRED_HEIGHT = 144;

   static
   {
      m_detailsCaption[0] =  CnfgResource.getMessage( "Label.ButtonDetails" );
      // getLastAccelerator returns the accelerator of the most recent getMessage call, so each
      // call must directly follow the message it belongs to.
      m_detailsAccel[0] = CnfgResource.getLastAccelerator();

      m_detailsCaption[1] = CnfgResource.getMessage( "Label.ButtonDetailsHide" );
      m_detailsAccel[1] = CnfgResource.getLastAccelerator(); 
   }


   /**
    * Engine that runs the actions
    */
   private CnfgActionEngine m_engine;

   /**
    * The current action
    */
   private ICnfgAction m_currentAction;
   private CnfgTaskLabel m_currentTask;
   private List m_taskList = new ArrayList();
   /** 
    * Icon for the dialog 
    */
   private JLabel m_icon;
   private JPanel m_detailsPanel;

   /**
    * Text area which shows detailed information. It is hidden until the
    * Details button is used or a cancel request opens it.
    */
   private I18NTextArea m_detailsView;

   /**
    * Panel containing a label for each task
    */
   private JPanel m_taskPanel;

   /**
    * Scroll pane that contains the task panel
    */
   private JScrollPane m_scrollTaskPane;

   /**
    * Button used to close the dialog or exit the application
    */
   private CnfgButton  m_closeButton;
   
   private CnfgButton  m_detailsButton;

   /**
    * Thread tailing the Tomcat logs during start and restart.
    */
   private CnfgCheckLogsFromTomcat m_viewTomcat;

   private JLabel m_messageLabel;

   private Font m_normalFont = CRConfigFrame.getAdminFont();
   private Font m_boldFont = CRConfigFrame.getAdminBoldFont();

   private boolean m_cancellable;
   private boolean m_bIsCancelled; // default is false
   private boolean m_isLastTaskRunning; // default is false
   private CnfgTaskFeedback m_feedback;
   private JPanel upperPanel;
   
   // log view thread fed through the UDP feedback port
   private CnfgCheckLogsThread m_viewThread;
   /**
    * This is the initial value of m_port and its fallback after a failed save.
    */
   private int DEFAULT_FEEDBACK_PORT = 9363;
   private DatagramSocket m_ds;
   private boolean m_bFoundFeedBackPort = false;
   protected int m_port = DEFAULT_FEEDBACK_PORT;
   
   private int m_numFailedTasks = 0;

   
   /**
    * Constructs a task dialog
    */
   public CnfgTaskDialog( Frame parent )
   {
      // The true argument makes the dialog modal.
      super( parent, CnfgResource.getMessage( "Application.title" ), true );

   }

   /**
    * Sets the engine that runs the actions
    */
   public void setEngine(CnfgActionEngine engine) {
      m_engine = engine;
   }

   /**
    * JDialog's constructor calls this before this class's field initializers run. A field assigned
    * here must therefore have no initializer of its own, or that initializer would overwrite the
    * component built here. For the same reason this method must not read m_taskList, the fonts or
    * the port fields, which are still unset.
    */
   protected void dialogInit() {
      super.dialogInit();

      setResizable( true );
      getContentPane().setLayout( new BorderLayout() );

      upperPanel = new JPanel();
      upperPanel.setLayout( new GridBagLayout() );
      upperPanel.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );

      m_icon = new JLabel() {  // Dialog icon keeps a fixed size.
         public Dimension getPreferredSize()
         {
	         return new Dimension( 68, 68 );
         }
      };
      m_icon.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
      upperPanel.add( m_icon, new GridBagConstraints( 0, 0, 1, 2, 0.0, 0.0, 
         GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

      m_messageLabel = new JLabel( CnfgResource.getMessage("Label.DialogSave.message") );
      m_messageLabel.setBorder( new EmptyBorder( 10, 0, 10, 10 ) );
      upperPanel.add( m_messageLabel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, 
         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 10, 0, 0, 10 ), 0, 0) );

      m_taskPanel = new JPanel( new GridBagLayout() );
      m_taskPanel.setBorder( new EmptyBorder( 0, 0, 0, 0) ); 
      m_scrollTaskPane = new JScrollPane( m_taskPanel );
      m_scrollTaskPane.setBorder( new EmptyBorder(0, 0, 0, 0) ); 
      m_scrollTaskPane.setViewportBorder( new EmptyBorder(0, 0, 0, 0) ); 
      m_scrollTaskPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
      m_scrollTaskPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
      m_scrollTaskPane.setPreferredSize( new Dimension( PREFERRED_WIDTH, PREFERRED_HEIGHT ) );
      upperPanel.add( m_scrollTaskPane, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, 
         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 10, 10, 10 ), 0, 0) );


      m_closeButton = new CnfgButton(CnfgResource.getMessage( "Label.ButtonCancel.NoAccelerator" ));
      m_closeButton.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent e )
         {
            Terminate();
         }
      } );

      // Toggles the details panel
      // Button initially shows "Details..."
      m_detailsButton = new CnfgButton( m_detailsCaption[0], m_detailsAccel[0] );
      m_detailsButton.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent e )
         {

            if ( m_detailsPanel.isVisible() )
            {
               m_detailsPanel.setVisible( false );
               m_detailsButton.setText( m_detailsCaption[0] );
               m_detailsButton.setMnemonic( m_detailsAccel[0] );
               packIt();
               nudgeDialog( -1 );
            }
            else
            {
               m_detailsPanel.setVisible( true );
               m_detailsButton.setText( m_detailsCaption[1] );
               m_detailsButton.setMnemonic( m_detailsAccel[1] );
               packIt();
               nudgeDialog( 1 );
            }
         }
      } );

      JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 0 ) );
      buttonPanel.add( m_closeButton );
      buttonPanel.add( m_detailsButton );
      buttonPanel.setBorder( new EmptyBorder(0, 0, 0, 0) );
      upperPanel.add( buttonPanel, new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.0, 
         GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 10, 5 ), 0, 0) );

      m_detailsPanel = new JPanel( new BorderLayout() );
      m_detailsPanel.setVisible( false );
      m_detailsView = new I18NTextArea( 8, 0, CnfgResource.getLocale() );
      m_detailsView.setLineWrap( true );
      m_detailsView.setWrapStyleWord( true );
      m_detailsView.setEditable( false );
      JScrollPane detailsScrollPane = new JScrollPane( m_detailsView );
      m_detailsPanel.add( detailsScrollPane, BorderLayout.CENTER );
      m_detailsPanel.setBorder( new EmptyBorder( 0, 10, 10, 10 ) );

      getContentPane().add( upperPanel, BorderLayout.NORTH );
      getContentPane().add( m_detailsPanel, BorderLayout.CENTER );

      ((JComponent) getContentPane()).registerKeyboardAction( new CancelListener(),
                                               KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                               JComponent.WHEN_IN_FOCUSED_WINDOW );

      // Closing goes only through Terminate, via the listener below, so an unfinished
      // non-cancellable action keeps the dialog open.
      setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

      addWindowListener( new WindowAdapter()
      {
         public void windowClosing( WindowEvent e )
         {
            Terminate();
         }
      } );

      packIt();
   }

   private class CancelListener implements ActionListener {
      // Lets the Escape key do the same as clicking the Cancel button
      public void actionPerformed( ActionEvent e )
      {
         // Only act on the content pane's binding, while the action is running
         // and the close button is enabled.
         if ( (e.getSource()== (JComponent) getContentPane())
  	         && ( m_currentAction != null )
  	             && ( m_currentAction.getStatus() == CnfgActionEngine.TASK_STATUS_CURRENT )
  	             && ( m_closeButton.isEnabled() )
           ) 
         {
  	         Terminate();
         }
      }
   }
   
   /**
    * Listens for the first insertion into the details text area, then
    * enables the Details button and stops listening.
    */
   private class DetailsViewListener implements DocumentListener
   {
      /**
       * Only insertions enable the button; removals and attribute changes are ignored.
       */
      public void insertUpdate( DocumentEvent e )
      {
         m_detailsButton.setEnabled( true );
         m_detailsView.getDocument().removeDocumentListener( this );
      }

      public void removeUpdate( DocumentEvent e )
      {
      }

      public void changedUpdate( DocumentEvent e )
      {
      }
   }

   /**
    * Places the initial settings on the Dialog. This disables the Details
    * button, hides the details panel and resets the button text. Also adds a
    * DocumentListener to the details text area
    */
   private void reset()
   {
      m_detailsButton.setEnabled( false );
      m_detailsPanel.setVisible( false );
      m_detailsButton.setText( m_detailsCaption[0] );
      m_detailsButton.setMnemonic( m_detailsAccel[0] );
      packIt();
      nudgeDialog( -1 );
      // A fresh listener is added per show. It removes itself after the first insertion, so the
      // Details button turns on once text arrives.
      m_detailsView.getDocument().addDocumentListener( new DetailsViewListener() );
   }

   private void packIt()
   {
      CnfgUtils.pack(this);
   }
   
   /**
    * Exits the application when a non-cancellable action has failed. While a
    * cancellable action is running, asks the engine to cancel it and returns.
    * Otherwise stops the log views, notifies the engine and hides the dialog.
    */
   final void Terminate()
   {
      // Status codes as used here are 1 running, 2 succeeded and 3 failed, and values up to 1
      // count as unfinished. A non-cancellable action cannot be closed while unfinished. Closing
      // it after a failure ends the whole application with exit code 1.
      if ( ( !m_cancellable )
          && ( m_currentAction != null)
          && ( m_currentAction.getStatus() != CnfgActionEngine.TASK_STATUS_COMPLETED ) )
      {
         if ( m_currentAction.getStatus() <= 1 )
         {
	         return;
         }
         if ( m_currentAction.getStatus() == CnfgActionEngine.TASK_STATUS_FAILED )
         {
            System.exit( 1 );
         }
      }
	   else
      {
         // Reached only for a cancellable action, a finished one, or no action. While the action
         // runs, this is a cancel request and the dialog stays open.
         if ( (m_currentAction != null) && ( m_currentAction.getStatus() == CnfgActionEngine.TASK_STATUS_CURRENT) )
         {
           // The user wants to cancel the running action.
           // If user clicked Cancel two or more times in a row, disregard the second
           // request and subsequent requests. If the last task is running,
           // disregard this request as well.
           if ( (! m_bIsCancelled) && (! m_isLastTaskRunning) )
           {
              // Disabling Cancel blocks repeated requests. The same guard also drops requests once
              // lastTaskDisabled has run.
              m_closeButton.setEnabled(false);
              m_engine.cancel();  // tell engine that the dialog has been cancelled
              
              // If details panel is not opened, open it.
              if ( ! m_detailsPanel.isVisible() )
              {
            	      m_detailsPanel.setVisible( true );
            	      m_detailsButton.setText( m_detailsCaption[1] );
            	      m_detailsButton.setMnemonic( m_detailsAccel[1] );
                   packIt();
                   nudgeDialog( 1 );
              }                 
           }                 
           return;
         }
      	
         // The log threads are stopped before hiding, so they end before the blocking show in
         // begin() returns. m_engine must have been set through setEngine, or this throws
         // NullPointerException.
         stopViewLogs();
         m_engine.cancel();  // tell engine that the dialog has been closed
         setVisible( false );
      }
   }

   /**
    * Overridden function show. This function will not do anything if there
    * are no tasks to show.
    */
   public void show()
   {
      if ( m_taskList.size() > 0 )
      {
         // Packing before setLocationRelativeTo centres the dialog on its final size. reset() then
         // hides the details panel and packs again.
         CnfgUtils.pack(this);

         setLocationRelativeTo(getParent());
         reset();
         super.show();
      }
   }

   /**
    * Shifts the dialog vertically by "value" pixels. Only done on Java 1.3
    * VMs running on HP-UX or Solaris.
    */
   private void nudgeDialog( int value )
   {
      if ( ( CnfgPlatform.isJava13VM() ) && 
           ( CnfgPlatform.isHPUXPlatform() || CnfgPlatform.isSolarisPlatform() ) )
      {
         Point p = getLocation();
	         p.translate( 0, value );
	         setLocation( p );
      }
   }

   public Dimension getPreferredSize()
   {
      Dimension d = super.getPreferredSize();
      // The width is never below 450. A preferred width of 380 becomes 450, while 600 stays.
      d.width = ( d.width < 450 ) ? 450 : d.width;
      return d;
   }

   public void begin()
   {
      if ( CnfgLog.isDebugEnabled() )
         CnfgLog.debug( "CnfgTaskDialog::begin()" );
      
      m_closeButton.setText( CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator") );
      m_closeButton.setMnemonic(KeyEvent.VK_UNDEFINED);
      // Cancel is only available while running if the action is cancellable.
      m_closeButton.setEnabled( m_cancellable );
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      m_icon.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "progress.gif" ) );
      
      String sActionName = ( m_currentAction != null ) ? m_currentAction.getName() : "";
      
      // For Start and Restart operations, tail the Tomcat log.
      if ( sActionName.equalsIgnoreCase( "start" ) || sActionName.equalsIgnoreCase( "restart" ) )
      {
         // Restart runs both log threads, Start may run both, and Stop runs only the feedback
         // thread.
         m_viewTomcat = new CnfgCheckLogsFromTomcat( getFeedback(), sActionName );
         m_viewTomcat.start();
         if ( CnfgLog.isDebugEnabled() )
            CnfgLog.debug( "Calling m_viewTomcat start.." );
      }

      // The feedback log thread runs for Stop and Restart, and for Start
      // only when a feedback port was found.
      if ((m_bFoundFeedBackPort && sActionName.equalsIgnoreCase( "start" )) || 
            sActionName.equalsIgnoreCase( "stop" ) || 
            sActionName.equalsIgnoreCase( "restart" ))
      {
         // Stop and Restart start this thread even when no port was found. Start needs a port
         // found by initialize(), which must therefore run before begin().
         m_viewThread = new CnfgCheckLogsThread( getFeedback(), sActionName, m_ds );
         m_viewThread.start();
         if ( CnfgLog.isDebugEnabled() )
            CnfgLog.debug( "Calling m_viewThread start.." );
      }

      m_bIsCancelled = false; // make sure it is init
      m_numFailedTasks = 0;
      // The dialog is modal, so show blocks until the dialog is hidden. The log threads and the
      // resets above must therefore happen before this call. With no task labels nothing is shown
      // and begin returns at once.
      show();
   }
   
   /**
    * Stops the log view threads and waits for them to finish.
    */
   public void stopViewLogs()
   {
      if ( CnfgLog.isDebugEnabled() )
         CnfgLog.debug( "CnfgTaskDialog::stopViewLogs()" );
      
      // Stop tailing the logs of Tomcat
      if ( m_viewTomcat != null )
      {
         m_viewTomcat.interrupt();
         try
         {
      	      // join blocks the caller until the thread ends. The field is cleared even if the
      	      // wait is interrupted, so a second call does nothing.
      	      m_viewTomcat.join();
         }
         catch(InterruptedException e)
         {
            if ( CnfgLog.isDebugEnabled() )
               CnfgLog.debug( e );
         }
         
         m_viewTomcat = null;
      }
      
      // Stop the feedback log thread
      if ( m_viewThread != null )
      {
         m_viewThread.interrupt();
         try
         {
	      m_viewThread.join();
         }
         catch(InterruptedException e)
         {
            if ( CnfgLog.isDebugEnabled() )
               CnfgLog.debug( e );

         }
         
      	m_viewThread = null;
      }
   }

   public void end()
   {
      if ( CnfgLog.isDebugEnabled() )
         CnfgLog.debug( "CnfgTaskDialog::end()" );
      
      // Cleared first so that a new run accepts cancel requests again, on both return paths.
      m_isLastTaskRunning = false;  // make sure it is init
      
      // cancel() sets this flag. A cancelled run skips the result icon and buttons and closes the
      // dialog straight away.
      if (m_bIsCancelled)
      {
         // if already cancelled, just reset flag and return right away
         m_bIsCancelled = false;
         setVisible(false);
         stopViewLogs();
         return;
      }
      
      // m_currentAction must have been set by initialize(), or this throws NullPointerException.
      int actionStatus = m_currentAction.getStatus();
      // Display the correct icon based on the status of the action (3 is failed). 
      if ( 3 == actionStatus )
      {
         m_icon.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "dialog.failed" ) );
      }
      else
      {
	      // Display the information icon
         m_icon.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "dialog.information" ) );
      }

      // Set the button labels
      if ( !m_cancellable )
      {
         // A failed non-cancellable action offers Exit, which Terminate turns into System.exit(1).
         // Any other outcome offers Continue.
         if ( 3 == actionStatus )
         {
            m_closeButton.setText( CnfgResource.getMessage("Label.ButtonExit") );
            m_closeButton.setMnemonic(CnfgResource.getLastAccelerator());
         }
         else
         {
	         m_closeButton.setText( CnfgResource.getMessage("Label.ButtonContinue") );
	         m_closeButton.setMnemonic(CnfgResource.getLastAccelerator());
         }
      }
      else
      {
         m_closeButton.setText( CnfgResource.getMessage("Label.ButtonClose") );
         m_closeButton.setMnemonic(CnfgResource.getLastAccelerator());
      }

      m_closeButton.setEnabled( true );

      // From now on closing the window hides it directly, and the windowClosing listener still
      // runs Terminate first.
      setDefaultCloseOperation(HIDE_ON_CLOSE);

   }

   // Iterate through the list of task labels and find the one whose task
   // equals the given task.
   private CnfgTaskLabel findTaskLabel( ICnfgTask task )
   {
      if ( null != task )
      {
	     CnfgTaskLabel tl;

	     // Linear search that returns the first label whose task equals the given one. It returns
	     // null when the task is null or nothing matches.
	     for ( int i = 0; i < m_taskList.size(); i++ )
	     {
	        tl = (CnfgTaskLabel)m_taskList.get( i );
	        if ( task.equals( tl.m_task ) )
	        {
		        return tl;
	     }
	  }
    }
    return null;
  }

   /**
     * Invoked when the status of a task changes. Updates the icon and font
     * of the task's label and tracks the current task.
     */
    public void updateTaskStatus( ICnfgTask task, int status )
    {

      if ( CnfgLog.isDebugEnabled() )
         CnfgLog.debug( "CnfgTaskDialog::updateTaskStatus(), status is " + status);
      
      CnfgTaskLabel tl;

      tl = findTaskLabel( task );

      // Reports for tasks that have no label are ignored.
      if ( null != tl )
      {
         // Each failure report adds one, so a task reported failed twice is counted twice.
         // Mandatory tasks get the error icon and optional ones the warning icon.
         if ( CnfgActionEngine.TASK_STATUS_FAILED == status )
         {
            // failed
            m_numFailedTasks++;
            tl.setFont( m_normalFont );
            if ( tl.m_task.isMandatory() )
            {
	               tl.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "symbol_error.gif" ) );
	            }
            else
            {
	               tl.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "symbol_warning.gif" ) );
            }

            if ( m_currentTask == tl )
            {
               m_currentTask = null;
            }
         }
         else if ( CnfgActionEngine.TASK_STATUS_COMPLETED == status )
         {
            // succeeded
            tl.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "symbol_success.gif" ) );
            tl.setFont( m_normalFont );
            if ( m_currentTask == tl )
            {
               m_currentTask = null;
            }

         }
         else if ( CnfgActionEngine.TASK_STATUS_CURRENT == status )
         {
            // running
            tl.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "current.gif" ) );
	         tl.setFont( m_boldFont );
            m_currentTask = tl;
         }
         else if ( CnfgActionEngine.TASK_STATUS_CANCELLED == status )
         {
            // cancelled
            tl.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "cancelled.gif" ) );
            // A cancelled task stays bold and remains the current task, unlike a succeeded or
            // failed one.
            tl.setFont( m_boldFont );
            m_currentTask = tl;
            
         }
         else
         {
            // Any other status, including not run, shows the none icon.
            tl.setIcon( (Icon)CnfgTaskLabel.getIconMap().get( "none.gif" ) );
            tl.setFont( m_normalFont );
            if ( m_currentTask == tl )
            {
       	         m_currentTask = null;
            }
         }
      }
   }

   /**
    * Updates the fonts for the task dialog as well as all its components
    */
   void updateFonts()
   {
      m_normalFont = CRConfigFrame.getAdminFont();
      m_boldFont = CRConfigFrame.getAdminBoldFont();
      setFont( m_normalFont );
      m_messageLabel.setFont( m_normalFont);
      m_detailsView.setFont( m_normalFont );
      m_closeButton.setFont( m_normalFont );
      m_detailsButton.setFont( m_normalFont );
   }

   /**
    * Initializes the task dialog for the given action: clears the details,
    * sets the current action and creates a label for each task. For Start,
    * Stop and Restart operations a UDP feedback port is grabbed.
    */
   public boolean initialize( ICnfgAction action, ICnfgTask tasks[] )
   {
      if ( CnfgLog.isDebugEnabled() )
         CnfgLog.debug( "CnfgTaskDialog::initialize()" );
      
      m_taskList.clear();
      m_taskPanel.removeAll();
      m_detailsView.setText(null);
      m_detailsPanel.setPreferredSize( new Dimension( PREFERRED_WIDTH, PREFERRED_HEIGHT ) );

      // With a null action no labels are created and the previous action stays current. show()
      // then does nothing because the list is empty.
      if ( null != action )
      {
         m_currentAction = action;
         if ( null != tasks )
         {
            CnfgTaskLabel tl;
            
            // Fewer than 5 tasks get a shorter pane, 144 - 50 = 94 pixels high instead of 144.
            if (tasks.length < 5)
               m_scrollTaskPane.setPreferredSize( new Dimension( PREFERRED_WIDTH, PREFERRED_HEIGHT - 50 ) );
            else
               m_scrollTaskPane.setPreferredSize( new Dimension( PREFERRED_WIDTH, PREFERRED_HEIGHT ) );

            for ( int i = 0; i < tasks.length; i++ )
            {
               tl = new CnfgTaskLabel( tasks[i] );
               m_taskList.add( tl );
               // 5 pixels of padding at the top of each row
               m_taskPanel.add( tl, new GridBagConstraints( 0, i, 1, 1, 1.0, 0.0,
                  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
            }
      	   // Lays the panel out again after labels were removed and added.
      	   validate();
         }
         
         String sActionName = m_currentAction.getName(); 

      	if ( sActionName.equalsIgnoreCase( "start" ) || 
               sActionName.equalsIgnoreCase( "stop" ) || 
               sActionName.equalsIgnoreCase( "restart" ) )
      	{
            // grab a port for the feedback log view thread
            grabUDPPort( sActionName );
      	}
      }      
      // Always reports success. A missing feedback port shows only through m_bFoundFeedBackPort.
      return true;
   }

   public ICnfgFeedback getFeedback() {
      if (null == m_feedback)
         m_feedback = new CnfgTaskFeedback();
      
      // The cast needs m_taskList to stay an ArrayList, as created at its declaration. The
      // feedback object is created once and reused, and each call hands it the task running at
      // that moment.
      m_feedback.setValues(m_currentTask, (ArrayList)m_taskList, m_detailsView, this ); 
      return m_feedback;
   }

   public void setCancellable( boolean cancellable )
   {
      m_cancellable = cancellable;     // default is false (not cancellable)
   }

   
   public void lastTaskDisabled() {
      // disable close button and set flag to indicate that last task is running
   	m_closeButton.setEnabled(false); 
      // Until end() clears this flag, Terminate ignores cancel requests.
      m_isLastTaskRunning = true;
   }
   
   /**
    * Only sets the flag; end() reads and clears it.
    */
   public void cancel()
   {
   	// set flag to indicate that the action has been cancelled; end() checks it
   	m_bIsCancelled = true;
   }

   /**
    *  @param sOperation - Start, Stop or Restart
    * 
    * Called from initialize. It tries to assign this server a free UDP port.
    * For Stop and Restart the port from the data model is used; for Start up
    * to 20 ports after the log server port are tried. If successful,
    * m_bFoundFeedBackPort will be set to true and m_port will contain the
    * assigned port number.
    */   
   private void grabUDPPort(String sOperation)
   {
      if( CnfgLog.isDebugEnabled() )
         CnfgLog.debug("CheckLogsThread::grabUDPPort(" + sOperation + ")");

      // Cleared first so that every early return means no port was found.
      m_bFoundFeedBackPort = false; // reset to failure
      Parameter feedbackPortParm = null;
         
      // get the port from the data model
      feedbackPortParm = DataManager.getInstance().findParm("feedbackPort");
      // A missing parameter means no port is found. Its value must be a BigInteger, or the cast
      // below throws ClassCastException.
      if (feedbackPortParm == null ) {
         if( CnfgLog.isDebugEnabled() )
            CnfgLog.debug("CheckLogsThread::grabUDPPort() - couldn't find feedbackPortParm. Quit looking for a port.");
         return;
      }

      // get the port # from the data model
      int iOriginalPort = ((BigInteger)feedbackPortParm.getValue()).intValue();      
      if( CnfgLog.isDebugEnabled() )
         CnfgLog.debug("CheckLogsThread::grabUDPPort() - Data model's feebackPort is " + iOriginalPort);

      // Stop and Restart need the exact stored port and make a single attempt. On success the
      // socket stays open in m_ds for the feedback thread.
      if( (sOperation.equalsIgnoreCase("stop")) || (sOperation.equalsIgnoreCase("restart")) ){
         try {
            m_ds = new DatagramSocket(iOriginalPort);
            m_port=iOriginalPort;
            m_bFoundFeedBackPort = true;
         } catch(SocketException e) {
            if( CnfgLog.isDebugEnabled() )
               CnfgLog.debug("CheckLogsThread::grabUDPPort() - Port " + iOriginalPort +" not available, e is " + e.getMessage());
         }
      }else if (sOperation.equalsIgnoreCase("start")){

         // where to start the port scan 
         // retrieve the logServerPort from the data model
         Parameter logServerPortParm = DataManager.getInstance().findParm("logServerPort");
         if (logServerPortParm == null ) {
            if( CnfgLog.isDebugEnabled() )
               CnfgLog.debug("CheckLogsThread::grabUDPPort() - couldn't find logServerPortParm. Quit looking for a port.");
            return;
            }

         // get the port # from the data model
         int ilogServerPort = ((BigInteger)logServerPortParm.getValue()).intValue();      
         if( CnfgLog.isDebugEnabled() )
            CnfgLog.debug("CheckLogsThread::grabUDPPort() - Data model's logServerPort is " + ilogServerPort);

         // try to open a socket on up to 20 ports
         // starting at logServerPort + 1 
         int iTicks = 0; 
         int iNewPort = ilogServerPort;
         // Tries at most 20 ports, counting up from logServerPort + 1, and keeps the first that
         // binds. For example, a logServerPort of 9362 tries 9363 to 9382.
         while ( !m_bFoundFeedBackPort && (iTicks != 20) )
         {
            iNewPort++;
            iTicks++;
	               
            try {
               m_ds = new DatagramSocket(iNewPort);
               m_port = iNewPort;
               m_bFoundFeedBackPort = true;
            }
            catch(SocketException e)
            {
               if( CnfgLog.isDebugEnabled() )
                  CnfgLog.debug("CheckLogsThread::grapUDPPort() - Attempt # "  +iTicks+ ", Port " +iNewPort+ " not available, e is " + e.getMessage());
            }
         }
            
         // if a new port was found, then it must be saved to disk.
         if ( m_bFoundFeedBackPort && iOriginalPort != iNewPort ) {
            if(CnfgLog.isDebugEnabled())
               CnfgLog.debug("CheckLogsThread::grabUDPPort() - new port (" +iNewPort+") is different than the original port (" +iOriginalPort+
                  "). Need to serialize to disk.");

            // Saving the port must not make the user's configuration look edited. The dirty flag
            // is therefore read before the save and restored after the data model is updated.
            try{
                //First, preserve the dirty flag
                boolean b = DataManager.getInstance().isConfigDirty();
                // Now save the value
                DataManager.getInstance().saveFeedBackPort(iNewPort);
                // Update the data model, then restore the dirty flag
                Element e = DocumentHelper.createElement("value");
                e.setText(Integer.toString(iNewPort));
                feedbackPortParm.setValue(e);
                DataManager.getInstance().setConfigDirtyFlag(b);
               
            }catch(DataManagerException dme){
               if( CnfgLog.isDebugEnabled() )
                  CnfgLog.debug("DataManager::createCMUpgradeTask() - Unable to serialize the feedback port, e is " + dme.getMessage());

               // The port could not be saved, so release the socket
               if (m_ds != null){
                  if( CnfgLog.isDebugEnabled() )
                     CnfgLog.debug("CheckLogsThread.m_ds.close() - freeing up the socket.");
                
                  // After a failed save the bound socket is released, and m_port falls back to
                  // DEFAULT_FEEDBACK_PORT with the flag false. begin() then does not start the
                  // feedback thread for Start.
                  m_ds.close();
                  m_ds = null;
               }
                
               // fall back to the default port and report failure
               m_port = DEFAULT_FEEDBACK_PORT;
               m_bFoundFeedBackPort = false;
            }
         }
      } // else

      if( !m_bFoundFeedBackPort)
      {
         if( CnfgLog.isDebugEnabled() )
            CnfgLog.debug("CheckLogsThread::grabUDPPort() - Was unable to find a free port.");
      }
      else
      {
         if( CnfgLog.isDebugEnabled() )
            CnfgLog.debug("CheckLogsThread::grabUDPPort() - Found a free port : " +m_port);
      }
   } // private void grabUDPPort

    /**
     * Retrieves the number of failed tasks.
     * @return the number of tasks reported as failed
     */
    public int getNumberOfFailedTasks()
    {
        return m_numFailedTasks;
    }
} // CnfgTaskDialog
