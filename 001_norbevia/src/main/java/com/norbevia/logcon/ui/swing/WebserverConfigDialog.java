/*
 * Lets the user edit the Websphere and Tomcat root paths held in the application's XML settings.
 * Both paths are read once in the constructor and copied into the two text fields. Each browse
 * button fills its field from a directory chooser. The save button rereads both fields and writes
 * back only the paths that differ from the constructor snapshot, reporting each result before the
 * dialog closes. One actionPerformed serves all three buttons and tells them apart by event
 * source.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The dialog object used to allow configuration for the webserver logs.
 */
public class WebserverConfigDialog extends JDialog implements ActionListener{

    private JTextField oWebspherePathTextField;
    private JButton oWebsphereBrowseButton;
    /**
     * Working copy of the Websphere path; browse and save both overwrite it, and save reloads it
     * from the text field.
     */
    private String oWebsphereLocation;
    private AppLogConsole oAppLogConsole;
  
    private JTextField oTomcatPathTextField;
    private JButton oTomcatBrowseButton;
    private JPanel oTomcatPanel;
    private JPanel oWebspherePanel;
    private String oTomcatLocation;
    
    private ImageIcon oBrowseIcon;
    private ImageIcon oSaveIcon;
    
    private JButton oSavePathsButton; 
    
    /**
     * Values captured at construction and never updated afterwards; save compares against them so
     * an unchanged path is not written to the settings again.
     */
    private String oInitialWebsphereLocation;
    private String oInitialTomcatLocation;
  
    public WebserverConfigDialog(Frame oFrame, AppLogConsole oAppLogConsole){
        super(oFrame, ResourceUtil.getI18NString("Menu.file.webserverConfig"), false);
        this.oAppLogConsole = oAppLogConsole;
      
        // The settings are read once here; initComponents later copies these values into the text
        // fields, so they must be loaded before initialize runs.
        oWebsphereLocation = this.oAppLogConsole.getXmlAppSettingsInstance()
                .getWebspherePath();
        oTomcatLocation = this.oAppLogConsole.getXmlAppSettingsInstance()
                .getTomcatPath();
        
        oInitialWebsphereLocation = oWebsphereLocation;
        oInitialTomcatLocation = oTomcatLocation;   
        
        initialize();
    }
      
    private void initialize() {
    	// initComponents replaces this layout with a three-row grid and resizes to 500 by 220, so
    	// those later values decide what is shown.
    	setSize(500, 200);
    	getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    	initComponents();
    	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    } 

    private void initComponents() {
    	

        // Three equal rows hold the Websphere panel, the Tomcat panel and the save panel, in the
        // order they are added below, with 16 pixel gaps.
        getContentPane().setLayout(new GridLayout(3,1,16,16));
 
        oWebspherePanel = new JPanel();
        oWebspherePanel.setLayout(new BorderLayout(8, 8));
        
        oBrowseIcon = new ImageIcon(getClass().getResource(
        		"/com/norbevia/logcon/images/browse16.gif"));
        oSaveIcon = new ImageIcon(getClass().getResource(
        		"/com/norbevia/logcon/images/save16.gif"));

        TitledBorder oTitledBorder = BorderFactory.createTitledBorder(
        		BorderFactory.createLineBorder(Color.black));
        oTitledBorder.setTitle(ResourceUtil.getI18NString("Websphere.border.title"));
        oWebspherePanel.setBorder(oTitledBorder);
      
        oWebspherePathTextField = new JTextField();
        oWebspherePathTextField.setColumns(50);
        oWebspherePathTextField.setEnabled(true);
        oWebspherePathTextField.setEditable(true);
        oWebspherePathTextField.setText(oWebsphereLocation);       
          
        oWebsphereBrowseButton = new JButton();
        oWebsphereBrowseButton.setText("Browse...");
        oWebsphereBrowseButton.setIcon(oBrowseIcon);
        // All three buttons share this dialog as their listener, so actionPerformed must compare
        // the event source against each button field.
        oWebsphereBrowseButton.addActionListener(this);
 
        oWebspherePanel.add(oWebspherePathTextField, BorderLayout.CENTER);
        oWebspherePanel.add(oWebsphereBrowseButton, BorderLayout.EAST);

        getContentPane().add(oWebspherePanel);
        
        oTomcatPanel = new JPanel();      
        oTomcatPanel.setLayout(new BorderLayout(8, 8));
        
        TitledBorder oTomcatTitleBorder = BorderFactory.createTitledBorder(
        		BorderFactory.createLineBorder(Color.black));
        oTomcatTitleBorder.setTitle(ResourceUtil.getI18NString("Tomcat.border.title"));
        oTomcatPanel.setBorder(oTomcatTitleBorder);
        
        oTomcatPathTextField = new JTextField();
        oTomcatPathTextField.setColumns(50);
        oTomcatPathTextField.setEnabled(true);
        oTomcatPathTextField.setEditable(true);
        oTomcatPathTextField.setText(oTomcatLocation);
        
        oTomcatBrowseButton = new JButton();
        oTomcatBrowseButton.setText("Browse...");
        oTomcatBrowseButton.setIcon(oBrowseIcon);
        oTomcatBrowseButton.addActionListener(this);
        
        oTomcatPanel.add(oTomcatPathTextField, BorderLayout.CENTER);
        oTomcatPanel.add(oTomcatBrowseButton, BorderLayout.EAST);
        
        getContentPane().add(oTomcatPanel);
        
        oSavePathsButton = new JButton(ResourceUtil.getI18NString("Menu.file.save"));
        oSavePathsButton.addActionListener(this);
        oSavePathsButton.setIcon(oSaveIcon);
        
        JPanel oSavePanel = new JPanel();
        oSavePanel.setLayout(new FlowLayout());
        oSavePanel.add(oSavePathsButton);        
        
        getContentPane().add(oSavePanel);
        
        setSize(500, 220);
        
    }        
      
