/*
 * Loads one properties file into shared static state and returns four message texts from it by
 * key. load must run before any getter, because the getters read _properties, which stays null
 * until then.
 */
package net.calmera.bookend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class ParameterProperty {
	

	
	private static Properties _properties = null;
	
	/**
	 * Each call replaces the previous set. The file is read as UTF-8, and the stream is closed
	 * even if parsing fails. If the file cannot be opened, _properties is already a fresh empty
	 * set, so the getters return null.
	 */
	public static void load(File f) throws FileNotFoundException, IOException {

		_properties = new Properties();
		
		FileInputStream fis;
		fis = new FileInputStream(f);
		try {
			InputStreamReader in = new InputStreamReader(fis ,"UTF-8");
			_properties.load(in);
		} finally {
			fis.close();
		}
	}
	
	private static final String PROP_PPDF_DEFAULT_MSG1_EN = "ppdf.default_msg1.en";
	private static final String PROP_PPDF_DEFAULT_MSG1_JP = "ppdf.default_msg1.jp";
	private static final String PROP_PPDF_DEFAULT_MSG2_EN = "ppdf.default_msg2.en";
	private static final String PROP_PPDF_DEFAULT_MSG2_JP = "ppdf.default_msg2.jp";
	
	
	/**
	 * Returns null when the loaded file lacks this key.
	 */
	public static String getPpdfDefaultMsg1_en() {
		return _properties.getProperty(ParameterProperty.PROP_PPDF_DEFAULT_MSG1_EN);
	}
	
	public static String getPpdfDefaultMsg1_jp() {
		return _properties.getProperty(ParameterProperty.PROP_PPDF_DEFAULT_MSG1_JP);
	}
	
	public static String getPpdfDefaultMsg2_en() {
		return _properties.getProperty(ParameterProperty.PROP_PPDF_DEFAULT_MSG2_EN);
	}
	
	public static String getPpdfDefaultMsg2_jp() {
		return _properties.getProperty(ParameterProperty.PROP_PPDF_DEFAULT_MSG2_JP);
	}
}
