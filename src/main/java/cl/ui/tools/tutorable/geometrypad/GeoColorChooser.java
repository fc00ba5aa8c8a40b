/*
 * Shows a Swing color chooser in a modal dialog with an extra "Recent" tab of up to 28 color
 * swatches. chooseColor loads the starting color, blocks while the dialog is open, then reads the
 * flag that the OK and Cancel listeners set to decide whether to return the picked color. An
 * accepted color moves to the front of the recent list, and the swatch panels show that list in
 * order. The list can be read out and replaced from outside.
 */
package cl.ui.tools.tutorable.geometrypad;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Color chooser for pad.
 */
public class GeoColorChooser
{

	private JColorChooser colorChooser;

	private RecentChoicePanel recentPanel;

	private JDialog colorChooserDialog;
	
	/**
	 * Set to FALSE before each showing and set to TRUE only by the OK listener, so closing the
	 * window any other way reads as a cancel.
	 */
	protected Boolean choseColor;
	
	// add the custom recent panel to the chooser 
	public GeoColorChooser(GeometryPad gp) {
		
		super();
		colorChooser = new JColorChooser();
		recentPanel = new RecentChoicePanel();
		
		colorChooser.addChooserPanel(recentPanel);
		// The dialog is modal (third argument), so setVisible in chooseColor does not return until
		// the dialog is hidden by OK, Cancel or closing.
		colorChooserDialog = JColorChooser.createDialog(
				gp,
				"Choose Element Color",
				true,
			    colorChooser,
			    new ColorAction(ColorAction.OK, this),
			    new ColorAction(ColorAction.CANCEL, this));

	}
	
	// display the dialog
	// returns null if cancel was clicked or the dialog was closed
	public Color chooseColor(Color input) {
		colorChooser.setColor(input);
		choseColor = Boolean.FALSE;
		colorChooserDialog.setVisible(true);
		
		// Unboxes the flag that the listeners wrote while the dialog was open.
		if(choseColor) {
			recentPanel.updateChooserColors(colorChooser.getColor());
			return colorChooser.getColor();
		}
		else return null;
	}
	
	//return the recent color list
	public ArrayList<Color> getRecentColorList() {
		
		return recentPanel.getRecentColors();
		
	}
	
	//set the recent color list
	public void setRecentColorList(ArrayList<Color> colors) {
		
		recentPanel.setRecentColors(colors);
		
	}
	
	// recent color panel, added into the color chooser panel
	// keeps and displays its list of recent colors
	private class RecentChoicePanel extends AbstractColorChooserPanel implements MouseListener {
		
		/**
		 * The grid holds MAX_ROWS by MAX_COLUMNS swatches, so at most 28 recent colors; BORDER is
		 * the gap between swatches.
		 */
		public static final int MAX_ROWS = 4;
		public static final int MAX_COLUMNS = 7;
		public static final int MAX_COLORS = MAX_COLUMNS * MAX_ROWS;
		public static final int BORDER = 2;
		public static final int PREFERRED_SIZE = 50;
		
		/**
		 * Most recent color first; entry i is shown by panels.get(i), and buildChooser adds the
		 * panels row by row in reading order.
		 */
		ArrayList<Color> recent = new ArrayList<Color>();
		ArrayList<JPanel> panels = new ArrayList<JPanel>();

		public RecentChoicePanel() {
			super();
		}
		
		// update the chooser with a new color and rearrange the buttons
		public void updateChooserColors(Color c) {
			// Removing and then inserting at index 0 moves a color that is already listed to the
			// front instead of listing it twice; once the list passes 28 entries the oldest one is
			// dropped.
			recent.remove(c);
			recent.add(0, c);
			if(recent.size() > MAX_COLORS) {
				recent.remove(recent.size() - 1);
			}
			for(int i = 0; i < recent.size(); i++) {
				panels.get(i).setBackground(recent.get(i));
			}
		}
		
