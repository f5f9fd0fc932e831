/*
 * Keeps a set of string settings in a java.util.Properties that is read from and written to one
 * file, and exposes typed getters and setters for credentials, paths, conversion, publishing and
 * viewer options. Setters change only the in-memory table, and nothing reaches disk until save()
 * is called. Getters turn the stored text into strings, booleans, ints, enum values or validated
 * integer lists. A missing key gives null for string and list getters, or a fixed default for the
 * boolean, int and enum getters. List values are parsed by EncryptorUtil and range-checked against
 * BookendView limits each time they are read.
 */
package net.calmera.bookend.bookendview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import net.calmera.bookend.EncryptorUtil;

public class BookendViewProperties {
	/**
	 * Same file serves as the source for load() and the destination that save() overwrites.
	 */
	private File _prop_file;
	/**
	 * Single shared store behind every accessor below; it holds only strings, so typed values are
	 * converted on each read and write.
	 */
	private Properties _prop;

	/**
	 * Loads at once, so a missing or unreadable file makes construction throw an IOException
	 * (FileNotFoundException for a missing file) and no object is returned.
	 */
	public BookendViewProperties(File prop_file) throws IOException {
		_prop_file = prop_file;
		_prop = new Properties();
		load();
	}

	/**
	 * Properties.load adds to the existing entries without clearing them, so a second load()
	 * overwrites keys found in the file but keeps keys that exist only in memory; the finally
	 * block closes the stream even when parsing fails.
	 */
	public void load() throws IOException {
		FileInputStream is = new FileInputStream(_prop_file);
		try {
			_prop.load(is);
		} finally {
			is.close();
		}
	}

	/**
	 * FileOutputStream truncates the file before writing, so the whole file is replaced by the
	 * current table and any key set only in memory is written out; an exception mid-write can
	 * leave the file partly written.
	 */
	public void save() throws IOException {
		FileOutputStream os = new FileOutputStream(_prop_file);
		try {
			_prop.store(os, null);
		} finally {
			os.close();
		}
	}

	// bookend server user name
	private static String USERNAME = "username";

	public String getUsername() {
		return getProperty(USERNAME);
	}

	public void setUsername(String value) {
		setProperty(USERNAME, value);
	}

	// bookend server user password
	private static String PASSWORD = "password";

	public String getPassword() {
		return getProperty(PASSWORD);
	}

	public void setPassword(String value) {
		setProperty(PASSWORD, value);
	}

	// --------------------------------------------
	// Application Internal Setting
	// --------------------------------------------

	// ghostscript application path
	private static String GHOSTSCRIPT_PATH = "ghostscript.path";

	public String getGhostScriptPath() {
		return getProperty(GHOSTSCRIPT_PATH);
	}

	public void setGhostScriptPath(String value) {
		setProperty(GHOSTSCRIPT_PATH, value);
	}

	// --------------------------------------------
	// Input Setting
	// --------------------------------------------

	// input file path
	private static String INPUT_FILE_PATH = "input.file.path";

	public String getInputFilePath() {
		return getProperty(INPUT_FILE_PATH);
	}

	public void setInputFilePath(String value) {
		setProperty(INPUT_FILE_PATH, value);
	}

	// --------------------------------------------
	// Output Setting
	// --------------------------------------------

	// local directory path for output
	private static String OUTPUT_DIRECTORY_PATH = "output.directory.path";

	public String getOutputDirectoryPath() {
		return getProperty(OUTPUT_DIRECTORY_PATH);
	}

	public void setOutputDirectoryPath(String value) {
		setProperty(OUTPUT_DIRECTORY_PATH, value);
	}

	// --------------------------------------------
	// Convert Setting
	// --------------------------------------------
	private boolean defaultGraphicQuality = true;

	private static String GRAPHIC_QUALITY_ENABLE = "graphic.quality.enable";

	/**
	 * Returns true when the key is absent; when present, only the trimmed text "true" in any
	 * letter case reads as true, so "yes" or "1" read as false.
	 */
	public boolean isGraphicQualityEnable() {
		Boolean value = getPropertyByBoolean(GRAPHIC_QUALITY_ENABLE);
		return (value != null) ? value : defaultGraphicQuality;
	}

	public void setGraphicQualityEnable(boolean value) {
		setPropertyByBoolean(GRAPHIC_QUALITY_ENABLE, value);
	}

	private boolean defaultTextQuality = true;

	private static String TEXT_QUALITY_ENABLE = "text.quality.enable";

	public boolean isTextQualityEnable() {
		Boolean value = getPropertyByBoolean(TEXT_QUALITY_ENABLE);
		return (value != null) ? value : defaultTextQuality;
	}

	public void setTextQualityEnable(boolean value) {
		setPropertyByBoolean(TEXT_QUALITY_ENABLE, value);
	}

