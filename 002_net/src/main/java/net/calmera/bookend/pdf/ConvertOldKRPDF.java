/*
 * Upgrades an old KRPDF by writing a converted copy to a new output file. It fetches the content
 * key from the server for the input's contents ID, opens the encrypted PDF with that key, and
 * stops if the Info dictionary already has Krnsafp. _exec then makes three edits on one
 * PdfReader/PdfStamper pair in a fixed order: replace the BookendJavaScript document script
 * (recording its debug and ppdf flags in a KrpdfSetting), add an encrypted prm node to the XMP,
 * and copy XMP values into padded Krns entries of the Info dictionary. The XMP and Info steps read
 * the flags the script step sets, so that step must run first. Any failure closes what was opened,
 * deletes the output file and rethrows.
 */
package net.calmera.bookend.pdf;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfInternalAccess;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

import net.calmera.bookend.ContentsID;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.OwnerContentsInfo;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TODO
 * 出力ファイルがディレクトリの場合にエラーにする。
 * inputとoutputが同じ場合はエラーにする。
 */
public class ConvertOldKRPDF {

  /** ロガー */
  private static Logger _log = LogManager.getLogger(ConvertOldKRPDF.class);

  /**
   * krpdfをバージョンアップする。
   *
   * バージョンアップできない場合は例外をスローする。
   * @param option 設定値
   * @throws ConvertOldKRPDFException バージョンアップできない場合
   */
  public static void exec(EncryptorOption option) throws Exception {
    // Each call uses a fresh instance with no fields, so all state lives in locals and in the
    // KrpdfSetting created for that run.
    new ConvertOldKRPDF()._exec(option);
  }

