package net.calmera.bookend.office;

/**
 * Office Open XMLファイル情報 (docProps/core.xml)
 */
public class OfficeFileInfo {
	private int _filetype;
	private String _title;
	private String _subject;
	private String _creator;
	private String _keywords;
	private String _description;
	private String _lastModifiedBy;
	private String _revision;
	private String _created;
	private String _modified;

	public int get_filetype() {
		return _filetype;
	}

	public void set_filetype(int filetype) {
		this._filetype = filetype;
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String title) {
		this._title = title;
	}

	public String get_subject() {
		return _subject;
	}

	public void set_subject(String subject) {
		this._subject = subject;
	}

	public String get_creator() {
		return _creator;
	}

	public void set_creator(String creator) {
		this._creator = creator;
	}

	public String get_keywords() {
		return _keywords;
	}

	public void set_keywords(String keywords) {
		this._keywords = keywords;
	}

	public String get_description() {
		return _description;
	}

	public void set_description(String description) {
		this._description = description;
	}

	public String get_lastModifiedBy() {
		return _lastModifiedBy;
	}

	public void set_lastModifiedBy(String lastModifiedBy) {
		this._lastModifiedBy = lastModifiedBy;
	}

	public String get_revision() {
		return _revision;
	}

	public void set_revision(String revision) {
		this._revision = revision;
	}

	public String get_created() {
		return _created;
	}

	public void set_created(String created) {
		this._created = created;
	}

	public String get_modified() {
		return _modified;
	}

	public void set_modified(String modified) {
		this._modified = modified;
	}
}
