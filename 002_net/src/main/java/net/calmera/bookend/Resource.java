/*
 * Looks up messages in a properties bundle named resource, reading the file as UTF-8 rather than
 * the ISO-8859-1 that PropertyResourceBundle assumes for a byte stream. getString asks
 * ResourceBundle.getBundle for that bundle through a custom Control, whose newBundle opens the
 * properties resource with the given class loader and parses it through a UTF-8 reader.
 */
package net.calmera.bookend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * <pre>
 * Resource file management class.
 * </pre>
 *
 */
public class Resource
{
    /** CVS Id keyword */
    public final static String RCSID = "$Id$";

	private static Logger _log = LogManager.getLogger(Resource.class);
	
	/**
	 * プロパティファイル読み込み時にUTF-8で解釈する
	 */
	private static ResourceBundle.Control UTF8_ENCODING_CONTROL =
			new ResourceBundle.Control() {
				
		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format,
								ClassLoader loader, boolean reload)
									throws IllegalAccessException, InstantiationException, IOException {
			
			// bundle名を取得
			String bundleName = toBundleName(baseName, locale);
			// リソース名を取得
			String resourceName = toResourceName(bundleName, "properties");

			PropertyResourceBundle bundle = null;

			// The three resources close in reverse order when the block ends. The format argument
			// is never checked, so the properties file is parsed for whichever format getBundle
			// asks about first.
			try (InputStream stream = loader.getResourceAsStream(resourceName);
					InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {

				bundle = new PropertyResourceBundle(bufferedReader);
			}
			return bundle;
		}
	};
	
	/**
	 * Get resource message matches key 
	 */
	public static String getString(String key) {
		// getBundle caches bundles under the default time-to-live of this Control, so the file is
		// normally parsed once and later calls reuse it.
		ResourceBundle rb = ResourceBundle.getBundle("resource", UTF8_ENCODING_CONTROL);
		// ResourceBundle.getString throws MissingResourceException when the key is absent from the
		// bundle and its parents.
		String val = rb.getString(key);
		return val;
	}
}
