/*
 * Holds the marks read back from a PDF: one DictData for the strings found in the trailer, Info
 * and Encrypt dictionaries, and a list of PageData, each with up to three visible and two
 * transparent strings. Both containers are created in the constructor, so the getters never return
 * null. addPageData appends a new PageData, while setDictData overwrites the fields of the single
 * DictData in place.
 */
package net.calmera.bookend.socialdrm.pdf;

import java.util.ArrayList;

public class PDFInfoData {
	/**
	 * Entries follow the order of addPageData calls. PDFInfoProcessor adds one entry per marked
	 * content stream, page by page, so a page with two marked streams yields two entries.
	 */
	private ArrayList<PageData> pageDataArray;
	private DictData dictData;
	
	public PDFInfoData(){
		pageDataArray = new ArrayList<PageData>();
		dictData = new DictData();
	}


	@Override
	public String toString() {
		return "PDFInvisibleData [pageDataArray=" + pageDataArray
				+ ", dictData=" + dictData + "]";
	}


	public ArrayList<PageData> getPageDataArray() {
		// Returns the live list rather than a copy, so changes made by a caller show up in this
		// object.
		return pageDataArray;
	}
	
	public DictData getDictData() {
		return dictData;
	}

	
	
	/**
	 * Null arguments are stored as given. PDFInfoProcessor passes null for every slot it could not
	 * fill.
	 */
	public void addPageData(String visibleData1, String visibleData2, String visibleData3, String transparentData1, String transparentData2){
		PageData pdata = new PageData();
		pdata.setVisibleData1(visibleData1);
		pdata.setVisibleData2(visibleData2);
		pdata.setVisibleData3(visibleData3);
		pdata.setTransparentData1(transparentData1);
		pdata.setTransparentData2(transparentData2);
		pageDataArray.add(pdata);
	}
	
	/**
	 * All three fields are replaced on each call, nulls included, so a second call does not merge
	 * with the first.
	 */
	public void setDictData(String infoDictData, String trailerDictData, String encryptDictData){
		dictData.setInfoDictData(infoDictData);
		dictData.setTrailerDictData(trailerDictData);
		dictData.setEncryptDictData(encryptDictData);
	}

	/**
	 * A non-static inner class, so each instance is tied to the PDFInfoData that created it. Any
	 * field may be null when its dictionary had no BEEMB entry.
	 */
	public class DictData {
		private String infoDictData;
		private String trailerDictData;
		private String encryptDictData;


		
		@Override
		public String toString() {
			return "DictData [infoDictData=" + infoDictData
					+ ", trailerDictData=" + trailerDictData
					+ ", encryptDictData=" + encryptDictData + "]";
		}

		public String getInfoDictData() {
			return infoDictData;
		}
		public void setInfoDictData(String infoDictData) {
			this.infoDictData = infoDictData;
		}
		public String getTrailerDictData() {
			return trailerDictData;
		}
		public void setTrailerDictData(String trailerDictData) {
			this.trailerDictData = trailerDictData;
		}
		public String getEncryptDictData() {
			return encryptDictData;
		}
		public void setEncryptDictData(String encryptDictData) {
			this.encryptDictData = encryptDictData;
		}
	}
	


	/**
	 * A non-static inner class. Which stream string lands in which field depends on the BEEMBType
	 * of the stream it came from.
	 */
	public class PageData {
		private String visibleData1;
		private String visibleData2;
		private String visibleData3;
		private String transparentData1;
		private String transparentData2;
		
		@Override
		public String toString() {
			return "PageData [visibleData1=" + visibleData1 + ", visibleData2="
					+ visibleData2 + ", visibleData3=" + visibleData3
					+ ", transparentData1=" + transparentData1
					+ ", transparentData2=" + transparentData2 + "]";
		}

		public String getVisibleData1() {
			return visibleData1;
		}
		public void setVisibleData1(String visibleData1) {
			this.visibleData1 = visibleData1;
		}
		public String getVisibleData2() {
			return visibleData2;
		}
		public void setVisibleData2(String visibleData2) {
			this.visibleData2 = visibleData2;
		}
		public String getVisibleData3() {
			return visibleData3;
		}
		public void setVisibleData3(String visibleData3) {
			this.visibleData3 = visibleData3;
		}
		public String getTransparentData1() {
			return transparentData1;
		}
		public void setTransparentData1(String transparentData1) {
			this.transparentData1 = transparentData1;
		}
		public String getTransparentData2() {
			return transparentData2;
		}
		public void setTransparentData2(String transparentData2) {
			this.transparentData2 = transparentData2;
		}
	
	}
}
