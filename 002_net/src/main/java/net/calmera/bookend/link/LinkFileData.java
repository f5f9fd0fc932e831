/*
 * Holds the values read from one link ticket file: LinkFileUtil.getFileData fills it from XML
 * element text, and LinkFileEncryptor reads the title, author and distributor fields to fill in
 * empty option values. Every String field starts as an empty string and the owner ID starts at 0,
 * so a new object returns "" and 0 until a setter is called.
 */
package net.calmera.bookend.link;

public class LinkFileData {
    private String _title = "";
    private String _author = "";
    private String _distributorName = "";
    private String _distributorURL = "";
    private String _contentsID = "";
    /**
     * Hex text from the IV element; getFileDataWithDecrypt decodes the same element with base16dec
     * to get the IV bytes.
     */
    private String _iv = "";
    /**
     * Stays 0 when the ticket's OwnerID element is empty, because getFileData calls the setter
     * only for non-empty text.
     */
    private int _ownerID = 0;
    private String _url = "";
    private String _type = "";

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_author() {
        return _author;
    }

    public void set_author(String _author) {
        this._author = _author;
    }

    public String get_distributorName() {
        return _distributorName;
    }

    public void set_distributorName(String _distributorName) {
        this._distributorName = _distributorName;
    }

    public String get_distributorURL() {
        return _distributorURL;
    }

    public void set_distributorURL(String _distributorURL) {
        this._distributorURL = _distributorURL;
    }

    public String get_contentsID() {
        return _contentsID;
    }

    public void set_contentsID(String _contentsID) {
        this._contentsID = _contentsID;
    }

    public String get_iv() {
        return _iv;
    }

    public void set_iv(String _iv) {
        this._iv = _iv;
    }

    public int get_ownerID() {
        return _ownerID;
    }

    public void set_ownerID(int _id) {
        this._ownerID = _id;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String url) {
        this._url = url;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }
}