	private static String SCRAMBLE = "scramble";

	public String getScramble() {
		return getProperty(SCRAMBLE);
	}

	/**
	 * Validates on every call: null when unset, otherwise exactly two numbers within the scramble
	 * bounds or IllegalArgumentException; setScramble stores text unchecked, so a bad value only
	 * fails here.
	 */
	public ArrayList<Integer> getScrambleByArrayList() {
		return getScrambleValueByArrayList(getProperty(SCRAMBLE));
	}

	public void setScramble(String value) {
		setProperty(SCRAMBLE, value);
	}

	// --------------------------------------------
	// Publish Setting
	// --------------------------------------------

	private BookendViewPublishType defaultPublishtype = BookendViewPublishType.S3;

	private static String PUBLISH_TYPE = "publish.type";

	/**
	 * Starts from the S3 default, which applies only when the key is absent; a stored 1 gives
	 * WEB_SERVER, 2 gives S3, another number throws IllegalArgumentException from typeFromValue,
	 * and non-numeric text throws NumberFormatException.
	 */
	public BookendViewPublishType getPublishType() {
		BookendViewPublishType type = defaultPublishtype;
		Integer value = getPropertyByInt(PUBLISH_TYPE);
		if (value != null) {
			type = BookendViewPublishType.typeFromValue(value);
		}
		return type;
	}

	public void setPublishType(BookendViewPublishType type) {
		// Stores the enum's numeric code rather than its name, so getValue and typeFromValue must
		// stay in step for a saved value to read back as the same type.
		setPropertyByInt(PUBLISH_TYPE, type.getValue());
	}

	private static String S3_API_KEY = "s3.api.key";

	public String getS3ApiKey() {
		return getProperty(S3_API_KEY);
	}

	public void setS3ApiKey(String value) {
		setProperty(S3_API_KEY, value);
	}

	private static String S3_SECRET_KEY = "s3.secret.key";

	public String getS3SecretKey() {
		return getProperty(S3_SECRET_KEY);
	}

	public void setS3SecretKey(String value) {
		setProperty(S3_SECRET_KEY, value);
	}

	private static String S3_BUCKET_NAME = "s3.bucket.name";

	public String getS3BucketName() {
		return getProperty(S3_BUCKET_NAME);
	}

	public void setS3BucketName(String value) {
		setProperty(S3_BUCKET_NAME, value);
	}

	private static String AWS_CLOUDFLONT_HOST = "aws.cloudfront.host";

	public String getAwsCloudFrontHost() {
		return getProperty(AWS_CLOUDFLONT_HOST);
	}

	public void setAwsCloudFrontHost(String value) {
		setProperty(AWS_CLOUDFLONT_HOST, value);
	}

	private static String AWS_CLOUDFLONT_KEY_ID = "aws.cloudfront.key.id";

	public String getAwsCloudFrontKeyID() {
		return getProperty(AWS_CLOUDFLONT_KEY_ID);
	}

	public void setAwsCloudFrontKeyID(String value) {
		setProperty(AWS_CLOUDFLONT_KEY_ID, value);
	}

	private static String AWS_CLOUDFLONT_KEY_PATH = "aws.cloudfront.key.path";

	public String getAwsCloudFrontKeyPath() {
		return getProperty(AWS_CLOUDFLONT_KEY_PATH);
	}

	public void setAwsCloudFrontKeyPath(String value) {
		setProperty(AWS_CLOUDFLONT_KEY_PATH, value);
	}

	private static String WEB_SERVER_URL = "webserver.url";

	public String getWebServerUrl() {
		return getProperty(WEB_SERVER_URL);
	}

	public void setWebServerUrl(String value) {
		setProperty(WEB_SERVER_URL, value);
	}

	// --------------------------------------------
	// Advanced Setting
	// --------------------------------------------

	private static String CONVERT_SIZE = "convert.size";

	public String getConvertSize() {
		return getProperty(CONVERT_SIZE);
	}

	/**
	 * Three values are required, each checked against its own bounds (thumb, small, medium in that
	 * order); null when unset.
	 */
	public ArrayList<Integer> getConvertSizeByArrayList() {
		return getConvertSizeValueByArrayList(getProperty(CONVERT_SIZE));
	}

	public void setConvertSize(String value) {
		setProperty(CONVERT_SIZE, value);
	}

	private BookendViewConvertType defaultConvertType = BookendViewConvertType.SERVER;

	private static String CONVERT_TYPE = "convert.type";

	/**
	 * Uses SERVER only when the key is absent; a stored number is passed to
	 * BookendViewConvertType.typeFromValue, and non-numeric text throws NumberFormatException.
	 */
	public BookendViewConvertType getConvertType() {
		BookendViewConvertType type = defaultConvertType;
		Integer value = getPropertyByInt(CONVERT_TYPE);
		if (value != null) {
			type = BookendViewConvertType.typeFromValue(value);
		}
		return type;
	}

