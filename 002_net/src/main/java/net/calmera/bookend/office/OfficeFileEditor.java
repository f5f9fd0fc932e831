package net.calmera.bookend.office;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.ZipUtil;

/**
 * Office Open XMLファイル(ZIP)の展開・再圧縮を行うクラス
 */
public class OfficeFileEditor {

	/** パッケージの先頭に置くコンテントタイプ定義 */
	private static final String CONTENT_TYPES = "[Content_Types].xml";

	/**
	 * Office Open XMLファイルを一時ディレクトリに展開する。
	 * @param file Office Open XMLファイル
	 * @return 展開先ディレクトリ
	 */
	public static File unzipFile(File file) throws IOException {
		File dir = FileUtil.createTempDir();
		ZipUtil.unzip(file.getAbsolutePath(), dir.getAbsolutePath());
		return dir;
	}

	/**
	 * 展開したディレクトリをOffice Open XMLファイルに圧縮する ([Content_Types].xml を先頭に置く)。
	 * @param dir 展開したディレクトリ
	 * @param out 出力ファイル
	 */
	public static void zipFile(File dir, File out) throws IOException {
		ArrayList<File> files = FileUtil.listFilesRecursive(dir);
		String base = dir.getCanonicalPath();
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(out)));
		try {
			File ct = new File(dir, CONTENT_TYPES);
			if (ct.isFile()) {
				addEntry(zos, ct, CONTENT_TYPES);
			}
			for (File f : files) {
				String name = f.getCanonicalPath().substring(base.length() + 1).replace('\\', '/');
				if (f.isFile() && !name.equals(CONTENT_TYPES)) {
					addEntry(zos, f, name);
				}
			}
		} finally {
			zos.close();
		}
	}

	private static void addEntry(ZipOutputStream zos, File f, String name) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		InputStream is = new FileInputStream(f);
		try {
			Utility.copyStream(is, zos, 4096);
		} finally {
			is.close();
		}
		zos.closeEntry();
	}
}
