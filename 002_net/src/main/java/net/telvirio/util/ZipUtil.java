/*
 * Reads, lists, unpacks and builds ZIP archives with java.util.zip streams. Each lookup scans the
 * entries in stream order, skips directories and tests names with Pattern.matches, so the pattern
 * must match the whole entry name; flags of 0 means default Pattern flags. The byte-array and
 * file-path variants of extractFile rely on the one that copies the first match to an
 * OutputStream. zip walks a file or folder recursively and writes only file entries, named with
 * '/' relative to a base folder.
 */
package net.telvirio.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZipUtil
{
	private static Logger _log = LogManager.getLogger(ZipUtil.class);

	public static byte[] extractFileData(String zipFilePath, String pathPattern) throws FileNotFoundException, IOException
	{
		return extractFileData(zipFilePath, pathPattern, 0);
	}

	public static byte[] extractFileData(String zipFilePath, String pathPattern, int flags) throws FileNotFoundException, IOException
	{
		// Holds the whole first matching entry in memory; if nothing matches,
		// FileNotFoundException propagates.
		var os = new ByteArrayOutputStream();
		extractFile(new File(zipFilePath), pathPattern, flags, os, 4096);
		return os.toByteArray();
	}

	public static String extractFile(String zipFilePath, String destPath, String pathPattern, int bufferSize) throws FileNotFoundException, IOException
	{
		return extractFile(zipFilePath, destPath, pathPattern, 0, bufferSize);
	}

	public static String extractFile(String zipFilePath, String destPath, String pathPattern, int flags, int bufferSize) throws FileNotFoundException, IOException
	{
		var os = new FileOutputStream(destPath);
		// Returns the matched entry name. On any IOException, including the FileNotFoundException
		// for no match, the partly written destination file is closed and deleted before
		// rethrowing.
		try
		{
			String zipEntryName = extractFile(new File(zipFilePath), pathPattern, flags, os, bufferSize);
			os.close();
			return zipEntryName;
		}
		catch (IOException e)
		{
			os.close();
			new File(destPath).delete();
			throw e;
		}
	}

	public static String extractFile(File zipFile, String pathPattern, int flags, OutputStream os, int bufferSize) throws FileNotFoundException, IOException
	{
		// Copies only the first matching entry and returns its name. The ZipInputStream is closed
		// whether or not a match is found, but os is left open for the caller.
		var p = (flags == 0) ? Pattern.compile(pathPattern) : Pattern.compile(pathPattern, flags);
		var zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		ZipEntry entry = null;
		while ((entry = zis.getNextEntry()) != null)
		{
			if ((entry.isDirectory() == false) && p.matcher(entry.getName()).matches() == true)
			{
				// zis reports end of stream at the end of the current entry, so the copy takes
				// only this entry's bytes.
				Utility.copyStream(zis, os, bufferSize);
				zis.close();
				return entry.getName();
			}
			zis.closeEntry();
		}
		zis.close();
		throw new FileNotFoundException(pathPattern + " is not found.");
	}

	public static InputStream extractFile(File zipFile, String pathPattern, int flags) throws FileNotFoundException, IOException
	{
		// Returns the ZipInputStream positioned at the first matching entry, so reads yield that
		// entry's bytes; the caller must close it.
		var p = (flags == 0) ? Pattern.compile(pathPattern) : Pattern.compile(pathPattern, flags);
		var zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		ZipEntry entry = null;
		while ((entry = zis.getNextEntry()) != null)
		{
			if ((entry.isDirectory() == false) && p.matcher(entry.getName()).matches() == true)
			{
				return zis;
			}
			zis.closeEntry();
		}
		throw new FileNotFoundException(pathPattern + " is not found.");
	}

	public static ArrayList<String> listFiles(String zipFilePath) throws FileNotFoundException, IOException
	{
		// The pattern ".*" lists every file entry.
		return listFiles(zipFilePath, ".*");
	}

	public static ArrayList<String> listFiles(String zipFilePath, String pathPattern) throws FileNotFoundException, IOException
	{
		return listFiles(zipFilePath, pathPattern, 0);
	}

	public static ArrayList<String> listFiles(String zipFilePath, String pathPattern, int flags) throws FileNotFoundException, IOException
	{
		// Names are returned unchanged in stream order, with directory entries left out.
		var filePathList = new ArrayList<String>();
		var p = (flags == 0) ? Pattern.compile(pathPattern) : Pattern.compile(pathPattern, flags);
		var zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
		ZipEntry entry = null;
		while ((entry = zis.getNextEntry()) != null)
		{
			if ((entry.isDirectory() == false) && p.matcher(entry.getName()).matches() == true)
			{
				filePathList.add(entry.getName());
			}
			zis.closeEntry();
		}
		zis.close();
		return filePathList;
	}

	public static void unzip(String zipFilePath, String destPath) throws FileNotFoundException, IOException
	{
		_log.info("unzip: \"" + zipFilePath + "\" to \"" + destPath + "\"");
		var zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
		ZipEntry entry = null;
		// destPath is created first so its canonical path can be computed; the trailing separator
		// makes the prefix check reject a sibling such as "/out2" when the destination is "/out".
		new File(destPath).mkdirs();
		String destCanonicalPath = new File(destPath).getCanonicalPath() + File.separator;
		while ((entry = zis.getNextEntry()) != null)
		{
			// Reject entries that would be written outside of the destination directory
			if (new File(destPath + File.separator + entry.getName()).getCanonicalPath().startsWith(destCanonicalPath) == false)
			{
				zis.close();
				throw new IOException("Invalid zip entry: " + entry.getName());
			}
			// Directory entries become folders. For files, parent folders are created as well,
			// since an archive need not contain directory entries.
			if (entry.isDirectory() == true)
				new File(destPath + File.separator + entry.getName()).mkdirs();
			else
			{
				String outPath = destPath + File.separator + entry.getName();
				new File(outPath).getParentFile().mkdirs();
				// Each output file is overwritten if it exists and is closed before the next entry
				// is read.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(outPath));
				Utility.copyStream(zis, os, 4096);
				os.close();
				os = null;
			}
			zis.closeEntry();
		}
		zis.close();
	}

	public static void zip(String srcPath, String zipFilePath) throws FileNotFoundException, IOException
	{
		_log.info("zip: \"" + srcPath + "\" to \"" + zipFilePath + "\"");
		// Compression is DEFLATE at the default level; close writes the archive's central
		// directory after the whole tree has been added.
		var zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.DEFAULT_COMPRESSION);
		// A single file is named relative to its folder, a folder's files relative to the folder.
		File src = new File(srcPath).getAbsoluteFile();
		appendZipFile(src.isDirectory() ? src.getPath() : src.getParent(), zos, src);
		zos.close();
	}

	private static String getZipEntryName(String target, String parent)
	{
		// Turns backslashes into '/' and drops parent plus one separator. Example: target
		// "C:\d\a\b.txt" with parent "C:\d" gives "a/b.txt". This works because the replacement
		// keeps the length, so parent.length() still lines up.
		return target.replaceAll("\\\\", "/").substring(parent.length() + 1);
	}

	private static void appendZipFile(String parentPath, ZipOutputStream zos, File file) throws IOException
	{
		// Recurses in listFiles order, and every entry name is computed against the same
		// parentPath that zip passed in.
		if (file.isDirectory() == true)
		{
			var files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				appendZipFile(parentPath, zos, files[i]);
			}
		}
		else
		{
			// Zip file does not have directory entry.
			String entryName = getZipEntryName(file.getPath(), parentPath);
			zos.putNextEntry(new ZipEntry(entryName));
			var is = new BufferedInputStream(new FileInputStream(file));
			Utility.copyStream(is, zos, 4096);
			is.close();
			zos.closeEntry();
		}
	}
}
