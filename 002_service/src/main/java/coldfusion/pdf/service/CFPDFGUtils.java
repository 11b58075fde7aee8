package coldfusion.pdf.service;

import java.io.File;

public class CFPDFGUtils {

	/**
	 * Font folder of the operating system
	 * 
	 * @return the folder path, or null if there is none
	 */
	public static String getSystemFontPath() {
		String os = System.getProperty("os.name").toLowerCase();
		String fontPath;
		if (os.startsWith("windows")) {
			fontPath = System.getenv("WINDIR") + File.separator + "Fonts";
		} else if (os.startsWith("mac")) {
			fontPath = "/Library/Fonts";
		} else {
			fontPath = "/usr/share/fonts";
		}
		return new File(fontPath).isDirectory() ? fontPath : null;
	}
}
