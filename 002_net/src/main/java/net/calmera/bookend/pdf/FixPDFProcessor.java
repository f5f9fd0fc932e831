/*
 * Repairs the layer visibility settings of a stored PDF. process downloads the content named by
 * the option's key ID into a temp file, fixLayerPane patches its bytes, and only a changed file is
 * uploaded back under the same contents ID. The patch works on raw bytes without parsing the PDF:
 * it finds the first /OCProperties, the first /D after it and the next << ... >> span.
 * deleteListMode and deleteOrder then overwrite the /ListMode and /Order entries inside that span
 * with spaces. Blanking instead of removing keeps the file length and every byte offset unchanged,
 * so the cross-reference table still points at the right objects.
 */
package net.calmera.bookend.pdf;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.S3Util;
import net.calmera.bookend.Uploader;
import net.calmera.bookend.data.ServerInfo;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.FileUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 暗号化されたPDFのレイヤの表示/非表示を制御する設定を修正するための処理
 */
public class FixPDFProcessor {

  /** ロガー */
  private static Logger _log = LogManager.getLogger(FixPDFProcessor.class);

  public static void process(EncryptorOption option) throws Exception {

    String contentsID = option.getKeyID();
    _log.info("contentsId = " + contentsID);

    //サーバ情報を作成
    ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

    // The temp file name carries the contents ID. When the content is changed, this file is not
    // deleted, so the pre-fix download stays on disk under that name.
    File inputFile = File.createTempFile("_CID_" + contentsID + "_" , null);
    File outputFile = null;

    boolean fileChanged = false;
    try {

      S3Util.getBookendContent(serverInfo, contentsID, inputFile);

      //レイヤ修正
      outputFile = File.createTempFile("_BE", null);
      if (fixLayerPane(inputFile, outputFile)) {
        fileChanged = true;
        //コンテンツ変更あり
        //S3へ再アップロード
        new Uploader().uploadContent(outputFile, contentsID, "application/pdf", serverInfo);

        _log.info("content(" + contentsID + ") fixed.");
      } else {
        _log.info("content not changed.");
      }
    } finally {
      // Only an unchanged input is deleted here, while the output temp file is always deleted,
      // after the upload when one happened.
      if (inputFile != null && fileChanged == false) {
        //コンテンツが変更された場合は変更前のコンテンツを残す
        //変更されていない場合は削除する
        inputFile.delete();
      }
      if (outputFile != null) {
        outputFile.delete();
      }
    }
  }

  /**
   * 暗号化されたPDFのレイヤ設定の不具合を修正。
   * <pre>
   * 012 0 obj
   * <<
   * /Name(PDF)
   * /BaseState/OFF/Order[ 0 -3 0 R]
   * >>
   * endobj
   * </pre>
   *     ↓
   * <pre>
   * 012 0 obj
   * <<
   * /Name(PDF)
   * /BaseState/OFF
   * >>
   * endobj
   * </pre>
   * @param inputFile 入力ファイル
   * @param outputFile 出力ファイル
   * @return true:ファイルが変更された場合、false:変更されなかった場合
   */
  private static boolean fixLayerPane(File inputFile, File outputFile) throws IOException {

    //PDFファイルを全てバイト配列として取得
    byte[] fileData = FileUtil.readAsByteArray(inputFile);

    //bookendで暗号化されたものかを確認
    byte[] targetKey = "<krns:ptp>1</krns:ptp>".getBytes();
    // The ptp tag is searched for as raw bytes anywhere in the file, so only files where
    // "<krns:ptp>1</krns:ptp>" appears as plain bytes are treated as KRPDF.
    int startIndex = 0;
    int index = ByteUtil.indexOfBytes(fileData, targetKey, startIndex, 0);
    if (index == -1) {
      _log.info("file is not KRPDF.");
      return false;
    }

    //レイヤの表示/非表示を制御設定(ocproperties)を取得
    byte[] ocPropertiesKey = "/OCProperties".getBytes();
    startIndex = 0;
    int ocPropertiesIndex = ByteUtil.indexOfBytes(fileData, ocPropertiesKey, startIndex, 0);
    if (ocPropertiesIndex == -1) {
      _log.info("/OCProperties not found.");
      return false;
    }

    ///D 項目を取得
    byte[] defaultKey = "/D".getBytes();
    startIndex = ocPropertiesIndex + ocPropertiesKey.length;
    // Each search starts just past the previous match, so /D is the first one after /OCProperties
    // and << is the first one after that /D.
    int defaultIndex = ByteUtil.indexOfBytes(fileData, defaultKey, startIndex, 0);
    if (defaultIndex == -1) {
      _log.info("/D not found.");
      return false;
    }

    //dictionaryの開始を探す
    byte[] dictionaryStartKey = "<<".getBytes();
    startIndex = defaultIndex + defaultKey.length;
    int dictionaryStartIndex = ByteUtil.indexOfBytes(fileData, dictionaryStartKey, startIndex, 0);
    if (dictionaryStartIndex == -1) {
      _log.info("<< of /D not found.");
      return false;
    }

    //dictionaryの終了を探す
    byte[] dictionaryEndKey = ">>".getBytes();
    startIndex = dictionaryStartIndex + dictionaryStartKey.length;
    // The span ends at the first >> after the opening <<, and both deletions are limited to bytes
    // before it.
    int dictionaryEndIndex = ByteUtil.indexOfBytes(fileData, dictionaryEndKey, startIndex, 0);
    if (dictionaryEndIndex == -1) {
      _log.info(">> of /D not found.");
      return false;
    }

    // Logs from /D through the closing >> inclusive; the same range is logged again after patching
    // for comparison.
    _log.info("before: \"" + new String(fileData, defaultIndex, dictionaryEndIndex + dictionaryEndKey.length - defaultIndex) + "\"");

    //空白文字で上書き
    boolean changed = false;
    // Both deletions search the same span; the start bound skips the << itself and the end bound
    // is where the >> begins.
    if (deleteListMode(fileData, dictionaryStartIndex + dictionaryStartKey.length, dictionaryEndIndex)) {
      changed = true;
    }
    if (deleteOrder(fileData, dictionaryStartIndex + dictionaryStartKey.length, dictionaryEndIndex)) {
      changed = true;
    }

    // When neither entry was found, nothing is written to outputFile and process reports the
    // content as not changed.
    if (!changed) {
      return false;
    }

    _log.info("after : \"" + new String(fileData, defaultIndex, dictionaryEndIndex + dictionaryEndKey.length - defaultIndex) + "\"");

    FileUtil.writeFileData(fileData, outputFile, 4096);
    return true;
  }

