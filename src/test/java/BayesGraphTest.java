/*
 * Drives BayesGraph end to end. Each test builds it on the event thread with open, reaches menu
 * items by their texts and clicks them. Items that open a modal dialog are clicked with
 * invokeLater, so the test thread stays free to poll for the dialog with find, act on it, then
 * call sync to let the blocked listener finish. frame always holds the window of the latest open,
 * and closeAll disposes every window after each test. helpItemsOpenTheirPages expects BROWSER_LOG
 * to name a file receiving one line per opened page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.StringLabeller;
import edu.uci.ics.jung.visualization.ISOMLayout;
import edu.uci.ics.jung.visualization.contrib.CircleLayout;
import edu.uci.ics.jung.visualization.contrib.KKLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opens BayesGraph as a caller does and uses its menus as a user would. */
public class BayesGraphTest {

	// arcs 0->1, 0->2, 1->3, 2->3; the 0.5 cell is no arc, so node 4 is isolated
	static final double[][] MATRICE = {
			{0, 1, 1, 0, 0},
			{0, 0, 0, 1, 0},
			{0, 0, 0, 1, 0.5},
			{0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0}};
	// node 2 repeats a name and node 4 has none
	static final String[] NOMI = {"A", "B", "A", "D"};

	/**
	 * A fresh folder for each test, removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	JFrame frame;

	@Test
	public void graphHoldsNodesArcsAndLabels() throws Exception {
		BayesGraph bg = open("help");
		assertTrue(frame.isShowing());
		// The matrix, not NOMI, gives the node count, so five nodes exist with four names.
		assertEquals(5, bg.grafico.numVertices());
		assertEquals(4, bg.grafico.numEdges());
		// Arcs are directed: row 0, column 1 gives 0->1 but not 1->0.
		assertNotNull(bg.nodi[0].findEdge(bg.nodi[1]));
		assertNull(bg.nodi[1].findEdge(bg.nodi[0]));
		StringLabeller sl = StringLabeller.getLabeller(bg.grafico);
		assertEquals("A", sl.getLabel(bg.nodi[0]));
		assertEquals("D", sl.getLabel(bg.nodi[3]));
		// The repeated "A" leaves node 2 without a label, just as node 4 past the end of NOMI.
		assertNull(sl.getLabel(bg.nodi[2]));
		assertNull(sl.getLabel(bg.nodi[4]));
	}

	@Test
	public void removeIsolatedNodesTogglesThem() throws Exception {
		BayesGraph bg = open("help");
		clickAndWait(item("Graph", "Remove isolated nodes"));
		assertEquals(4, bg.grafico.numVertices());
		assertFalse(bg.grafico.getVertices().contains(bg.nodi[4]));
		// The second click brings back the same vertex object, not a new one.
		clickAndWait(item("Graph", "Remove isolated nodes"));
		assertTrue(bg.grafico.getVertices().contains(bg.nodi[4]));
		assertEquals(5, bg.grafico.numVertices());
	}

	@Test
	public void layoutItemsPutTheirLayout() throws Exception {
		BayesGraph bg = open("help");
		String[] items = {"KK Layout", "ISOM Layout", "Circle Layout"};
		Class<?>[] layouts = {KKLayout.class, ISOMLayout.class, CircleLayout.class};
		for (int i = 0; i < items.length; i++) {
			clickAndWait(item("Graph", "Layout", items[i]));
			assertTrue(items[i], layouts[i].isInstance(bg.vv.getGraphLayout()));
		}
	}

	@Test
	public void zoomDialogScalesTheView() throws Exception {
		BayesGraph bg = open("help");
		clickAndWait(item("Visualization", "Zoom"));
		assertTrue(bg.dialog.isShowing());
		double scale = bg.vv.getViewTransformer().getScale();
		clickAndWait(button(bg.dialog, "+"));
		// "+" multiplies the scale by 1.1 and "-" undoes it, for example 1.0 to 1.1 and back to
		// 1.0.
		assertEquals(scale * 1.1, bg.vv.getViewTransformer().getScale(), 1e-4);
		clickAndWait(button(bg.dialog, "-"));
		assertEquals(scale, bg.vv.getViewTransformer().getScale(), 1e-4);
		// Help opens a modal message, so it is clicked without waiting.
		click(button(bg.dialog, "Help"));
		assertTrue(find(JOptionPane.class).getMessage().toString().contains("Drag the rectangle to pan"));
	}

	@Test
	public void colorItemsApplyTheChosenColor() throws Exception {
		BayesGraph bg = open("help");
		Vertex v = bg.nodi[0];
		Edge e = (Edge) bg.grafico.getEdges().iterator().next();
		Map<String, Supplier<Object>> shown = new LinkedHashMap<>();
		shown.put("Nodes borderline color", () -> bg.pr.getVertexPaintFunction().getDrawPaint(v));
		shown.put("Nodes fill color", () -> bg.pr.getVertexPaintFunction().getFillPaint(v));
		shown.put("Arcs color", () -> bg.pr.getEdgePaintFunction().getDrawPaint(e));
		shown.put("Background color", () -> bg.vv.getBackground());
		for (Map.Entry<String, Supplier<Object>> c : shown.entrySet()) {
			choose(c.getKey(), Color.red, "OK");
			assertEquals(c.getKey(), Color.red, c.getValue().get());
			// Cancel must leave the previous red in place.
			choose(c.getKey(), Color.blue, "Cancel");
			assertEquals(c.getKey(), Color.red, c.getValue().get());
		}
	}

	@Test
	public void saveAsWritesTheChosenFormat() throws Exception {
		BayesGraph bg = open("help");
		File dir = tmp.newFolder();
		for (String ext : new String[] {".jpg", ".png", ".bmp"}) {
			JFileChooser chooser = saveAs();
			SwingUtilities.invokeAndWait(() -> {
				// Picks the filter whose description starts with the extension.
				for (FileFilter f : chooser.getChoosableFileFilters())
					if (f.getDescription().startsWith(ext))
						chooser.setFileFilter(f);
				// The name has no extension, yet the file is read back as "graph" plus ext, so the
				// save must append the chosen filter's extension.
				chooser.setSelectedFile(new File(dir, "graph"));
				chooser.approveSelection();
			});
			FileFilter filter = chooser.getFileFilter();
			assertTrue(filter.accept(dir) && filter.accept(new File("a" + ext)) && !filter.accept(new File("a.txt")));
			// approveSelection ends the modal chooser, and sync waits for the save that follows.
			sync();
			BufferedImage image = ImageIO.read(new File(dir, "graph" + ext));
			// The image takes the size of the component holding vv.
			assertEquals(bg.vv.getParent().getSize(), new Dimension(image.getWidth(), image.getHeight()));
		}
		JFileChooser chooser = saveAs();
		SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
		sync();
		// Cancelling writes nothing, so only the three images remain.
		assertEquals(3, dir.list().length);
		// a file that cannot be written is told in a message
		JFileChooser missing = saveAs();
		SwingUtilities.invokeAndWait(() -> {
			// The subfolder does not exist, so the write fails.
			missing.setSelectedFile(new File(dir, "missing/graph"));
			missing.approveSelection();
		});
		assertEquals("Impossible to save image!", find(JOptionPane.class).getMessage());
	}

	@Test
	public void helpItemsOpenTheirPages() throws Exception {
		File log = new File(System.getenv("BROWSER_LOG"));
		log.delete();
		open("help");
		clickAndWait(item("Help", "Help!"));
		clickAndWait(item("Help", "Tutorial"));
		// Polls up to 100 times every 100 ms, about 10 s, until both pages are logged. The browser
		// runs apart from the window, so order is unknown and the lines are compared as sets.
		for (int t = 0; t < 100 && !(log.exists() && Files.readAllLines(log.toPath()).size() == 2); t++)
			Thread.sleep(100);
		assertEquals(new TreeSet<>(Arrays.asList("help/graph.html", "help/tutorialgraph.html")),
				new TreeSet<>(Files.readAllLines(log.toPath())));
		// a page that cannot be opened is told in a message
		String empty = tmp.newFolder().getPath();
		// A folder with no pages makes the open fail, and the error message names the page path.
		open(empty);
		clickAndWait(item("Help", "Help!"));
		assertTrue(find(JOptionPane.class).getMessage().toString().contains(empty + "/graph.html"));
	}

	@Test
	public void aboutShowsTheCredits() throws Exception {
		open("help");
		click(item("Help", "About"));
		JOptionPane about = find(JOptionPane.class);
		// The message's window is the dialog, whose title is checked.
		assertEquals("About", ((Dialog) SwingUtilities.getWindowAncestor(about)).getTitle());
		assertTrue(about.getMessage().toString().contains("Northwind Research Group"));
	}

	@Test
	public void closeDisposesTheWindow() throws Exception {
		open("help");
		clickAndWait(item("File", "Close"));
		// Disposing makes the frame no longer displayable.
		assertFalse(frame.isDisplayable());
	}

	@After
	public void closeAll() throws Exception {
		// Also closes dialogs left open by a test that failed midway, so the next test's find does
		// not hit them.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	BayesGraph open(String dir) throws Exception {
		// The array carries the result out of the lambda run on the event thread.
		BayesGraph[] bg = new BayesGraph[1];
		SwingUtilities.invokeAndWait(() -> bg[0] = new BayesGraph(MATRICE, NOMI, dir));
		frame = (JFrame) SwingUtilities.getWindowAncestor(bg[0].vv);
		return bg[0];
	}

	// the menu item reached through the menus named by path
	JMenuItem item(String... path) {
		// Starts from the menu bar's top menus. Each text is matched among the current level, the
		// last match wins, and a JMenu's items become the next level.
		Component[] items = frame.getJMenuBar().getComponents();
		JMenuItem found = null;
		for (String text : path) {
			found = null;
			for (Component c : items)
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					found = (JMenuItem) c;
			// On failure the message names the text that was not found.
			assertNotNull(text, found);
			if (found instanceof JMenu)
				items = ((JMenu) found).getMenuComponents();
		}
		return found;
	}

	JFileChooser saveAs() throws Exception {
		click(item("File", "Save as..."));
		return find(JFileChooser.class);
	}

	void choose(String item, Color color, String answer) throws Exception {
		click(item("Visualization", "Color", item));
		JColorChooser chooser = find(JColorChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setColor(color);
			// The answer's button is searched in the whole window holding the chooser.
			button(SwingUtilities.getWindowAncestor(chooser), answer).doClick();
		});
		sync();
	}

	// clicks without waiting, for items that open a modal dialog
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	static void clickAndWait(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	// lets the listener that a modal dialog held finish
	static void sync() throws Exception {
		// The empty task runs only after the events queued before it.
		SwingUtilities.invokeAndWait(() -> { });
	}

	static AbstractButton button(Container c, String text) {
		// Returns the first match in depth-first order, or null cast to a button.
		return (AbstractButton) search(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
	}

	// waits for a shown window that holds a component of the given type
	static <T> T find(Class<T> type) throws Exception {
		// Tries for about 10 s, every 100 ms. Only showing windows are searched, so disposed
		// dialogs are skipped.
		for (int t = 0; t < 100; t++) {
			for (Window w : Window.getWindows()) {
				Component c = w.isShowing() ? search(w, type::isInstance) : null;
				if (c != null)
					return type.cast(c);
			}
			Thread.sleep(100);
		}
		fail("no " + type.getSimpleName() + " shown");
		// fail throws, so this return is only there for the compiler.
		return null;
	}

	/**
	 * Tests the component itself before its children, depth first.
	 */
	static Component search(Component c, Predicate<Component> p) {
		if (p.test(c))
			return c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				Component found = search(k, p);
				if (found != null)
					return found;
			}
		return null;
	}
}
