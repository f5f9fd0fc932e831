/*
 * Creates a uniquely named temporary file and remembers the latest streams opened on it, so
 * delete() can close them and then remove the file. Streams should come from the open methods,
 * since delete() closes only the ones stored here.
 */
package net.telvirio.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TempFile {
	private static Logger _log = LogManager.getLogger(TempFile.class);

	private File _file;
	private InputStream _inputStream;
	private OutputStream _outputStream;

	public TempFile(String prefix) throws IOException {
		// A null suffix gives the ".tmp" extension, and a null directory uses the java.io.tmpdir
		// system property.
		_file = File.createTempFile(prefix, null, null);
	}

	/**
	 * @return the _file
	 */
	public File get_file() {
		return _file;
	}

	/**
	 * @return the _inputStream
	 */
	public InputStream get_inputStream() {
		return _inputStream;
	}

	/**
	 * @return the _outputStream
	 */
	public OutputStream get_outputStream() {
		return _outputStream;
	}

	public InputStream openInputStream() throws FileNotFoundException {
		// Each call replaces the stored stream, so delete() closes only the most recent one.
		_inputStream = new BufferedInputStream(new FileInputStream(_file));
		return _inputStream;
	}

	public OutputStream openOutputStream() throws FileNotFoundException {
		_outputStream = new BufferedOutputStream(new FileOutputStream(_file));
		return _outputStream;
	}

	public void delete() {
		// Close failures are only logged, so the file removal below still runs.
		if (_inputStream != null) {
			try {
				_inputStream.close();
			} catch (IOException e) {
				_log.info("## Ignored exception", e);
			}
		}

		if (_outputStream != null) {
			try {
				_outputStream.close();
			} catch (IOException e) {
				_log.info("## Ignored exception", e);
			}
		}

		if (_file != null) {
			_file.delete();
		}
	}
}