  /**
   * krpdfをバージョンアップする。
   *
   * バージョンアップできない場合は例外をスローする。
   * @param option 設定値
   * @throws ConvertOldKRPDFException バージョンアップできない場合
   */
  public void _exec(EncryptorOption option) throws Exception {

    File input = option.getInput();
    File output = option.getOutput();
    // The file type comes from the option, not from inspecting the input file, and only the value
    // 2 passes the check below.
    int fileType = option.getFileType();

    _log.info("input = \"" + input + "\"");
    _log.info("output = \"" + output + "\"");
    _log.info("file type = " + option.getFileType() + "(" + ContentsFileType.toFileExtString(option.getFileType()) + ")");

    PdfStamper stamper = null;
    FileOutputStream outputStream = null;

    try {

      //ファイルの種類がKRPDF(2)かをチェックする。
      if (fileType != 2) {
        throw new ConvertOldKRPDFException("file type: " + fileType + " is not KRPDF.", ConvertOldKRPDFException.NOT_KRPDF);
      }

      //KRPDFの場合

      //サーバ情報とコンテンツIDを作成
      ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);
      // The contents ID is derived from the file type and the input file, and it is the key for
      // the server lookup in getContentDecryptionKey.
      String contentsID = ContentsID.getContentsID(fileType, input);
      _log.info("contentsId = " + contentsID);

      //コンテンツの暗号化鍵を取得する。
      byte[] contentDecryptionKey = getContentDecryptionKey(serverInfo, contentsID);

      //KRPDFを開く。
      PdfReader pdfReader = new PdfReader(input.getAbsolutePath(), contentDecryptionKey);

      //KRPDFバージョンアップの必要性をチェック
      if (!isUpdateRequired(pdfReader)) {
        throw new ConvertOldKRPDFException("This KRPDF is not required to update.", ConvertOldKRPDFException.NOT_REQUIRED_TO_UPDATE);
      }

      //PdfStamperを準備
      outputStream = new FileOutputStream(output);
      // The output is opened only after the key lookup, the PDF open and the update check have all
      // succeeded.
      stamper = new PdfStamper(pdfReader, outputStream);

      //暗号化を適用(暗号化方式: 9)
      PdfArray idArray = pdfReader.getTrailer().getAsArray(PdfName.ID);
      // Both entries of the trailer /ID array go to setEncryption, so the output reuses the
      // input's file IDs and content key. The first entry, hex-encoded, is also the idFirst
      // argument of the XMP and Info updates.
      byte[] idFirst = idArray.getAsString(0).getBytes();
      byte[] idSecond = idArray.getAsString(1).getBytes();
      // Reuses the reader's permission flags and passes null as the owner password argument.
      PdfInternalAccess.setEncryption(stamper, null, contentDecryptionKey, pdfReader.getPermissions(), 9, idFirst, idSecond);

      // Both fields start false and only replaceDocumentLevelJavaScript sets them. So when the
      // script is already 2.2.0 or later, the prm value built later is "ppd=0&ecn=0".
      KrpdfSetting setting = new KrpdfSetting();

      //document level javascriptをバージョンアップ
      replaceDocumentLevelJavaScript(stamper, setting);

      //XMPメタデータを更新する。
      updateXmpMetadata(stamper, setting, Utility.base16enc(idFirst));

      //info辞書にデータを追加。
      updateInfoDict(pdfReader, setting, Utility.base16enc(idFirst));

      // Closing the stamper writes the edited, re-encrypted document to the output file.
      stamper.close();
    } catch (Throwable t) {
      // Catching Throwable makes cleanup run for errors as well as exceptions. Failures while
      // closing are attached to the original as suppressed exceptions instead of replacing it.
      if (stamper != null) {
        try {
          stamper.close();
        } catch (Throwable closeError) {
          t.addSuppressed(closeError);
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException closeError) {
          t.addSuppressed(closeError);
        }
      }

      //出力ファイルを削除
      if (output.exists()) {
        // The output path is deleted on every failure path, whether or not this run opened it.
        output.delete();
      }

      // Rethrowing a Throwable from a method declared throws Exception compiles because of Java's
      // precise rethrow of an unreassigned catch parameter.
      throw t;
    }
  }

  /**
   * コンテンツの暗号化鍵を取得する。
   * @param serverInfo コンテンツ管理サーバ情報
   * @param contentsID コンテンツID
   * @return コンテンツの暗号化鍵
   */
  private byte[] getContentDecryptionKey(ServerInfo serverInfo, String contentsID) throws IOException, ServerResponseException {
    //サーバ接続
    OwnerContentsInfo ownerContentsInfo = BookendHttpClient.getOwnerContentsInfo(serverInfo, contentsID, BookendHttpClient.GetOwnerContentsInfoType.KEY);
    _log.debug("content key received.");

    //取得したコンテンツ暗号化鍵からAESの鍵を生成する。
    byte[] key = ownerContentsInfo.getKey();
    // The server key is capped at 32 bytes. A 48-byte key becomes its first 32 bytes, and a key of
    // 32 bytes or fewer is returned unchanged.
    if (key.length > 32) {
      key = Arrays.copyOfRange(key, 0, 32);
    }
    return key;
  }

  /**
   * KRPDFのバージョンアップが必要かチェックする。
   * @param pdfReader pdf読み込みオブジェクト
   * @return true:アップデートが必要、false:アップデートは不要
   */
  private boolean isUpdateRequired(PdfReader pdfReader) throws ConvertOldKRPDFException {
    //info辞書にKrnsの項目があればアップデート済み
    //ここではKRNSポリシーファイルパスが設定されているかチェックする。
    PdfDictionary infoDictionary = pdfReader.getTrailer().getAsDict(PdfName.INFO);
    // Only the presence of the Krnsafp name is tested, not its value. updateInfoDict writes this
    // entry, so a file converted once reports NOT_REQUIRED_TO_UPDATE on a second run.
    if (infoDictionary.contains(new PdfName("Krnsafp"))) {
      //info辞書にKrnsafpがある場合
      //すでにアップデート済み
      return false;
    } else {
      //info辞書にKrnsafpがない場合
      //アップデートが必要
      return true;
    }
  }

  /**
   * document level javascriptを現在のBookENDのものに置き換える。
   * @param stamper
   * @param setting
   */
  private void replaceDocumentLevelJavaScript(PdfStamper stamper, KrpdfSetting setting) throws ConvertOldKRPDFException, UnsupportedEncodingException, IOException {
    _log.info("update javascript.");

    //過去BookENDのjavascriptオブジェクトを取得
    PdfStream bookendJavaScriptStream = getBookendJavaScript(stamper.getReader());
    // Null here means the name tree was read but held no usable BookendJavaScript entry, which is
    // reported as an invalid KRPDF. Missing Names or JavaScript dictionaries are reported as an
    // invalid PDF inside getBookendJavaScript.
    if (bookendJavaScriptStream == null) {
      //krpdfはbookend javascriptが存在しないとありえない。
      throw new ConvertOldKRPDFException("Names dictionary not found in the Catalog dictionary.", ConvertOldKRPDFException.INALID_KRPDF);
    }

    //JavaScriptコードを取得
    String jsCode = new String(PdfReader.getStreamBytes((PRStream) bookendJavaScriptStream), "UTF-8");

    //現在のJavaScriptのバージョンを取得
    String currentKrauthJSVersion = getKRAuthJSVersionFromJavaScript(jsCode);
    _log.info("krauth.js version = " + currentKrauthJSVersion);

    //v2.2.0以上はアップデート不要
    if (Utility.compareVersionString(currentKrauthJSVersion, "2.2.0") >= 0) {
      // Returning here leaves the script and both setting flags untouched, but the caller still
      // goes on to the XMP and Info updates.
      _log.info("not required to update.");
      return;
    }

    // Both flags come from a plain substring search of the old script: "KRNS.Log(" sets debug and
    // "KRNS.krppdf_version" sets ppdf. They pick which variant of the new script is generated.
    setting.debug = ( jsCode.indexOf("KRNS.Log(") != -1 );
    setting.ppdf = ( jsCode.indexOf("KRNS.krppdf_version") != -1 );
    // The domain is carried over from the old script into the new one. If it is missing, the whole
    // conversion aborts with INALID_JAVASCRIPT.
    String domain = getDomainStringFromJavaScript(jsCode);

    //現在のバージョンのdocument level javascriptのソースコードを取得する。
    String newJavaScriptSourceCode = PDFUtil.getDocumentJavaScriptOfBookend(null, setting.debug, setting.ppdf, domain);

    //置き換え
    ((PRStream) bookendJavaScriptStream).setData(newJavaScriptSourceCode.getBytes("UTF-8"), true);
  }

  /**
   * BookENDのdocument level javascriptを取得する。
   * @param pdfReader pdf読み込みオブジェクト
   * @return document level javascriptオブジェクト
   */
  private PdfStream getBookendJavaScript(PdfReader pdfReader) throws ConvertOldKRPDFException {
    PdfDictionary names = pdfReader.getCatalog().getAsDict(PdfName.NAMES);
    if (names == null) {
      throw new ConvertOldKRPDFException("Names dictionary not found in the Catalog dictionary.", ConvertOldKRPDFException.INALID_PDF);
    }

    PdfDictionary javascriptDictionary = names.getAsDict(PdfName.JAVASCRIPT);
    if (javascriptDictionary == null) {
      throw new ConvertOldKRPDFException("JavaScript dictionary not found in the Names dictionary.", ConvertOldKRPDFException.INALID_PDF);
    }

    // The name tree is flattened into a map so every name can be scanned. The match against
    // "BookendJavaScript" ignores case, so "bookendjavascript" also matches.
    HashMap<String, PdfObject> map = PdfNameTree.readTree(javascriptDictionary);
    for (String key : map.keySet()) {
      if (key.compareToIgnoreCase("BookendJavaScript") == 0) {
        PdfObject indirectObject = map.get(key);
        // Only an indirect reference whose target is a dictionary holding a /JS stream is
        // returned. A direct value, a non-dictionary target or a missing /JS stream falls through,
        // and the scan goes on with the remaining keys.
        switch (indirectObject.type()) {
        case PdfObject.INDIRECT:
        {
          PdfObject object = PdfReader.getPdfObject(indirectObject);
          switch (object.type()) {
          case PdfObject.DICTIONARY:
          {
            PdfStream pdfStream = ((PdfDictionary)object).getAsStream(PdfName.JS);
            if (pdfStream != null) {
              return pdfStream;
            }
            break;
          }
          default:
            break;
          }
          break;
        }
        default:
          break;
        }
      }
    }
    // Reached when no key matches or no matching key meets the conditions above.
    return null;
  }

  /**
   * document level javascriptからJavaScriptバージョンを取得する。
   * @param jsCode JavaScriptのコード
   * @return JavaScriptのバージョン(2.1.10 とか)
   * @throws ConvertOldKRPDFException
   */
  private String getKRAuthJSVersionFromJavaScript(String jsCode) throws ConvertOldKRPDFException {
    // Takes the text enclosed by KRNS.krauth_version=" and the next double quote; for
    // KRNS.krauth_version="2.1.10" the version is 2.1.10.
    String version = StringUtil.getEnclosedSubString(jsCode, "KRNS.krauth_version=\"", "\"");
    if (version == null) {
      throw new ConvertOldKRPDFException("krauth.js version not found.", ConvertOldKRPDFException.INALID_JAVASCRIPT);
    }
    return version;
  }

  /**
   * document level javascriptからdomain stringを取得する。
   * @param jsCode JavaScriptのコード
   * @return domain string
   * @throws ConvertOldKRPDFException
   */
  private String getDomainStringFromJavaScript(String jsCode) throws ConvertOldKRPDFException {
    // Same extraction as the version, using KRNS.domain=" as the opening marker.
    String domain = StringUtil.getEnclosedSubString(jsCode, "KRNS.domain=\"", "\"");
    if (domain == null) {
      throw new ConvertOldKRPDFException("domain string not found.", ConvertOldKRPDFException.INALID_JAVASCRIPT);
    }
    return domain;
  }

  /**
   * prm値を取得する。<br>
   * "ppd=*&ecn=0"形式の暗号化前の値を返す。
   * @param setting バージョンアップ設定
   * @return prm値
   */
  private String getPrmValue(KrpdfSetting setting) {
    // With setting.ppdf true this yields "ppd=1&ecn=0", otherwise "ppd=0&ecn=0"; the ecn part is
    // always 0.
    String val = "ppd=" + ((setting.ppdf) ? "1" : "0") + "&ecn=0";
    return val;
  }

  /**
   * XMPメタデータを更新する。
   * @param stamper Stamperオブジェクト
   * @param setting バージョンアップ設定
   * @param idFirst PDF IDの最初のやつ
   * @throws Exception
   */
  private void updateXmpMetadata(PdfStamper stamper, KrpdfSetting setting, String idFirst) throws Exception {
    _log.info("update xmp metadata.");

    PdfReader pdfReader = stamper.getReader();

    /* _/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/
     * XMPの書き換え
     *   <krns:prm>暗号化されたprm値</krns:prm>
     */
    //XMP文字列を取得
    String xmpStr = new String(pdfReader.getMetadata(), "UTF-8");

    //prm値を確認
    String prmValue = StringUtil.getEnclosedSubString(xmpStr, "<krns:prm>", "</krns:prm>", "");
    // An existing non-empty prm node leaves the XMP as it is, and no new metadata is set on the
    // stamper.
    if (!StringUtil.isEmpty(prmValue)) {
      //存在する場合は、もうアップデートしない
      _log.info("not required to update.");
      return;
    }

    //XMPデータを変換
    String encryptedPrm = EncryptorUtil.encryptXMPData(getPrmValue(setting), idFirst);

    //prmノードを追加
    xmpStr = StringUtil.insertStringAfter(xmpStr, "<krns:prm>" + encryptedPrm + "</krns:prm>", "</krns:lsn>");

    //XMP書き込み
    byte[] xmpByteToWrite = xmpStr.getBytes("UTF-8");
    // Only the stamper receives the new XMP; the reader still holds the original metadata, and
    // that original is what updateInfoDict reads next.
    stamper.setXmpMetadata(xmpByteToWrite);
  }

  /**
   * info辞書を更新する。
   * @param pdfReader Readerオブジェクト
   * @param setting バージョンアップ設定
   * @param idFirst PDF IDの最初のやつ
   * @throws Exception
   */
  private void updateInfoDict(PdfReader pdfReader, KrpdfSetting setting, String idFirst) throws Exception {
    _log.info("update info dictionary.");

    /* _/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/
     * XMPから必要な値を取得
     */

    //XMP文字列を取得
    String xmpStr = new String(pdfReader.getMetadata(), "UTF-8");

    //各種値を取得
    String afp = StringUtil.getEnclosedSubString(xmpStr, "<krns:afp>", "</krns:afp>", "");//暗号化ファイルパス(暗号化)
    String lid = StringUtil.getEnclosedSubString(xmpStr, "<krns:lid>", "</krns:lid>", "");//コンテンツ管理者ログインID(暗号化)
    String aid = StringUtil.getEnclosedSubString(xmpStr, "<krns:aid>", "</krns:aid>", "");//アカウントID(暗号化)
    String cid = StringUtil.getEnclosedSubString(xmpStr, "<krns:cid>", "</krns:cid>", "");//契約ID(暗号化)
    String did = StringUtil.getEnclosedSubString(xmpStr, "<krns:did>", "</krns:did>", "");//調達ID(暗号化)
    String pif = StringUtil.getEnclosedSubString(xmpStr, "<krns:pif>", "</krns:pif>", "");//PH固有ID(暗号化)
    String dif = StringUtil.getEnclosedSubString(xmpStr, "<krns:dif>", "</krns:dif>", "");//PC固有ID(暗号化)

    String ptp = StringUtil.getEnclosedSubString(xmpStr, "<krns:ptp>", "</krns:ptp>", "");//PDF閲覧権限
    String oid = StringUtil.getEnclosedSubString(xmpStr, "<krns:oid>", "</krns:oid>", "");//オーナーコンテンツID
    String ppd = StringUtil.getEnclosedSubString(xmpStr, "<krns:ppd>", "</krns:ppd>", "");//プレビューPDFのサポート
    String lsn = StringUtil.getEnclosedSubString(xmpStr, "<krns:lsn>", "</krns:lsn>", "");//端末長期参加サービスの利用状況通知
    String prm = StringUtil.getEnclosedSubString(xmpStr, "<krns:prm>", "</krns:prm>", "");//prm
    // Because the reader's XMP predates updateXmpMetadata, prm is empty here unless the input
    // already had a prm node. In that case it is encrypted again from the same setting and
    // idFirst.
    if (StringUtil.isEmpty(prm)) {
      prm = EncryptorUtil.encryptXMPData(getPrmValue(setting), idFirst);
    }

    /* _/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/
     * KeyRing拡張のinfo領域を作成
     */
    PdfDictionary infoDict = pdfReader.getTrailer().getAsDict(PdfName.INFO);

    //暗号化ファイルパス
    String afp_96padded = EncryptorUtil.createSizedString(afp, " ", 96);
    // Entries are put directly into the reader's trailer Info dictionary. afp, lid, aid, cid and
    // did are sized to 96 with space padding, pif, dif and prm to 64, and ptp, oid, ppd and lsn
    // are stored as read.
    infoDict.put(new PdfName("Krnsafp"), new PdfString(afp_96padded));

    //コンテンツ管理者ログインID
    String lid_96padded = EncryptorUtil.createSizedString(lid, " ", 96);
    infoDict.put(new PdfName("Krnslid"), new PdfString(lid_96padded));

    //アカウントID
    String aid_96padded = EncryptorUtil.createSizedString(aid, " ", 96);
    infoDict.put(new PdfName("Krnsaid"), new PdfString(aid_96padded));

    //契約ID
    String cid_96padded = EncryptorUtil.createSizedString(cid, " ", 96);
    infoDict.put(new PdfName("Krnscid"), new PdfString(cid_96padded));

    //調達ID
    String did_96padded = EncryptorUtil.createSizedString(did, " ", 96);
    infoDict.put(new PdfName("Krnsdid"), new PdfString(did_96padded));

    //PH固有ID
    String pif_64padded = EncryptorUtil.createSizedString(pif, " ", 64);
    infoDict.put(new PdfName("Krnspif"), new PdfString(pif_64padded));

    //PC固有ID
    String dif_64padded = EncryptorUtil.createSizedString(dif, " ", 64);
    infoDict.put(new PdfName("Krnsdif"), new PdfString(dif_64padded));

    //PDF閲覧権限
    infoDict.put(new PdfName("Krnsptp"), new PdfString(ptp));

    //オーナーコンテンツID
    infoDict.put(new PdfName("Krnsoid"), new PdfString(oid));

    //プレビューPDFのサポート
    infoDict.put(new PdfName("Krnsppd"), new PdfString(ppd));

    //端末長期参加サービスの利用状況通知
    infoDict.put(new PdfName("Krnslsn"), new PdfString(lsn));

    //prm
    String prm_64padded = EncryptorUtil.createSizedString(prm, " ", 64);
    infoDict.put(new PdfName("Krnsprm"), new PdfString(prm_64padded));
  }

  /**
   * KRPDF設定クラス
   */
  private class KrpdfSetting {
    /** デバッグログを出力するか */
    public boolean debug = false;
    /** PPDFかどうか */
    public boolean ppdf = false;

    KrpdfSetting() {
    }
  }
}