	public void setConvertType(BookendViewConvertType type) {
		setPropertyByInt(CONVERT_TYPE, type.getValue());
	}

	private static String CONVERT_DPI = "convert.dpi";

	public String getConvertDPI() {
		return getProperty(CONVERT_DPI);
	}

	/**
	 * Reads the same key through getConvertDPI, then requires three values all within the single
	 * MIN_DPI to MAX_DPI range.
	 */
	public ArrayList<Integer> getConvertDPIByArrayList() {
		return getConvertDPIValueByArrayList(getConvertDPI());
	}

	public void setConvertDPI(String value) {
		setProperty(CONVERT_DPI, value);
	}

	private int defaultExpiryTime = 0;

	private static String EXPIRY_TIME = "expiry.time";

	/**
	 * Returns the stored integer, or 0 when the key is absent.
	 */
	public int getExpiryTime(int size) {
		Integer value = getPropertyByInt(EXPIRY_TIME);
		return (value != null) ? value : defaultExpiryTime;
	}

	public void setExpiryTime(int value) {
		setPropertyByInt(EXPIRY_TIME, value);
	}

	private static String IMAGE_FORMAT = "image.format";

	public String getImageFormat() {
		return getProperty(IMAGE_FORMAT);
	}

	public void setImageFormat(String value) {
		// Accepts only "jpg" or "png" in any letter case and stores the text as given, so "PNG"
		// stays "PNG"; a rejected value leaves the table unchanged, and null throws
		// NullPointerException from compareToIgnoreCase.
		if (value.compareToIgnoreCase("jpg") != 0
				&& value.compareToIgnoreCase("png") != 0) {
			throw new IllegalArgumentException("bookend-view-format has invalid vlaue: \"" + value + "\"");
		}
		setProperty(IMAGE_FORMAT, value);
	}

	private static String VIEWER_URL = "viewer.url";

	public String getViewerUrl() {
		return getProperty(VIEWER_URL);
	}

	public void setViewerUrl(String value) {
		setProperty(VIEWER_URL, value);
	}

	private static String CONVERT_SIZE_PER_PAGE = "convert.size_per_page";

	private boolean defaultSizePerPage = true;

	/**
	 * Defaults to true when absent; any present text other than "true" reads as false.
	 */
	public boolean isConvertSizePerPage() {
		Boolean value = getPropertyByBoolean(CONVERT_SIZE_PER_PAGE);
		return (value != null) ? value : defaultSizePerPage;
	}

	public void setConvertSizePerPage(boolean value) {
		setPropertyByBoolean(CONVERT_SIZE_PER_PAGE, value);
	}

	private boolean defaultCloudFrontEnabled = true;

	private static String CLOUDFRONT_ENABLED = "cloudfront.enabled";

	/**
	 * Defaults to true when absent, using the same true-only parsing as the other boolean flags.
	 */
	public boolean isCloudFrontEnabled() {
		Boolean value = getPropertyByBoolean(CLOUDFRONT_ENABLED);
		return (value != null) ? value : defaultCloudFrontEnabled;
	}

	public void setCloudFrontEnabled(boolean value) {
		setPropertyByBoolean(CLOUDFRONT_ENABLED, value);
	}

	private static String CLOUDFRONT_URL = "cloudfront.url";

	/**
	 * Reads "cloudfront.url", a separate key from "aws.cloudfront.host" above.
	 */
	public String getCoudFrontUrl() {
		return getProperty(CLOUDFRONT_URL);
	}

	public void setCloudFrontUrl(String value) {
		setProperty(CLOUDFRONT_URL, value);
	}

	// --------------------------------------------
	// Internal Operation
	// --------------------------------------------

	private String getProperty(String key) {
		// Returns null for a missing key, and every plain string getter passes that null straight
		// to its caller.
		return _prop.getProperty(key);
	}

	/**
	 * Gives null only when the key is absent; Integer.parseInt does no trimming, so text such as "
	 * 2" throws NumberFormatException, which reaches the public getter unchanged.
	 */
	private Integer getPropertyByInt(String key) {
		Integer propInt = null;
		String propStr = _prop.getProperty(key);
		if (propStr != null) {
			propInt = Integer.parseInt(propStr);
		}
		return propInt;
	}

	/**
	 * Trims before comparing, so " TRUE " reads as true; null is kept for an absent key so callers
	 * can pick their own default.
	 */
	private Boolean getPropertyByBoolean(String key) {
		Boolean propBoolean = null;
		String propStr = _prop.getProperty(key);
		if (propStr != null) {
			propBoolean = propStr.trim().equalsIgnoreCase("true") ? true
					: false;
		}
		return propBoolean;
	}

