package net.calmera.bookend.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PushbuttonField;
import com.lowagie.text.pdf.TextField;

import java.io.IOException;

/**
 * Static helpers that each add one form field as an annotation on the given page of the stamper's
 * output.
 */
public class PdfEditor {

  /**
   * 説明文用のテキストフィールドを追加する。
   * @param stamper Stamperオブジェクト
   * @param pageNum ページ番号
   * @param rect フィールドの範囲
   * @param rotation 回転値
   * @param name テキストフィールド名
   * @param description 表示文字列
   * @param show 表示/非表示
   */
  public static void addTextFieldForDescription(PdfStamper stamper, int pageNum, Rectangle rect, int rotation, String name, String description, boolean show) throws IOException, DocumentException {
    TextField textField = new TextField(stamper.getWriter(), rect, name);
    textField.setText(description);
    // A hidden field stays in the form and can still hold a value.
    textField.setVisibility( ((show) ? TextField.VISIBLE : TextField.HIDDEN) );
    textField.setAlignment(Element.ALIGN_CENTER);
    // Read-only, so the user cannot edit the shown text. Multiline lets long descriptions wrap.
    textField.setOptions(TextField.MULTILINE | TextField.READ_ONLY);
    textField.setRotation(rotation);
    stamper.addAnnotation(textField.getTextField(), pageNum);
  }

  /**
   * ユーザの入力値を設定するためのテキストフィールドを追加する。
   * @param stamper Stamperオブジェクト
   * @param pageNum ページ番号
   * @param rect フィールドの範囲
   * @param rotation テキストフィールドの回転角度
   * @param name テキストフィールド名
   * @param show 表示/非表示
   */
  public static void addTextFieldForInputValue(PdfStamper stamper, int pageNum, Rectangle rect, int rotation, String name, boolean show) throws IOException, DocumentException {
    TextField textField = new TextField(stamper.getWriter(), rect, name);
    // Starts empty so only the user's entry is sent.
    textField.setText("");
    textField.setVisibility( ((show) ? TextField.VISIBLE : TextField.HIDDEN) );
    textField.setBorderWidth(TextField.BORDER_WIDTH_THIN);
    textField.setBorderColor(GrayColor.GRAYBLACK);
    textField.setBackgroundColor(GrayColor.GRAYWHITE);
    textField.setAlignment(Element.ALIGN_CENTER);
    textField.setRotation(rotation);
    stamper.addAnnotation(textField.getTextField(), pageNum);
  }

  /**
   * HTTPPostする値を設定するためのテキストフィールドを追加する。
   * @param stamper Stamperオブジェクト
   * @param pageNum ページ番号
   * @param rect フィールドの範囲
   * @param rotation テキストフィールドの回転角度
   * @param name テキストフィールド名
   * @param show 表示/非表示
   */
  public static void addTextFieldForHttpParam(PdfStamper stamper, int pageNum, Rectangle rect, int rotation, String name, boolean show) throws IOException, DocumentException {
    // Sets no text, border or colours, so the TextField defaults apply.
    TextField textField = new TextField(stamper.getWriter(), rect, name);
    textField.setVisibility( ((show) ? TextField.VISIBLE : TextField.HIDDEN) );
    textField.setRotation(rotation);
    stamper.addAnnotation(textField.getTextField(), pageNum);
  }

  /**
   * 白背景の読み取り専用テキストフィールドを追加する。
   * @param stamper Stamperオブジェクト
   * @param pageNum ページ番号
   * @param rect フィールドの範囲
   * @param rotation テキストフィールドの回転角度
   * @param name テキストフィールド名
   * @param show 表示/非表示
   */
  public static void addTextFieldForBackground(PdfStamper stamper, int pageNum, Rectangle rect, int rotation, String name, boolean show) throws IOException, DocumentException {
    TextField textField = new TextField(stamper.getWriter(), rect, name);
    textField.setVisibility( ((show) ? TextField.VISIBLE : TextField.HIDDEN) );
    textField.setBackgroundColor(GrayColor.WHITE);
    textField.setOptions(TextField.READ_ONLY);
    textField.setRotation(rotation);
    stamper.addAnnotation(textField.getTextField(), pageNum);
  }

  /**
   * submitボタンを追加する。
   * @param stamper Stamperオブジェクト
   * @param pageNum ページ番号
   * @param rect フィールドの範囲
   * @param rotation テキストフィールドの回転角度
   * @param name テキストフィールド名
   * @param label ボタンの表示文字
   * @param javaScript submit時に実行されるjavascriptのコード
   * @param show 表示/非表示
   */
  public static void addPushButtonForSubmit(PdfStamper stamper, int pageNum, Rectangle rect, int rotation, String name, String label, String javaScript, boolean show) throws IOException, DocumentException {
    PushbuttonField pushbutton = new PushbuttonField(stamper.getWriter(), rect, name);

    pushbutton.setText(label);
    pushbutton.setVisibility( ((show) ? PushbuttonField.VISIBLE : PushbuttonField.HIDDEN) );
    pushbutton.setBorderStyle(2);//ベベル
    pushbutton.setBackgroundColor(GrayColor.LIGHT_GRAY);
    pushbutton.setRotation(rotation);

    PdfFormField submitButton = pushbutton.getField();
    // The script becomes the button's action and runs when the button is activated.
    submitButton.setAction(PdfAction.javaScript(javaScript, stamper.getWriter()));
    stamper.addAnnotation(submitButton, pageNum);
  }

  /**
   * 画像ボタンを追加する。
   * @param stamper Stamperオブジェクト
   * @param pageNum ページ番号
   * @param rect フィールドの範囲
   * @param rotation テキストフィールドの回転角度
   * @param name テキストフィールド名
   * @param imageUrlString 画像のURL
   * @param show 表示/非表示
   */
  public static void addPushButtonForImage(PdfStamper stamper, int pageNum, Rectangle rect, int rotation, String name, String imageUrlString, boolean show) throws IOException, DocumentException {
    PushbuttonField pushbutton = new PushbuttonField(stamper.getWriter(), rect, name);

    pushbutton.setVisibility( ((show) ? PushbuttonField.VISIBLE : PushbuttonField.HIDDEN) );
    // Zero border width and icon-only layout mean only the image is drawn, scaled to fit while
    // keeping its proportions.
    pushbutton.setBorderWidth(0.0F);
    pushbutton.setBackgroundColor(GrayColor.LIGHT_GRAY);
    pushbutton.setLayout(PushbuttonField.LAYOUT_ICON_ONLY);
    pushbutton.setScaleIcon(PushbuttonField.SCALE_ICON_ALWAYS);
    pushbutton.setProportionalIcon(true);
    // The image is loaded when this line runs. A bad or unreachable source fails here with an
    // IOException or a DocumentException.
    pushbutton.setImage(Image.getInstance(imageUrlString));
    pushbutton.setRotation(rotation);

    PdfFormField logoButton = pushbutton.getField();
    stamper.addAnnotation(logoButton, pageNum);
  }
}
