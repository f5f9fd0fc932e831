/*
 * Describes a version as major and minor strings plus information and download URLs and a
 * force-update flag. isNew orders two versions by major part first, then by minor part, through
 * comparePart. comparePart compares numerically when both parts parse as longs and falls back to
 * string order otherwise.
 */
package net.telvirio;

/**
 * バージョン情報クラス
 */
public class VersionInfo {
    
    public static final String RCSID = "$Id$";

    private final String _major;
    private final String _minor;
    private final String _informationURL;
    private final String _downloadURL;
    private final boolean _forceUpdate;

    public VersionInfo(final String major, final String minor, final String informationURL, final String downloadURL,
                       final String forceUpdate) {
        this._major = major;
        this._minor = minor;
        this._informationURL = informationURL;
        this._downloadURL = downloadURL;
        // new Boolean(String) yields true only for "true" in any letter case; any other text,
        // including null, gives false before unboxing into the field.
        this._forceUpdate = new Boolean(forceUpdate);
    }

    /**
     * @return メジャーバージョンを返す
     */
    public String getMajor() {
        return this._major;
    }

    /**
     * @return マイナーバージョンを返す
     */
    public String getMinor() {
        return this._minor;
    }

    /**
     * @return 更新情報ページのURL
     */
    public String getInformationURL() {
        return this._informationURL;
    }

    /**
     * @return ダウンロードページのURL
     */
    public String getDownloadURL() {
        return this._downloadURL;
    }

    /**
     * Compares only major and minor, ignoring the URLs and the flag. It takes a VersionInfo
     * parameter, so it overloads rather than overrides Object.equals, and code calling
     * equals(Object) gets identity comparison.
     */
    public boolean equals(VersionInfo other) {
        return this._major.equals(other.getMajor()) && this._minor.equals(other.getMinor());
    }

    @Override
    public String toString() {
        return this._major + "." + this._minor;
    }

    /**
     * このバージョン情報が他のバージョン情報より新しければtrueを返す
     * 
     * @param other 比較対象となるバージョン情報
     * @return このバージョン情報が比較対象のバージョンより新しければtrue
     */
    public boolean isNew(VersionInfo other) {
        // Parts compare as numbers when both are numeric, so 1.10 counts as newer than 1.9.
        // Otherwise they compare as strings, character by character.
        int major = comparePart(this._major, other.getMajor());
        int minor = comparePart(this._minor, other.getMinor());
        // Examples: 2.0 against 1.9 gives major 1, so true. 1.10 against 1.9 gives major 0 and
        // minor 10 against 9, so true. Equal versions give 0 and 0, so false.
        return (major > 0 || (major == 0 && minor > 0));
    }

    private static int comparePart(final String a, final String b) {
        try {
            // Long.valueOf throws NumberFormatException for text that is not a whole number, which
            // sends the pair to the string comparison below.
            return Long.valueOf(a).compareTo(Long.valueOf(b));
        } catch (NumberFormatException e) {
            // In string order, "10" sorts before "9b" because '1' comes before '9', so the numeric
            // ordering no longer applies once either side is non-numeric.
            return a.compareTo(b);
        }
    }

    /**
     * @return 強制アップデートが必要かどうかを返す
     */
    public boolean isForceUpdate() {
        return this._forceUpdate;
    }
}
