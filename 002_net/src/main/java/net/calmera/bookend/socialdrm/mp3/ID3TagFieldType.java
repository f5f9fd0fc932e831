/*
 * Frame kinds that the frame parsers hand to the separator search.
 */
package net.calmera.bookend.socialdrm.mp3;

public enum ID3TagFieldType {

	/** COMMフレーム */
	COMM,
	/** TXXXフレーム */
	TXXX,
	
	;
	
}