	  public void actionPerformed(final ActionEvent oActionEvent) {
		  Object oObject = oActionEvent.getSource();
	      try{
	    	  // Save button hit
	    	  // Store the changed paths in the application settings
	          if(oObject == oSavePathsButton){
	              // The text fields are read at save time, so both typed edits and browse results
	              // count.
	              oWebsphereLocation = oWebspherePathTextField.getText();
	              oTomcatLocation = oTomcatPathTextField.getText();
	        	  
	        	  // If Websphere path changed then update the settings
	              if(!oWebsphereLocation.equals(oInitialWebsphereLocation)){
	            	  // The setter's boolean result chooses the message: true shows an information
	            	  // dialog, false shows a warning that the component was removed.
	            	  if(this.oAppLogConsole.getXmlAppSettingsInstance()
	            			  .setWebspherePath(oWebsphereLocation)){
	                          JOptionPane.showMessageDialog(WebserverConfigDialog.this,
	                          		"Websphere log component added.",
	                          		this.getTitle(),
	                          		JOptionPane.INFORMATION_MESSAGE);
	            	  }
	            	  else{
	            	      JOptionPane.showMessageDialog(WebserverConfigDialog.this,
	            	      		"Invalid Websphere path.\nRemoved Websphere log component.",
	            	      		this.getTitle(),
	            	      		JOptionPane.WARNING_MESSAGE);
	            	  }
	              }
	        	  
	        	  // If Tomcat path changed then update the settings
	              if(!oTomcatLocation.equals(oInitialTomcatLocation)){
	                  // Handled after the Websphere check, so when both paths changed the user
	                  // sees two message dialogs in turn.
	                  if(this.oAppLogConsole.getXmlAppSettingsInstance()
	                		  .setTomcatPath(oTomcatLocation)){
	                      JOptionPane.showMessageDialog(WebserverConfigDialog.this,
	                      		"Tomcat log component added.",
	                      		this.getTitle(),
	                      		JOptionPane.INFORMATION_MESSAGE);
	                  }
	                  else{
	                      JOptionPane.showMessageDialog(WebserverConfigDialog.this,
	                      		"Invalid Tomcat path.\nRemoved Tomcat log component.",
	                      		this.getTitle(),
	                      		JOptionPane.WARNING_MESSAGE);
	                  }
	              }
	              // Runs after a save whether either setter returned true or false, but is skipped
	              // when an exception is thrown, so the dialog then stays open.
	              this.dispose();
	          }
	          // Browse button hit
	          // Choose the root directory of the webserver
	          else if(oObject instanceof JButton){
	        	  // Websphere browse button hit
	              if(oObject == oWebsphereBrowseButton){
	                  // A new directories-only chooser is built on each click; if the user
	                  // cancels, the field and the stored location stay unchanged.
	                  JFileChooser pathChooser = new JFileChooser();
	                  pathChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	        	      int returnVal = pathChooser.showDialog(
	        	    		  WebserverConfigDialog.this, "Select");
	        	      
	                  if (returnVal == JFileChooser.APPROVE_OPTION) {
	                      // Only the text field matters for saving, because the save branch reads
	                      // the location back from it.
	                      oWebsphereLocation = pathChooser.getSelectedFile().getAbsolutePath();
	                      oWebspherePathTextField.setText(oWebsphereLocation);
	                  }
	              }
	        	  // Tomcat browse button hit
	              else if(oObject == oTomcatBrowseButton){
	                  // Same as the Websphere branch, but it fills the Tomcat field.
	                  JFileChooser pathChooser = new JFileChooser();
	                  pathChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	        	      int returnVal = pathChooser.showDialog(
	        	    		  WebserverConfigDialog.this, "Select");
	        	      
	                  if (returnVal == JFileChooser.APPROVE_OPTION) {
	                      oTomcatLocation = pathChooser.getSelectedFile()
	                      		.getAbsolutePath();
	                      oTomcatPathTextField.setText(oTomcatLocation);
	                  }
	              }
	          }
	      }
	      catch(Exception e){
	    	  // Any exception from either branch, including from the settings setters, is printed
	    	  // and then shown to the user as an error dialog.
	    	  e.printStackTrace();
	          JOptionPane.showMessageDialog(WebserverConfigDialog.this,
	           		e.getLocalizedMessage(),
	           		this.getTitle(),
	           		JOptionPane.ERROR_MESSAGE);
	      }
	  }

}
