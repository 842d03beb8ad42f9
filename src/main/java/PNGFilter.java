/** Filter of the Save as... chooser for PNG images. */
public class PNGFilter extends ImageFilter {

	/**
	 * Passes the extension that accept compares with lowercased file names, and the label shown
	 * after it.
	 */
	public PNGFilter() {
		super(".png", "PNG image");
	}
}
