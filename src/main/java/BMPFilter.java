/** Filter of the Save as... chooser for BMP images. */
public class BMPFilter extends ImageFilter {

	/**
	 * Passes the extension that accept compares with lowercased file names, and the label shown
	 * after it.
	 */
	public BMPFilter() {
		super(".bmp", "BMP image");
	}
}
