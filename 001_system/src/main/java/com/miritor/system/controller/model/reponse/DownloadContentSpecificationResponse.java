/*
 * Carries five download-specification strings, created empty for setters or all at once through
 * the positional constructor.
 */
package com.miritor.system.controller.model.reponse;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class DownloadContentSpecificationResponse {
	private String downloadId;
	private String authId;
	private String authName;
	private String authKey;
	private String customName;

	/**
	 * All five parameters are Strings, so the compiler cannot catch swapped arguments; keep the
	 * order downloadId, authId, authName, authKey, customName.
	 */
	public DownloadContentSpecificationResponse(String downloadId, String authId, String authName, String authKey, String customName) {
		this.downloadId = downloadId;
		this.authId = authId;
		this.authName = authName;
		this.authKey = authKey;
		this.customName = customName;
	}
}
