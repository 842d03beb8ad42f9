/*
 * Opens a page in the browser through java.awt.Desktop when browsing is supported, and otherwise
 * runs xdg-open. Both paths report failure through error, which shows a dialog on the event
 * thread. This means openURL can be called from any thread.
 */
import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Scanner;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens a page, a file path or an address, in the system's web browser.
 */
public class BrowserLaunch {

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				File file = new File(url);
				// A path to an existing file is opened as a file URI, for example
				// "help/graph.html". Anything else is parsed as an address, and a malformed one
				// throws into the catch below.
				Desktop.getDesktop().browse(file.exists() ? file.toURI() : new URI(url));
				return;
			}
			// altrimenti xdg-open, che senza desktop usa il browser di $BROWSER
			final Process xdg = new ProcessBuilder("xdg-open", url).redirectErrorStream(true).start();
			// xdg-open may wait for the browser to close, so its answer is read apart from the window
			new Thread() {
				public void run() {
					// The "\A" delimiter makes the whole output one token, so reason holds all of
					// it, or "" if xdg-open printed nothing.
					Scanner out = new Scanner(xdg.getInputStream()).useDelimiter("\\A");
					String reason = out.hasNext() ? out.next() : "";
					try {
						if (xdg.waitFor() != 0)
							error(url, reason);
					} catch (InterruptedException e) {
						error(url, e.toString());
					}
				}
			}.start();
		} catch (Exception e) {
			error(url, e.toString());
		}
	}

	// mostra perche' la pagina non si apre
	static void error(final String url, final String reason) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, "Impossible to open " + url + "\n" + reason, "Help", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
