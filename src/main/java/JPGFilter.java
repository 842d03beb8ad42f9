/** Filter of the Save as... chooser for JPEG images. */
public class JPGFilter extends ImageFilter {

	/**
	 * Passes the extension that accept compares with lowercased file names, and the label shown
	 * after it.
	 */
	public JPGFilter() {
		super(".jpg", "JPEG image");
	}
}
