package net.calmera.bookend.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Random;

import net.calmera.bookend.data.Position;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PDF関連ユーティリティ
 */
public class PDFUtil {

	private static Logger _log = LogManager.getLogger(PDFUtil.class);

	private static final String DOMAIN_TAG = "##DOMAIN##";

	/**
	 * PDFファイルの種類を判定する (1: PDF, 2: KRPDF, 10: KRPDFX)。
	 * Bookendで暗号化したPDFは平文のXMPに krns:ptp (3 = KRPDFX) を持つ。
	 */
	public static int checkFileType(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long pos = FileUtil.find(raf, "<krns:ptp>".getBytes());
			if (pos == -1) {
				return 1;
			}
			raf.seek(pos + "<krns:ptp>".length());
			return (raf.read() == '3') ? 10 : 2;
		} finally {
			raf.close();
		}
	}

	/**
	 * PDFのリテラル文字列用にエスケープする。
	 */
	public static byte[] escapePdfStringData(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		for (byte b : data) {
			switch (b) {
			case '(': case ')': case '\\':
				out.write('\\');
				out.write(b);
				break;
			case '\r':
				out.write('\\');
				out.write('r');
				break;
			case '\n':
				out.write('\\');
				out.write('n');
				break;
			default:
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	/**
	 * 透かし用のランダムな英数字文字列を生成する。
	 */
	public static String generateDummyText() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		int len = 8 + r.nextInt(9);
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(r.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/**
	 * BookENDのdocument level javascriptを組み立てる。
	 * jsDirを指定した場合は krlib.js, krppdf.js, krauth.js をそこから読み込む。
	 */
	public static String getDocumentJavaScriptOfBookend(String jsDir, boolean debug, boolean ppdf, String domain)
			throws IOException {
		String lib, ppdfJs, auth;
		if (StringUtil.isNotEmpty(jsDir)) {
			lib = FileUtil.read(jsDir + File.separator + "krlib.js", "UTF-8");
			ppdfJs = ppdf ? FileUtil.read(jsDir + File.separator + "krppdf.js", "UTF-8") : "";
			auth = FileUtil.read(jsDir + File.separator + "krauth.js", "UTF-8");
		} else {
			lib = debug ? PdfJS.KRLIB_DBG : PdfJS.KRLIB;
			ppdfJs = ppdf ? (debug ? PdfJS.KRPPDF_DBG : PdfJS.KRPPDF) : "";
			auth = debug ? PdfJS.KRAUTH_DBG : PdfJS.KRAUTH;
		}
		return (lib + ppdfJs + auth).replace(DOMAIN_TAG, domain == null ? "" : domain);
	}

	/**
	 * fromの位置以降で最初の文字列オブジェクトの開始位置 '(' を返す。見つからなければ-1。
	 */
	public static long getStartStringPosition(RandomAccessFile f, long from, long to) throws IOException {
		return FileUtil.find(f, "(".getBytes(), from, to);
	}

	/**
	 * startの '(' に対応する ')' の位置を返す (エスケープと入れ子を考慮)。見つからなければ-1。
	 */
	public static long getEndStringPosition(RandomAccessFile f, long start, long to) throws IOException {
		long base = f.getFilePointer();
		try {
			long end = (to == -1) ? f.length() : to;
			f.seek(start);
			int depth = 0;
			for (long p = start; p < end; p++) {
				int c = f.read();
				if (c == -1) {
					break;
				}
				if (c == '\\') {
					f.read();
					p++;
				} else if (c == '(') {
					depth++;
				} else if (c == ')' && --depth == 0) {
					return p;
				}
			}
			return -1;
		} finally {
			f.seek(base);
		}
	}

	/**
	 * 回転を考慮したページ座標系の原点を返す。
	 */
	public static Position getPageOrigin(PdfReader reader, int page) {
		Rectangle r = getPageRectWithRotate(reader, page);
		return new Position(r.getLeft(), r.getBottom());
	}

	/**
	 * 回転を考慮したページ(CropBox)の矩形を返す。
	 */
	public static Rectangle getPageRectWithRotate(PdfReader reader, int page) {
		Rectangle r = reader.getCropBox(page);
		int rotation = reader.getPageRotation(page);
		while (rotation > 0) {
			r = r.rotate();
			rotation -= 90;
		}
		return r;
	}

	/**
	 * パスワード付きPDFのセキュリティを解除した一時ファイルを返す。
	 */
	public static File unlockPDF(File file, String password) throws IOException, DocumentException {
		File out = File.createTempFile("_BE", ".pdf");
		out.deleteOnExit();
		InputStream is = new FileInputStream(file);
		OutputStream os = new FileOutputStream(out);
		try {
			unlockPDF(is, os, password);
		} finally {
			is.close();
			os.close();
		}
		return out;
	}

	/**
	 * パスワード付きPDFを読み込み、暗号化せずに書き出す。
	 */
	public static void unlockPDF(InputStream is, OutputStream os, String password) throws IOException, DocumentException {
		_log.info("unlock PDF...");
		PdfReader reader = new PdfReader(is, password == null ? null : password.getBytes("ISO-8859-1"));
		PdfStamper stamper = new PdfStamper(reader, os);
		stamper.close();
		reader.close();
	}
}
