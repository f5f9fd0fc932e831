/*
 * Holds what MP3InfoProcessor reads back from a file: decoded TXXX values and COMM texts in frame
 * order, plus the decoded invisible data, or null when none was found.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.util.ArrayList;

public class MP3InfoData {

	/**
	 * Both lists start empty, so callers can add to them without a null check.
	 */
	private ArrayList<String> commArray = new ArrayList<String>();
	private ArrayList<String> txxxArray = new ArrayList<String>();
	private String invisibleData;

	@Override
	public String toString() {
		return "MP3InfoData [commArray=" + commArray + ", txxxArray=" + txxxArray + ", invisibleData=" + invisibleData
				+ "]";
	}

	public ArrayList<String> getCommArray() {
		return commArray;
	}

	public void setCommArray(ArrayList<String> commArray) {
		this.commArray = commArray;
	}

	public ArrayList<String> getTxxxArray() {
		return txxxArray;
	}

	public void setTxxxArray(ArrayList<String> txxxArray) {
		this.txxxArray = txxxArray;
	}

	public String getInvisibleData() {
		return invisibleData;
	}

	public void setInvisibleData(String invisibleData) {
		this.invisibleData = invisibleData;
	}

}
