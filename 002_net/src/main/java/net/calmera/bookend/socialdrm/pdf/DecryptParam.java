/*
 * Carries the PDF encryption values: crypt mode, permission, user and owner keys and document ID.
 * The setters store the caller's arrays by reference, so later changes to those arrays show up
 * here.
 */
package net.calmera.bookend.socialdrm.pdf;

import java.util.Arrays;

import net.telvirio.util.Utility;

public class DecryptParam {
    private int cryptMode;
    private byte[] userKey;
    private byte[] ownerKey;
    private int permission;
    private byte[] documentId;

    /**
     * Emits the members cm, p, o, u and id separated by commas but without enclosing braces, so
     * the caller must wrap the text to make a JSON object; the three byte arrays are written as
     * base16 strings.
     */
    public String toJSON() {
        StringBuffer sb = new StringBuffer();
        sb.append("\"").append("cm").append("\"").append(":").append(cryptMode).append(",");
        sb.append("\"").append("p").append("\"").append(":").append(permission).append(",");
        sb.append("\"").append("o").append("\"").append(":").append("\"").append(Utility.base16enc(ownerKey)).append("\"").append(",");
        sb.append("\"").append("u").append("\"").append(":").append("\"").append(Utility.base16enc(userKey)).append("\"").append(",");
        sb.append("\"").append("id").append("\"").append(":").append("\"").append(Utility.base16enc(documentId)).append("\"");
        return sb.toString();
    }
    
	@Override
	public String toString() {
		// Unlike toJSON, this prints the byte arrays as decimal lists.
		return "DecryptParam [cryptMode=" + cryptMode + ", userKey=" + Arrays.toString(userKey) + ", ownerKey="
				+ Arrays.toString(ownerKey) + ", permission=" + permission + ", documentId=" + Arrays.toString(documentId)
				+ "]";
	}


	public int getCryptMode() {
        return cryptMode;
    }

    public void setCryptMode(int cryptMode) {
        this.cryptMode = cryptMode;
    }

    public byte[] getUserKey() {
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    public byte[] getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(byte[] ownerKey) {
        this.ownerKey = ownerKey;
    }

    public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public byte[] getDocumentId() {
        return documentId;
    }

    public void setDocumentId(byte[] documentId) {
        this.documentId = documentId;
    }
}
