/*
 * Builds the converter's application settings from BookendViewAPI's current host and SSL flag plus
 * the proxy fields of a ServerInfo, and hands them to ConfigProperties; delete removes
 * app.properties. The converter calls create before a local conversion and delete afterwards.
 */
package net.calmera.bookend.bookendview;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import net.calmera.bookend.bookendview.api.BookendViewAPI;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.inbrowser.sdk.ConfigProperties;
import net.telvirio.util.StringUtil;

public class BookendViewAppProperties
{
	private static final String PROP_FILE_NAME = "app.properties";

	private static final String BOOKEND_INBROWSER_SERVER = "bookend.inbrowser.server";
	private static final String GHOSTSCRIPT_THREADS = "ghostscript.threads";
	private static final String PROXY_HOST = "proxy.host";
	private static final String PROXY_PORT = "proxy.port";
	private static final String PROXY_USER = "proxy.user";
	private static final String PROXY_PASS = "proxy.pass";


	public static void create(ServerInfo serverInfo) throws IOException
	{
		Properties prop = new Properties();
		prop.setProperty(BOOKEND_INBROWSER_SERVER, (BookendViewAPI.getUseSSL() ? "https://" : "http://") + BookendViewAPI.getServerHost() + "/inbrview/");
		prop.setProperty(GHOSTSCRIPT_THREADS, "1");

		if( StringUtil.isNotEmpty(serverInfo.get_proxyHost()) )
		{
			prop.setProperty(PROXY_HOST, serverInfo.get_proxyHost());
			prop.setProperty(PROXY_PORT, String.valueOf(serverInfo.get_proxyPort()));
			// Credentials are added only when a proxy host is set and both the username and the
			// password are non-empty.
			if( StringUtil.isNotEmpty(serverInfo.get_proxyUsername()) && StringUtil.isNotEmpty(serverInfo.get_proxyPassword()))
			{
				prop.setProperty(PROXY_USER, serverInfo.get_proxyUsername());
				prop.setProperty(PROXY_PASS, serverInfo.get_proxyPassword());
			}
		}

		ConfigProperties.getInstance().setConfig( prop );
	}

	public static void delete()
	{
		// The name resolves against the working directory; File.delete returns false for a missing
		// file, and that result is ignored.
		File f = new File(PROP_FILE_NAME);
		f.delete();
	}
}
