// Stand-in for the in-browser converter SDK's configuration holder (the real SDK is not served by any registry).
package net.calmera.inbrowser.sdk;

import java.util.Properties;

public class ConfigProperties {
	private static final ConfigProperties INSTANCE = new ConfigProperties();
	private Properties config = new Properties();

	public static ConfigProperties getInstance() { return INSTANCE; }
	public void setConfig(Properties config) { this.config = config; }
	public Properties getConfig() { return config; }
}
