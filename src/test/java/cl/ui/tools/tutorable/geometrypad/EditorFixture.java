package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;

/**
 * The tests' editor pad, shown in a frame in the move mode, and what a user does to it: mouse
 * presses and drags, and answers to the dialogs that commands show, given from the test thread.
 */
public abstract class EditorFixture {

	protected JFrame frame;
	protected GeometryPad pad;
	protected GeoDiagram d;

	@Before
	public void showEditor() throws Exception {
		onEdt(() -> {
			pad = new GeometryPad(true, true);
			d = pad.getDiagram();
			frame = new JFrame();
			frame.add(pad);
			frame.setSize(900, 700);
			frame.setVisible(true);
			// Starting in the move mode lets a press and drag move what is under the mouse.
			GeoToolbar.buttonMap.get(GeoToolbar.MOVE_SELECTED).doClick();
		});
	}

	@After
	public void closeEditor() throws Exception {
		// Disposing the frame keeps its windows from being found by the next test's window
		// searches.
		onEdt(frame::dispose);
	}

	/** Draws with a mode of the mode bar, pressing at one place and releasing at another. */
	protected void draw(String mode, int x1, int y1, int x2, int y2) throws Exception {
		onEdt(() -> {
			GeoToolbar.buttonMap.get(mode).doClick();
			drag(d, x1, y1, x2, y2);
			// Leaves nothing selected, so the next draw or command does not act on the new shape.
			d.deselectAll();
		});
	}

	protected void select(GeoElement... elements) {
		d.deselectAll();
		for (GeoElement e : elements)
			d.addToSelected(e);
	}

	protected List<GeoElement> ofType(String type) {
		List<GeoElement> found = new ArrayList<GeoElement>();
		for (GeoElement e : d.getAllElements())
			if (e.getType().equals(type)) found.add(e);
		return found;
	}

	protected GeoElement newest(String type) {
		List<GeoElement> found = ofType(type);
		// The last of the type in the diagram's element order; fails with an index error when
		// there is none.
		return found.get(found.size() - 1);
	}

	/** Runs a command of the menus and bars on the event thread; the latch opens when it returns */
	protected CountDownLatch command(String command) {
		return command(() -> d.sendActionCommand(command));
	}

	static void click(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0);
	}

	static void drag(Component c, int x1, int y1, int x2, int y2) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, InputEvent.BUTTON1_DOWN_MASK);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
	}

	/** Sends a mouse event and paints, as the diagram moves what is dragged only once painted. */
	static void mouse(Component c, int id, int x, int y, int modifiers) {
		// The release is sent with no modifiers, since the button is no longer held.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
		((JComponent) c).paintImmediately(((JComponent) c).getVisibleRect());
	}

	/** Runs an action on the event thread; the latch opens when it returns */
	static CountDownLatch command(Runnable action) {
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater, not invokeAndWait, so the test thread stays free to answer a modal dialog
		// the action shows.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		return done;
	}

	/** Gives the dialog the action shows a file, a colour or a text, presses OK and waits for the action */
	static void answer(CountDownLatch done, Object value) throws Exception {
		answer(value);
		// Fails if the action has not returned within 10 seconds of the answer.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	static void answer(Object value) throws Exception {
		JDialog dialog = showingDialog();
		onEdt(() -> {
			if (value instanceof File) {
				find(dialog, JFileChooser.class, null).setSelectedFile((File) value);
				// Approving the file chooser closes its dialog, so there is no OK to press.
				find(dialog, JFileChooser.class, null).approveSelection();
				return;
			}
			if (value instanceof Color) find(dialog, JColorChooser.class, null).setColor((Color) value);
			else find(dialog, JTextField.class, null).setText((String) value);
			ok(dialog);
		});
	}

	/** Closes with OK each message the action shows until it returns, and gives the last one */
	static String message(CountDownLatch done) throws Exception {
		String message = null;
		// At most 200 waits of 50 ms, about 10 seconds; the loop stops as soon as the action
		// returns.
		for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
			JDialog dialog = showing();
			if (dialog == null) continue;
			JOptionPane pane = find(dialog, JOptionPane.class, null);
			message = String.valueOf(pane.getMessage());
			onEdt(() -> ok(pane));
		}
		// Fails when the action is still running after all the waits.
		assertTrue(done.await(0, TimeUnit.SECONDS));
		return message;
	}

	static JDialog showingDialog() throws InterruptedException {
		// 200 tries of 50 ms give a dialog about 10 seconds to show.
		for (int i = 0; i < 200; i++) {
			JDialog dialog = showing();
			if (dialog != null) return dialog;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog showed");
	}

	private static JDialog showing() {
		// The first showing dialog among all windows is taken, so only one should be open at a
		// time.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		return null;
	}

	static void ok(Container dialog) {
		// The OK button is found by the look and feel's own text, so this does not rest on one
		// language.
		find(dialog, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
	}

	/** The first component of the type (with the label or button text, if not null) in c */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// Depth first, in component order; the text is compared only for labels and buttons,
			// so other types match only when text is null.
			if (type.isInstance(k) && (text == null || text.equals(k instanceof JLabel ? ((JLabel) k).getText()
					: k instanceof AbstractButton ? ((AbstractButton) k).getText() : null))) return type.cast(k);
			if (k instanceof Container) {
				T found = find((Container) k, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The text field that follows the label with the given text. */
	static JTextField fieldAfter(Container c, String label) {
		List<Component> all = new ArrayList<Component>();
		collect(c, all);
		// The field must be the very next component after the label in depth-first order, or the
		// cast fails.
		return (JTextField) all.get(all.indexOf(find(c, JLabel.class, label)) + 1);
	}

	private static void collect(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) collect((Container) k, all);
		}
	}

	static void onEdt(Runnable r) throws Exception {
		// invokeAndWait throws when called on the event thread, so this is only for the test
		// thread.
		SwingUtilities.invokeAndWait(r);
	}
}
