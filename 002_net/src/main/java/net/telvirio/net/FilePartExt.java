package net.telvirio.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * ファイル名を charset でエンコードして送る FilePart (標準の FilePart は ASCII でしか送らない)
 */
public class FilePartExt extends FilePart {

	public FilePartExt(String name, String fileName, File file, String contentType, String charset) throws FileNotFoundException {
		super(name, fileName, file, contentType, charset);
	}

	@Override
	protected void sendDispositionHeader(OutputStream out) throws IOException {
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		out.write(EncodingUtil.getAsciiBytes(getName()));
		out.write(QUOTE_BYTES);
		String filename = getSource().getFileName();
		if (filename != null) {
			out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
			out.write(QUOTE_BYTES);
			out.write(getCharSet() == null ? EncodingUtil.getAsciiBytes(filename) : filename.getBytes(getCharSet()));
			out.write(QUOTE_BYTES);
		}
	}
}
