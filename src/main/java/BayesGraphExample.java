/*
 * Opens a BayesGraph window on a five-node network, with help pages read from "help", creating it
 * on the Swing event thread because it builds components.
 */
import javax.swing.SwingUtilities;

/**
 * Example of a caller: opens BayesGraph on a small network, with the help pages of the folder
 * "help".
 */
public class BayesGraphExample {

	public static void main(String[] args) {
		// arco da riga a colonna dove la cella vale 1; Season resta isolato
		final double[][] matrice = {
				{0, 1, 1, 0, 0},
				{0, 0, 0, 1, 0},
				{0, 0, 0, 1, 0},
				{0, 0, 0, 0, 0},
				{0, 0, 0, 0, 0}};
		final String[] nomi = {"Cloudy", "Sprinkler", "Rain", "WetGrass", "Season"};
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new BayesGraph(matrice, nomi, "help");
			}
		});
	}
}
