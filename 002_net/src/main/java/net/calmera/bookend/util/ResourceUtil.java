/*
 * Opens classpath resources as streams, or copies them into temporary files whose paths are
 * recorded so that deleteAllTempFile can remove them together. Names are resolved by
 * EncryptorMain's class loader, optionally under the resources directory prefix.
 */
package net.calmera.bookend.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.calmera.bookend.EncryptorMain;
import net.calmera.bookend.EncryptorUtil;
import net.telvirio.util.Utility;

public class ResourceUtil {
	final static String RESOURCE_DIR = "resources";
	private static int BUFF_SIZE = 1024 * 1024;
	
	/**
	 * Shared list of every temp file handed out; only deleteAllTempFile empties it.
	 */
	static ArrayList<File> openFileList = new ArrayList<File>();
	
	public static InputStream getResourceStreamFromResourcesDir(String name)
	{
		String fullName = RESOURCE_DIR + "/" + name;

		return ResourceUtil.getResourceStream(fullName);
	}
	
	public static InputStream getResourceStream(String name)
	{
		return EncryptorMain.class.getClassLoader()
			.getResourceAsStream(name);
	}
	
	public static File getResourceFileFromResourcesDir(String name)
		throws IOException
	{
		String fullName = RESOURCE_DIR + "/" + name;

		return ResourceUtil.getResourceFile(fullName);
	}
	
	/**
	 * The temp file is created and registered before the resource is looked up, so a missing
	 * resource returns null but still leaves a registered empty file for deleteAllTempFile to
	 * remove.
	 */
	public static File getResourceFile(String name)
		throws IOException
	{
		File tempFile = EncryptorUtil.createTempFile();
		openFileList.add(tempFile);
		
		InputStream in = getResourceStream(name);
		if(in == null)
			return null;
		
		OutputStream out = new FileOutputStream(tempFile);

		try {
			Utility.copyStream(in, out, BUFF_SIZE);
		} finally {
			if(in != null)
				in.close();
			if(out != null)
				out.close();
		}
		
		return tempFile;
	}
	
	public static void deleteAllTempFile()
	{
		for(File file : openFileList) {
			try{
				file.delete();
			} catch(Throwable e){}
		}
		openFileList.clear();
	}
}
