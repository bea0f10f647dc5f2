// Stand-in for the maker's utility library (com.dravefen.util.ui): not the real UITools.
package com.dravefen.util.ui;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads images that lie beside a class.
 */
public class UITools {

	private UITools() {
	}

	public static ImageIcon loadImageIconFromResource(final Class<?> cls, final String name) {
		return new ImageIcon(cls.getResource(name));
	}

	public static Image loadImageFromResource(final Class<?> cls, final String name) {
		return loadImageIconFromResource(cls, name).getImage();
	}
}
