// Stand-in for the in-browser converter SDK's conversion options (plain bean).
package net.calmera.inbrowser.sdk.converter.model;

public class ConverterOption {
	private String libGhostScript, inputFile, outputDir, scramble, convertSize, s3ApiKey, s3SecretKey, s3BucketName;
	private String awsCloudfrontHostName, awsCloudfrontKeyID, awsCloudfrontPrivateKeyPath, webServerUrl;
	private boolean highGraphicQuality, highTextQuality;
	private int publishType;

	public void setLibGhostScript(String v) { libGhostScript = v; }
	public String getLibGhostScript() { return libGhostScript; }
	public void setInputFile(String v) { inputFile = v; }
	public String getInputFile() { return inputFile; }
	public void setOutputDir(String v) { outputDir = v; }
	public String getOutputDir() { return outputDir; }
	public void setScramble(String v) { scramble = v; }
	public void setConvertSize(String v) { convertSize = v; }
	public void setS3ApiKey(String v) { s3ApiKey = v; }
	public void setS3SecretKey(String v) { s3SecretKey = v; }
	public void setS3BucketName(String v) { s3BucketName = v; }
	public void setAwsCloudfrontHostName(String v) { awsCloudfrontHostName = v; }
	public void setAwsCloudfrontKeyID(String v) { awsCloudfrontKeyID = v; }
	public void setAwsCloudfrontPrivateKeyPath(String v) { awsCloudfrontPrivateKeyPath = v; }
	public void setWebServerUrl(String v) { webServerUrl = v; }
	public void setHighGraphicQuality(boolean v) { highGraphicQuality = v; }
	public void setHighTextQuality(boolean v) { highTextQuality = v; }
	public void setPublishType(int v) { publishType = v; }
	public int getPublishType() { return publishType; }
}
