/*
 * Holds one key: the hex key, key ID and revision number are set at construction. The sub-key ID
 * starts at 0 and is the only field changeable later, through setSubKeyID.
 */
package net.telvirio;

public class MediaKey {

	public static final String RCSID = "$Id$";

	private String _keyID;
	private String _hexKey;
	private int _revisionNo;
	private int _subKeyID;
	
	/**
	 * Parameter order is hex key first, then key ID, the reverse of the field declarations.
	 */
	public MediaKey(final String hexKey,final String keyID,final int revisionNo){
		this._hexKey = hexKey;
		this._keyID = keyID;
		this._revisionNo = revisionNo;
		this._subKeyID = 0;
	}
	
	public String getKeyID(){
		return this._keyID;
	}
	
	public String getHexKey(){
		return this._hexKey;
	}
	
	public int getRevisionNo(){
		return this._revisionNo;
	}
	
	public int getSubKeyID(){
		return this._subKeyID;
	}
	
	public void setSubKeyID(int subKeyID){
		this._subKeyID = subKeyID;
	}
	
}