  /**
   * /ListMode の設定を削除
   * @param fileData PDFデータ
   * @param startIndex 開始位置
   * @param endIndex 終了位置
   * @return true:削除した、false:削除せず
   */
  private static boolean deleteListMode(byte[] fileData, int startIndex, int endIndex) {
    ///ListModeを探す
    byte[] targetKey = "/ListMode".getBytes();
    int index = ByteUtil.indexOfBytes(fileData, targetKey, startIndex, endIndex);
    if (index == -1) {
      _log.info("/ListMode not found.");
      return false;
    }
    //以降一番初めの'/'は/ListModeの値を表す。
    int listModeValueStartIndex = ByteUtil.indexOfBytes(fileData, "/".getBytes(), index + targetKey.length, endIndex);
    if (listModeValueStartIndex == -1) {
      //'/'が見つからない場合、不正なPDF
      _log.info("/ListMode value is not found.");
      return false;
    }
    //値の終わりの場所を取得
    int listModeValueEndIndex = ByteUtil.getNextNoAlphanet(fileData, listModeValueStartIndex);
    if (listModeValueEndIndex == -1) {
      //値の終わりが見つからない場合、不正なPDF
      _log.info("end of /ListMode valud is not found.");
      return false;
    }

    //削除
    _log.info("delete /ListMode.");
    // Blanks from the slash of /ListMode up to, but not including, the index returned above, so
    // the key and its name value become spaces.
    for (int i = index; i < listModeValueEndIndex; i++) {
      fileData[i] = ' ';
    }
    return true;
  }

  /**
   * /Order の設定を削除
   * @param fileData PDFデータ
   * @param startIndex 開始位置
   * @param endIndex 終了位置
   * @return true:削除した、false:削除せず
   */
  private static boolean deleteOrder(byte[] fileData, int startIndex, int endIndex) {
    ///Orderを探す
    byte[] targetKey = "/Order".getBytes();
    int index = ByteUtil.indexOfBytes(fileData, targetKey, startIndex, endIndex);
    if (index == -1) {
      _log.info("/Order not found.");
      return false;
    }
    //'['を探す
    byte[] openSquareBracketsKey = "[".getBytes();
    int openSquareBracketsIndex = ByteUtil.indexOfBytes(fileData, openSquareBracketsKey, index + targetKey.length, endIndex);
    if (openSquareBracketsIndex == -1) {
      //'['が見つからない場合、不正なPDF
      _log.info("'[' of /Order valud not found.");
      return false;
    }

    //']'を探す
    byte[] closeSquareBracketsKey = "]".getBytes();
    int closeSquareBracketsIndex = -1;
    int depth = 0;
    // Nested brackets are tracked with depth. For "[ [1 0 R] 2 0 R]" the inner ']' brings depth
    // back to 0 and the final ']' is taken as the match; if no match appears before endIndex,
    // nothing is blanked.
    for (int i = openSquareBracketsIndex + openSquareBracketsKey.length; i < endIndex; i++) {
      if (fileData[i] == openSquareBracketsKey[0]) {
        depth++;
      } else if (fileData[i] == closeSquareBracketsKey[0]) {
        if (depth == 0) {
          closeSquareBracketsIndex = i;
          break;
        }
        depth--;
      }
    }
    if (closeSquareBracketsIndex == -1) {
      //']'が見つからない場合、不正なPDF
      _log.info("']' of /Order valud not found.");
      return false;
    }

    //削除
    _log.info("delete /Order.");
    // Blanks run from /Order through the matching ']' inclusive. For example, "/Order[ 0 -3 0 R]"
    // becomes 17 spaces.
    for (int i = index; i < closeSquareBracketsIndex + 1; i++) {
      fileData[i] = ' ';
    }
    return true;
  }
}