		public ArrayList<Color> getRecentColors() {
			
			return recent;
			
		}
		
		public void setRecentColors(ArrayList<Color> list) {
			
			// Keeps the caller's list itself, so later choices change that list in place. Swatches
			// past its length are blanked, and re-adding the first color repaints the others
			// through updateChooserColors without changing the order.
			recent = list;
			for(int i = list.size(); i < panels.size(); i++) {
				panels.get(i).setBackground(null);
			}
			if(!list.isEmpty()) {
				this.updateChooserColors(list.get(0));
			}
			
		}
		
		public void buildChooser() {

			// TableLayout reads sizes below 1 as fractions of the space and sizes of 1 or more as
			// pixels, so swatch cells alternate with 2-pixel gaps: 13 columns and 7 rows.
			double[][] size = {{}, {}};
			
			size[1] = new double[MAX_ROWS*2-1];
			for(int i = 0; i < MAX_ROWS*2-1; i++) {
				if(i%2 == 0) {
					size[1][i] = 0.25;
				}
				else {
					size[1][i] = BORDER;
				}
			}
			size[0] = new double[MAX_COLUMNS*2-1];
			for(int i = 0; i < MAX_COLUMNS*2-1; i++) {
				if(i%2 == 0) {
					size[0][i] = 1.0/MAX_COLUMNS;
				}
				else {
					size[0][i] = BORDER;
				}
			}
			// The last swatch column and the last swatch row take up whatever space is left.
			size[0][MAX_COLUMNS*2-2] = TableLayout.FILL;
			size[1][MAX_ROWS*2-2] = TableLayout.FILL;
			this.setLayout(new TableLayout(size));
			
			// Walks all 91 cells row by row, with column = i % 13 and row = i / 13, and places a
			// panel only where both are even; for example, i = 28 gives column 2, row 2. This
			// yields 28 panels, each filling its cell both ways.
			for(int i = 0; i < (MAX_COLUMNS*2-1)*(MAX_ROWS*2-1); i++) {
				if(i % (MAX_COLUMNS*2-1) % 2 == 0 && (i / (MAX_COLUMNS*2-1)) % 2 == 0) {
					JPanel temp = new JPanel();
					temp.setPreferredSize(new Dimension(PREFERRED_SIZE, PREFERRED_SIZE));
					temp.addMouseListener(this);
					panels.add(temp);
					this.add(temp, i % (MAX_COLUMNS*2-1) + ", " + 
							(i / (MAX_COLUMNS*2-1)) + ", f, f");
				}
			}

		}

		public void updateChooser() {


		}

		public String getDisplayName() {
			return "Recent";
		}

		public Icon getLargeDisplayIcon() {
			return null;
		}

		public Icon getSmallDisplayIcon() {
			return null;
		}

		public void mouseClicked(MouseEvent arg0) {
		}

		public void mouseEntered(MouseEvent arg0) {
		}

		public void mouseExited(MouseEvent arg0) {
		}

		public void mousePressed(MouseEvent arg0) {
			
			// select the clicked recent color
			this.getColorSelectionModel().setSelectedColor(((JPanel)arg0.getSource()).getBackground());
			
		}

		public void mouseReleased(MouseEvent arg0) {
			
		}
		
	}

	private class ColorAction implements ActionListener {

		private int mode;
		public static final int OK = 1;
		public static final int CANCEL = 2;
		
		GeoColorChooser parent;

		public ColorAction(int mode, GeoColorChooser parent) {
			
			super();
			this.mode = mode;
			this.parent = parent;
			
		}

		/**
		 * Only records which button was pressed; the dialog made by createDialog hides itself on
		 * either button.
		 */
		public void actionPerformed(ActionEvent arg0) {

			if(mode == OK)
				parent.choseColor = new Boolean(true);
			else if(mode == CANCEL)
				parent.choseColor = new Boolean(false);
			
		}
		
	}

}
