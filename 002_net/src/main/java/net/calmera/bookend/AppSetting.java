/*
 * Keeps one lazily created shared instance whose public fields hold the network retry count and
 * sleep.
 */
package net.calmera.bookend;

public class AppSetting {
	private static AppSetting _appSetting = null;
	
	public int networkRetryCount = 3;
	public int networkRetrySleep = 5;

	private AppSetting() {
	}
	
	public static AppSetting getInstance(){
		if(null == _appSetting){
			_appSetting  = new AppSetting();
		}
		return _appSetting;
	}
}
