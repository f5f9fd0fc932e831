package net.calmera.bookend.pdf;

/**
 * KRPDFバージョンアップ時の例外
 */
public class ConvertOldKRPDFException extends Exception {

  /** ファイルの種類がKRPDFではない */
  public static final int NOT_KRPDF = 1;

  /** アップデートが不要 */
  public static final int NOT_REQUIRED_TO_UPDATE = 2;

  /** 不正なPDFファイル */
  public static final int INALID_PDF = 3;

  /** 不正なKRPDFファイル */
  public static final int INALID_KRPDF = 4;

  /** 不正なJavaScript */
  public static final int INALID_JAVASCRIPT = 5;

  /** 不正なXMPメタデータ */
  public static final int INALID_XMP_METADATA = 6;

  /**
   * エラーコード
   */
  private int errorCode;

  /**
   * This constructor and the cause-only ones leave errorCode at 0, which matches none of the
   * constants above.
   */
  public ConvertOldKRPDFException() {
    super();
  }

  /**
   *
   * @param message Exception message
   * @param errorCode エラーコード
   */
  public ConvertOldKRPDFException(String message, int errorCode) {
    super(message);
    // The code should be one of the constants above so callers can tell the cases apart.
    this.errorCode = errorCode;
  }

  /**
   *
   * @param cause
   */
  public ConvertOldKRPDFException(Throwable cause) {
    super(cause);
  }

  /**
   *
   * @param message
   * @param cause
   */
  public ConvertOldKRPDFException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   *
   * @param message
   * @param cause
   * @param enableSuppression
   * @param writableStackTrace
   */
  public ConvertOldKRPDFException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  /**
   * エラーコードを取得する。
   * @return エラーコード
   */
  public int getErrorCode() {
    // Returns 0 when the exception was built without a code.
    return this.errorCode;
  }
}
