package cl.ui.tools.tutorable.geometrypad;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Tool button to choose a color for the drawing.
 */
public class GeoColorButton extends JButton
{

	/**
	 * Side length in pixels, used for both the preferred size and the icon image.
	 */
	public static final int COLOR_BUTTON_SIZE = 21;

	private Component iMaker;

	/**
	 * Creates a new color button with the specified color. Component iMaker is used to generate the image displayed in the button, and so must be connected to
	 * a viewable component in order to work correctly.
	 * 
	 * @param color
	 *            the color displayed for this button
	 * @param iMaker
	 *            the component used to create the image for the button, must be connected to a viewable component
	 */
	public GeoColorButton(Color color, Component iMaker)
	{

		this.iMaker = iMaker;
		// set the size of the button
		setPreferredSize(new Dimension(COLOR_BUTTON_SIZE, COLOR_BUTTON_SIZE));

		// set the color of the button
		setColor(color);

	}

	public void setColor(Color color)
	{

		// set the color of the button
		this.setBackground(color);

		// create a new image and graphics for the button
		Image image = iMaker.createImage(COLOR_BUTTON_SIZE, COLOR_BUTTON_SIZE);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, COLOR_BUTTON_SIZE, COLOR_BUTTON_SIZE);
		g.dispose();
		// The icon is a solid square of the color, so the swatch shows even where the button
		// background is not painted.
		this.setIcon(new ImageIcon(image));

	}

}
