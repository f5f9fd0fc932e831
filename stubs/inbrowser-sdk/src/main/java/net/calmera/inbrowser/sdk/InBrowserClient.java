// Stand-in for the in-browser converter SDK client: copies the input file into <outputDir>/<fileId>/ and returns that id.
package net.calmera.inbrowser.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.calmera.inbrowser.sdk.converter.model.ConverterOption;

public class InBrowserClient {
	public static class ConvertResult {
		private final String fileId;
		public ConvertResult(String fileId) { this.fileId = fileId; }
		public String getFileId() { return fileId; }
	}

	private final String email;

	public InBrowserClient(String email, String password) {
		if (email == null || email.isEmpty() || password == null) throw new IllegalArgumentException("email and password are required");
		this.email = email;
	}

	public ConvertResult convert(ConverterOption option) throws IOException {
		File input = new File(option.getInputFile());
		if (!input.isFile()) throw new IOException("input file not found: " + input);
		String fileId = UUID.nameUUIDFromBytes((email + ":" + input.getCanonicalPath()).getBytes("UTF-8")).toString().replace("-", "");
		File dir = new File(option.getOutputDir(), fileId);
		dir.mkdirs();
		Files.copy(input.toPath(), new File(dir, input.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new ConvertResult(fileId);
	}
}