	/**
	 * Properties rejects a null value with NullPointerException, so string setters cannot remove a
	 * key by passing null.
	 */
	private void setProperty(String key, String value) {
		_prop.setProperty(key, value);
	}

	/**
	 * Writes the decimal text that getPropertyByInt later parses back.
	 */
	private void setPropertyByInt(String key, int value) {
		_prop.setProperty(key, String.valueOf(value));
	}

	private void setPropertyByBoolean(String key, boolean value) {
		_prop.setProperty(key, value ? "true" : "false");
	}

	// ---------------------------------
	// internal operation
	// ---------------------------------
	private ArrayList<Integer> getConvertDPIValueByArrayList(String propertyValue) {
		// An unset key yields a null list rather than an exception.
		if (propertyValue == null)
			return null;

		final int minDPI = BookendView.MIN_DPI;
		final int maxDPI = BookendView.MAX_DPI;

		// Parsing is delegated to EncryptorUtil; the count is checked before any range so a short
		// list fails with the format message.
		ArrayList<Integer> value = EncryptorUtil.getIntArrayFromString(propertyValue);
		// Exactly three entries are required; two or four values throw even if each is in range.
		if (value.size() != 3) {
			throw new IllegalArgumentException("bookend-view-dpi has invalid format: \""
					+ propertyValue + "\"");
		}

		// Bounds are inclusive: a value equal to MIN_DPI or MAX_DPI passes, and one value outside
		// rejects the whole list.
		for (Integer i : value) {
			if (i < minDPI || i > maxDPI) {
				throw new IllegalArgumentException(
						"bookend-view-dpi vlaue " + i + " must be between "
								+ minDPI + " and " + maxDPI + ".");
			}
		}

		return value;
	}

	private ArrayList<Integer> getConvertSizeValueByArrayList(String propertyValue) {
		if (propertyValue == null)
			return null;

		final int minThumbSize = BookendView.MIN_THUMB_SIZE;
		final int maxThumbSize = BookendView.MAX_THUMB_SIZE;
		final int minSmallSize = BookendView.MIN_SMALL_SIZE;
		final int maxSmallSize = BookendView.MAX_SMALL_SIZE;
		final int minMediumSize = BookendView.MIN_MEDIUM_SIZE;
		final int maxMediumSize = BookendView.MAX_MEDIUM_SIZE;

		ArrayList<Integer> value = EncryptorUtil
				.getIntArrayFromString(propertyValue);
		// Exactly three entries, matched by position to the thumb, small and medium bounds.
		if (value.size() != 3) {
			throw new IllegalArgumentException(
					"bookend-view-size has invalid format: \""
							+ propertyValue + "\"");
		}

		// Position 0 is checked only against the thumb bounds, so swapping entries can fail even
		// when every value fits some range.
		if (value.get(0) < minThumbSize || value.get(0) > maxThumbSize) {
			throw new IllegalArgumentException("bookend-view-size vlaue "
					+ value.get(0) + " must be between " + minThumbSize + " and "
					+ maxThumbSize + ".");
		}

		if (value.get(1) < minSmallSize || value.get(1) > maxSmallSize) {
			throw new IllegalArgumentException("bookend-view-size vlaue "
					+ value.get(1) + " must be between " + minSmallSize + " and "
					+ maxSmallSize + ".");
		}

		if (value.get(2) < minMediumSize || value.get(2) > maxMediumSize) {
			throw new IllegalArgumentException("bookend-view-size vlaue "
					+ value.get(2) + " must be between " + minMediumSize + " and "
					+ maxMediumSize + ".");
		}

		return value;
	}

	private ArrayList<Integer> getScrambleValueByArrayList(String propertyValue) {
		if (propertyValue == null)
			return null;

		final int minScramble = BookendView.MIN_SCRAMBLE_SIZE;
		final int maxScramble = BookendView.MAX_SCRAMBLE_SIZE;

		ArrayList<Integer> value = EncryptorUtil
				.getIntArrayFromString(propertyValue);
		// Exactly two entries are required.
		if (value.size() != 2) {
			throw new IllegalArgumentException(
					"bookend-view-scramble has invalid format: \""
							+ propertyValue + "\"");
		}

		// Both entries share one inclusive scramble range; the first out-of-range value, checked
		// in order, is the one reported.
		for (int i = 0; i < 2; i++) {
			if (value.get(i) < minScramble || value.get(i) > maxScramble) {
				throw new IllegalArgumentException(
						"bookend-view-scramble vlaue " + value.get(i)
								+ " must be between " + minScramble + " and "
								+ maxScramble + ".");
			}
		}

		return value;
	}
}
