package net.telvirio;

/**
 * アカウントの種類を表すクラスです。
 */
public class AccountType {

    /** 未設定です。 */
    public static final String TYPE_NONE = "";

    /** PDF 形式です。 */
    public static final String TYPE_PDF = "KeyringPDF";

    /** FLASH 形式です。 */
    public static final String TYPE_FLASH = "KeyringFLASH";

    /** アカウントの種類 */
    public static final String[] TYPE = {
        TYPE_NONE,
        TYPE_PDF,       // 1
        TYPE_FLASH      // 2
    };

    /**
     * アカウントの種類の値からアカウントの種類の文字列を取得します。
     * @param value アカウントの種類の値
     * @return アカウントの種類の文字列
     */
    public static String getTypeFromValue(int value) {
        // アカウントの種類の値が 0 から 2 の間であれば正常です。
        if (value >= 0 && value <= TYPE.length - 1) {
            // Index equals the value, so 0 gives the empty TYPE_NONE, 1 "KeyringPDF" and 2
            // "KeyringFLASH".
            return TYPE[value];
        }
        else {
            // Negative values and values past the last index are rejected instead of falling back
            // to a default.
            throw new IllegalArgumentException("bad account type value.");
        }
    }
}
