/*
 * Accepts folders and any file whose lowercased name ends with the extension, so "a.PNG" passes
 * ".png". It labels itself with the extension followed by the description.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter of the Save as... chooser for one image format. Its description starts with the
 * extension (".png"), which BayesGraph reads as the format to write.
 */
public class ImageFilter extends FileFilter {

	String extension;
	String description;

	public ImageFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f) {
		// le cartelle restano visibili per potersi spostare
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription() {
		// For example, ".png" and "PNG image" give ".png PNG image".
		return extension + " " + description;
	}
}
