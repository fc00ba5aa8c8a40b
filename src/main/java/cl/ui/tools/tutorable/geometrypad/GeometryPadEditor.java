/*
 * Shows a GeometryPad in a standalone frame; the no-argument constructor builds one with both
 * flags true, then the frame sets the Metal look and feel, adds the pad and packs.
 */
package cl.ui.tools.tutorable.geometrypad;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class GeometryPadEditor extends JFrame
{
  private JPanel geoPad;
  
  public GeometryPadEditor()
  {
    this(new GeometryPad(true, true));
  }
  
  public GeometryPadEditor(GeometryPad pad)
  {
    super("GeometryPad Editor - Untitled");
  	// set Look and Feel:
  	try 
    {
  	    // On failure the exception is printed and the default look and feel stays.
  	    UIManager.setLookAndFeel(
          "javax.swing.plaf.metal.MetalLookAndFeel");
   	} 
    catch (Exception e) 
    {
   	  System.out.println(e);
  	}   	  
    geoPad = pad;      
    
    getContentPane().add(geoPad);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    getToolkit().setDynamicLayout(true);
    pack();
    
    setVisible(true);
  }
  
  public static void main(String[] args)
  {
    new GeometryPadEditor();
  }
}
