package net.calmera.bookend.data;

import net.calmera.bookend.socialdrm.SocialDRMContentType;
import net.calmera.bookend.socialdrm.SocialDRMProcessType;

/** GetSocialKeyInfo の応答 */
public class GetSocialKeyInfoResponse
{
	private String socialKey;
	private int ownerID;
	private SocialDRMContentType contentType;
	private SocialDRMProcessType processType;
	private String fileName;
	private String zipEncode;
	private String processParam;
	private String contentInfo;

	public String getSocialKey() { return socialKey; }
	public void setSocialKey(String socialKey) { this.socialKey = socialKey; }
	public int getOwnerID() { return ownerID; }
	public void setOwnerID(int ownerID) { this.ownerID = ownerID; }
	public SocialDRMContentType getContentType() { return contentType; }
	public void setContentType(SocialDRMContentType contentType) { this.contentType = contentType; }
	public SocialDRMProcessType getProcessType() { return processType; }
	public void setProcessType(SocialDRMProcessType processType) { this.processType = processType; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getZipEncode() { return zipEncode; }
	public void setZipEncode(String zipEncode) { this.zipEncode = zipEncode; }
	public String getProcessParam() { return processParam; }
	public void setProcessParam(String processParam) { this.processParam = processParam; }
	public String getContentInfo() { return contentInfo; }
	public void setContentInfo(String contentInfo) { this.contentInfo = contentInfo; }
}
