package com.norbevia.crconfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;

// The splash screen
public class CnfgSplashScreen extends Window
{
    // The image size
    private int m_imgWidth;
    private int m_imgHeight;

    // The image
    private Image m_splashImage;

    // Image name
    private String m_imgName;

    // The size of the border between the frame's edge and the image
    private static final int BORDERSIZE = 0;

    private static final Color BORDERCOLOR = Color.white;

    private Toolkit m_tk;

    // Constructor
    public CnfgSplashScreen (Frame frame, String imgName)
    {
        super( frame );
        m_imgName = imgName;
        m_tk = Toolkit.getDefaultToolkit( );
        // Set the background color to white
        setBackground( BORDERCOLOR );
        loadSplashImage( );
        showSplashScreen( );
    }

    // Load the image
    public void loadSplashImage ()
    {
        MediaTracker tracker = new MediaTracker(this);
        ClassLoader cl = getClass().getClassLoader();
        // The image is read from the images folder on the class path.
        m_splashImage = m_tk.getImage( cl.getResource("images/"+m_imgName) );
        tracker.addImage( m_splashImage, 0 );
        try {
            // This blocks until the image is loaded. Without the wait, getWidth and getHeight
            // could still return -1.
            tracker.waitForAll( );
        } catch (Exception e) {
            // Output
            CnfgLog.error(e);
        }
        m_imgWidth = m_splashImage.getWidth( this );
        m_imgHeight = m_splashImage.getHeight( this );
    }

    // Show the splash screen
    public void showSplashScreen ()
    {
        Dimension screenSize = m_tk.getScreenSize( );

        // The size of the frame
        int w = m_imgWidth + BORDERSIZE;
        int h = m_imgHeight + BORDERSIZE;

        // Perfectly center the splash screen
        int x = (screenSize.width - w)/2;
        int y = (screenSize.height - h) / 2;

        // Show the splash screen in the center of the screen
        setBounds( x, y, w, h );
        setVisible( true );
    }

    public void paint( Graphics g )
    {
         g.drawImage( m_splashImage, 0, 0, m_imgWidth, m_imgHeight, this );
    }

    /**
     * Calls paint directly, so the window is not cleared before the image is drawn.
     */
    public void update( Graphics g )
    {
         paint( g );
    }

    public void toFront( ){
        // Raising the window happens only on Windows. On other platforms the call does nothing.
        if (CnfgUtils.isWindowsPlatform())
            super.toFront();
    }

}
