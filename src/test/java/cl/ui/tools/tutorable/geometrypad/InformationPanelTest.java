package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * E18, the information panel: edits typed into the pane of the selected element, in an editor
 * pad shown as GeometryPadEditor shows it.
 */
public class InformationPanelTest extends EditorFixture {

	/** E18: clicking into a segment's slope field and out again keeps the segment; a slope typed there applies on leaving */
	@Test
	public void leavingAFieldAppliesOnlyATypedValue() throws Exception {
		onEdt(() -> {
			d.selectImmediate(d.getOrCreatePointAt(new Point2D.Double(100, 100)), null);
			// From (100, 100) the slope is 77 / 300, about 0.26, so typing 1 is a real change.
			d.addToSelected(d.getOrCreatePointAt(new Point2D.Double(400, 177)));
			d.sendActionCommand(GeoToolbar.CREATE_SEGMENT);
			GeoSegment segment = (GeoSegment) newest("geo_segment");
			d.selectImmediate(segment, null);
			d.updateElements();
			double angle = segment.getAngle();
			JTextField slope = fieldAfter(pad.getInformationPanel(), "Slope: ");
			slope.dispatchEvent(new FocusEvent(slope, FocusEvent.FOCUS_GAINED));
			slope.dispatchEvent(new FocusEvent(slope, FocusEvent.FOCUS_LOST));
			// Focus gained and lost with nothing typed must leave the angle exactly as it was.
			assertEquals(angle, segment.getAngle(), 0);

			slope.dispatchEvent(new FocusEvent(slope, FocusEvent.FOCUS_GAINED));
			slope.setText("1");
			// The typed slope applies only when the field loses focus.
			slope.dispatchEvent(new FocusEvent(slope, FocusEvent.FOCUS_LOST));
			assertEquals(1, segment.getSlope(), 1e-9);
		});
	}
}
