/*
 * Mutable holder for the fields that decryptMetadata parses and encryptMetadata writes. get_iv
 * returns the stored array itself, so changes made to it show through.
 */
package net.calmera.bookend.office;

/**
 * Office document file meta data
 */
public class MetaData {
	private String _contentId;
	private String _dataId;
	/**
	 * Raw IV bytes; the encrypted text carries them in Base16.
	 */
	private byte[] _iv;
	/**
	 * Stays 0 when OwnerID is absent.
	 */
	private int _ownerId;
	private String _bookendServerHost;

	public String get_contentId() {
		return _contentId;
	}

	public void set_contentId(String contentId) {
		this._contentId = contentId;
	}

	public String get_dataId() {
		return _dataId;
	}

	public void set_dataId(String dataId) {
		this._dataId = dataId;
	}

	public byte[] get_iv() {
		return _iv;
	}

	public void set_iv(byte[] iv) {
		this._iv = iv;
	}

	public int get_ownerId() {
		return _ownerId;
	}

	public void set_ownerId(int ownerId) {
		this._ownerId = ownerId;
	}

	public String get_bookendServerHost() {
		return _bookendServerHost;
	}

	public void set_bookendServerHost(String bookendServerHost) {
		this._bookendServerHost = bookendServerHost;
	}
}
