package com.norbevia.crconfig;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads images and icons from the classpath under "images/", through this class's own loader.
 */
public class CnfgImageLoader
{
	// Cached class object of this class
	static Class selfClass;

	// Class loader used to load image resources
	private static ClassLoader m_loader =
		(selfClass == null ? (selfClass = classForName("com.norbevia.crconfig.CnfgImageLoader")) : selfClass).getClassLoader();

	// Directory name where images are stored
	private static final String m_imageDir = "images/";

	/**
	 * Load an image.
	 *
	 * @param filename Name of image file (in images directory).
	 * @return Image
	 */
	public static Image loadImage(String filename)
	{
		return load(filename).getImage();
	}
	
	/**
	 * Load an icon.
	 *
	 * @param filename Name of icon file (in images directory).
	 * @return Icon
	 */
	public static Icon loadIcon(String filename)
	{
		return load(filename);
	}

	/**
	 * Load an image.
	 *
	 * @param filename Name of image file (in images directory).
	 * @return ImageIcon
	 */
	private static ImageIcon load(String filename)
	{
		// The file name is resolved relative to the loader root as "images/" + filename.
		return new ImageIcon(m_loader.getResource(m_imageDir + filename));
	}

	// because we use Class.forName with a name known at compile-time, this can never fail
	static Class classForName(String className)
    {
        try
        {
                return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
                throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
