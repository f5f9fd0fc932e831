/*
 * Stamps a PDF with embedded marks. It can first strip an open password through a temp file, then
 * open the document with iText and an ExtStamper and set permissions when encryption is requested.
 * On every page it draws visible runs of U+3000, an invisible run and a BEEMB search key on an
 * uncompressed over-content tagged with BEEMBType. It then stores a run of '*' under the BEEMB key
 * in the trailer, Info and Encrypt dictionaries. The run lengths come from PrepareParam, and
 * PDFInfoProcessor reads these same slots back.
 */
package net.calmera.bookend.socialdrm.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfInternalAccess;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfString;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import net.calmera.bookend.data.Position;
import net.calmera.bookend.socialdrm.SocialDRMUtil;
import net.calmera.bookend.socialdrm.TextAlign;
import net.telvirio.util.TempFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PDFPrepareProcessor {

    private static Logger _log = 
            LogManager.getLogger(PDFPrepareProcessor.class);

	/**
	 * PDFファイルを各種処理する
	 * @param inputStream 処理対象のInputStream
	 * @param param パラメータ
	 * @return 復号化のためのパラメータ
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static DecryptParam process(InputStream inputStream, OutputStream outputStream, PrepareParam param)
			throws IOException, DocumentException{
		
		// Stays null unless param.isPdf_encrypt() is true, so callers get null when no password
		// was set.
		DecryptParam dparam = null;
		TempFile tfile = null;
		try {
			// The unlocked copy goes to a temp file, and inputStream is replaced by a stream over
			// that file, so the reader below only sees the unlocked PDF.
			if (param.getPdf_openPassword() != null) {
				// 開くパスワードがあるので、取り除く処理
				tfile = new TempFile("_be");
				_log.info("tempFile=" + tfile.get_file());
				net.calmera.bookend.pdf.PDFUtil.unlockPDF(inputStream, tfile.openOutputStream(), param.getPdf_openPassword());
				inputStream = tfile.openInputStream();
			}
			
	        // ReaderにPDFを読み込む
	        PdfReader reader = new PdfReader(inputStream);
			// A Stamper to write the new file
			PdfInternalAccess.ExtStamper stamper = new PdfInternalAccess.ExtStamper(reader, outputStream);
			// パーミッション、秘密鍵の生成
			if (param.isPdf_encrypt()){
				// Permissions are set on the stamper before any content is added. The returned
				// DecryptParam is the only value this method hands back.
				dparam = setPassword(stamper, param);
			}
			// 検索キーワード、目視可能な情報の埋め込み
			addWatermarkVisible(stamper, param);
			// 目視不可能な情報の埋め込み
			addWatermarkInvisible(stamper, param);
			// 書き込みの終了（ファイルのクローズ）
			stamper.close(true);
		} finally {
			// The temp file is deleted even when stamping throws.
			if (tfile != null) {
				tfile.delete();
			}
		}
		return dparam;
	}

	/**
	 * 登録しているテキスト等を目視確認可能な状態でPDFに書き込む
	 * @param param パラメータ
	 * @throws IOException
	 * @throws DocumentException
     * @param stamper a processing document.
	 */
	private static void addWatermarkVisible(PdfStamper stamper, PrepareParam param) throws IOException, DocumentException {
		
        // ReaderにPDFを読み込む
        PdfReader reader = stamper.getReader();

		((PdfInternalAccess.ExtStamper) stamper).setCompressionLevelForOverContent(PdfStream.NO_COMPRESSION);
		
		// type
		String beembTypeValue = "";
		// The BEEMBType value is chosen once for all pages. Default encodes the three alignments
		// through BEEMBValue.valueForDefault. The result must parse as an integer for new Integer
		// on the put below, so a type matching neither case leaves "" and throws
		// NumberFormatException.
		switch (param.getType()) {
		case Default:
			beembTypeValue = BEEMBValue.valueForDefault(param.getAlignHeader(), param.getAlignCenter(), param.getAlignFooter());
			break;
		case WholePage:
			beembTypeValue = BEEMBValue.valueForWholePage();
			break;
		}
		((PdfInternalAccess.ExtStamper) stamper).getAdditionalKeyValuesForOverContent().put("BEEMBType", new Integer(beembTypeValue));
		
        // 全ページに対し
        int numPages = reader.getNumberOfPages();
        // iText numbers pages from 1, so the loop runs 1..numPages inclusive.
        for(int page = 1; page <= numPages; ++page) {
            // page座標系でのテキスト出力
            PdfContentByte cb = stamper.getOverContent(page);
            
            // The rectangle accounts for page rotation. Its width is passed to param.calc for each
            // page, so PrepareParam's derived values are recomputed page by page before drawing.
            Rectangle pageRect = net.calmera.bookend.pdf.PDFUtil.getPageRectWithRotate(reader, page);
            // page座標系の原点を得る
            Position posOrg = net.calmera.bookend.pdf.PDFUtil.getPageOrigin(reader, page);
            _log.info("page[" + page + "]: org = (" + posOrg.getX() + ", " + posOrg.getY() + "), size = ("
            		+ pageRect.getWidth() + ", " + pageRect.getHeight() + "), rotate = " + reader.getPageRotation(page));
            
            // パラメータの計算
            param.calc(pageRect.getWidth());

            _log.debug("param = " + param);

            // タイプによって書き込み内容を変更
            switch (param.getType()) {
            // Display text is drawn first, then the transparent and search text. The reader's
            // Default mapping expects header, center and footer at indices 0 to 2.
            case Default:
            	// テキストの表示
            	addDisplayTextForDefaultType(param, cb, pageRect, posOrg);
            	
        		// 検索文字列の出力
            	addTransparentAndSearchText(param, cb, pageRect);
            	break;
            // The order is reversed here. Transparent and search text come first, giving indices 0
            // and 1 in the reader's WholePage mapping, and the diagonal lines follow.
            case WholePage:
            	// 検索文字列の出力
            	addTransparentAndSearchText(param, cb, pageRect);
            	
            	// テキストの表示
            	addDisplayTextForWholePageType(param, cb, pageRect);
            	
            	break;
            }
	
        }

	}

	
	/**
	 * @param param
	 * @param cb
	 * @param pageRect
	 * @param posOrg
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static void addDisplayTextForDefaultType(PrepareParam param, PdfContentByte cb, Rectangle pageRect,
			Position posOrg) throws IOException, DocumentException {
		
		// Default
		int margin = param.getMargin();

		// ヘッダー
		String header = SocialDRMUtil.getConsecutiveString("\u3000", param.getCharNumHeader());
		// Header, center and footer each use their own alignment and font size, and all three
		// share the same margin, color and transparency.
		Position header_pos = calcTextPosition(EmbeddedDataType.TEXT_HEADER, posOrg, pageRect, margin, param.getAlignHeader(), param.getFontSizeHeader());

        _log.debug("headerPos = " + header_pos);
        
        writeText(cb, header, header_pos,
        		param.getAlignHeader().getITextValue(),
        		param.getPdf_font().createFont(true, (int)param.getFontSizeHeader(), param.getPdfFontStyle()),
                param.getTransparency(), param.getTransparency(),
                param.getColor(), param.getColor(),
                0f, "   ");
		
        // Center
		String center = SocialDRMUtil.getConsecutiveString("\u3000", param.getCharNumCenter());
		Position center_pos = calcTextPosition(EmbeddedDataType.TEXT_CENTER, posOrg, pageRect, margin, param.getAlignCenter(), param.getFontSizeCenter());

        _log.debug("centerPos = " + center_pos);
        
        // The center line is rotated 45 degrees, while the header and footer lines are drawn at 0.
        writeText(cb, center, center_pos,
        		param.getAlignCenter().getITextValue(),
        		param.getPdf_font().createFont(true, (int)param.getFontSizeCenter(), param.getPdfFontStyle()),
                param.getTransparency(), param.getTransparency(),
                param.getColor(), param.getColor(),
                45f, "   ");

        // Footer
		String footer = SocialDRMUtil.getConsecutiveString("\u3000", param.getCharNumFooter());
		Position footer_pos = calcTextPosition(EmbeddedDataType.TEXT_FOOTER, posOrg, pageRect, margin, param.getAlignFooter(), param.getFontSizeFooter());

        _log.debug("footerPos = " + footer_pos);
        
        writeText(cb, footer, footer_pos,
        		param.getAlignFooter().getITextValue(),
        		param.getPdf_font().createFont(true, (int)param.getFontSizeFooter(), param.getPdfFontStyle()),
                param.getTransparency(), param.getTransparency(),
                param.getColor(), param.getColor(),
                0f, "   ");
        
	}



	
	/**
	 * @param param
	 * @param cb
	 * @param pageRect
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static void addDisplayTextForWholePageType(PrepareParam param, PdfContentByte cb, Rectangle pageRect)
			throws IOException, DocumentException {
		
		// テキストの表示
		String text = SocialDRMUtil.getConsecutiveString("\u3000", param.getCharNumHeader());
		// Adding one to the line count splits the page into equal steps, and n runs from 1 up to
		// the count. With 3 lines, points fall at 1/4, 2/4 and 3/4 of the width, and y descends
		// from the top. Offsets start at 0,0 and not at the page origin.
		int line_cnt = param.getPdf_whole_text_lines() + 1;
		for (int n = 1; n < line_cnt; ++n) {
			// 行数から求まる間隔毎に対角線上に描画する
			float yoff = pageRect.getHeight()/(float) line_cnt*(float) n;
			float xoff = pageRect.getWidth()/(float) line_cnt*(float) n;
			Position pos = new Position(xoff, (pageRect.getHeight() - yoff));
			writeText(cb, text, pos,
					TextAlign.CENTER.getITextValue(),
					param.getPdf_font().createFont(true, (int)param.getFontSizeHeader(), param.getPdfFontStyle()),
					param.getTransparency(), param.getTransparency(),
					param.getColor(), param.getColor(),
					param.getPdf_whole_text_rotation(), "   ");
		}
	}




	/**
	 * 画面上に見えない、ページの左上と左下に検索のため情報を書き込み
	 * @param param
	 * @param cb
	 * @param pageRect
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static void addTransparentAndSearchText(PrepareParam param, PdfContentByte cb, Rectangle pageRect)
			throws IOException, DocumentException {
		// 見えないテキストの書き込み
		String str = SocialDRMUtil.getConsecutiveString("\u3000", param.getCharNumTransparent());
		// Zero fill and stroke opacity keep this run invisible. It is placed at the left edge 3
		// units below the top and uses the transparent font size.
		writeText(cb, str, new Position(pageRect.getLeft(), pageRect.getTop()-3),
				0, param.getPdf_font().createFont(false, (int)param.getFontSizeTransparent(), 0), 0f, 0f, Color.BLACK, Color.BLACK, 0f);

        // 検索用のキーワードを書き込む
		String sstr = String.format("BEEMB%04d", param.getOwnerId());
		// The owner id is zero-padded to four digits, so 7 gives "BEEMB0007", while ids of 10000
		// or more print all their digits. It is drawn at 1pt, fully transparent, at the
		// bottom-left corner.
		writeText(cb, sstr, new Position(pageRect.getLeft(), pageRect.getBottom()),
				0, param.getPdf_font().createFont(false, 1, 0), 0f, 0f, Color.BLACK, Color.BLACK, 0f);

	}


	/**
	 * Overload with split_char null, used for the invisible and search text.
	 */
	private static void writeText(PdfContentByte cb, String text, Position pos, int align, Font fd,
			float fill_opacity, float stroke_opacity, Color fill, Color stroke, float rotation) {
		writeText(cb, text, pos, align, fd, fill_opacity, stroke_opacity, fill, stroke, rotation, null);
	}
	/**
	 * 目視可能なテキスト出力
	 * @param cb
	 * @param text
	 * @param pos
	 * @param align
	 * @param fd
	 * @param fill_opacity
	 * @param stroke_opacity
	 * @param fill
	 * @param stroke
	 * @param rotation
	 */
	private static void writeText(PdfContentByte cb, String text, Position pos, int align, Font fd,
			float fill_opacity, float stroke_opacity, Color fill, Color stroke, float rotation, String split_char) {
		// The opacity and colors are set between saveState and restoreState, so they do not carry
		// over to the next text drawn on the same content byte.
		cb.saveState();
		PdfGState gs = new PdfGState();
		gs.setFillOpacity(fill_opacity);
		gs.setStrokeOpacity(stroke_opacity);
		cb.setGState(gs);
		cb.setColorFill(fill);
		cb.setColorStroke(stroke);
		Phrase ph = new Phrase(text, fd);
		if(split_char == null){
			ColumnText.showTextAligned(cb, align, ph, pos.getX(), pos.getY(), rotation);
		}else{
			ColumnText.showTextAligned(cb, align, ph, pos.getX(), pos.getY(), rotation);
		}
		cb.restoreState();
	}


	/**
	 * x comes from the alignment and y from the slot. For example, with origin (0,0), height 842,
	 * margin 10 and font size 12, the header y is 842-10-10=822 and the footer y is 0+10+1=11. An
	 * alignment or type matching no case leaves that coordinate at 0.
	 */
	private static Position calcTextPosition(EmbeddedDataType type,
			Position origin, Rectangle pageRect, int margin, TextAlign align, float font_size) {
		float x = 0f;
		switch(align) {
		case LEFT: x = origin.getX() + margin; break;
		case CENTER: x = origin.getX() + pageRect.getWidth()/2f; break;
		case RIGHT: x = origin.getX() + pageRect.getWidth() - margin; break;
		}
		float y = 0f;
		switch(type) {
		case TEXT_HEADER: y = origin.getY() + pageRect.getHeight() - ((int)(font_size * 0.9)) - margin; break;
		case TEXT_CENTER: y = origin.getY() + pageRect.getHeight()/2f; break;
		case TEXT_FOOTER: y = origin.getY() + margin + ((int)(font_size * 0.1)); break;
		}

        return new Position(x, y);
	}

	private static DecryptParam setPassword(PdfStamper stamper, PrepareParam param) throws DocumentException {
		// Passes the copy, edit and print permission flags from param, in that order.
		return SocialDRMUtil.setPassword(stamper, param.getPdf_perm_copy(), param.getPdf_perm_edit(),param.getPdf_perm_print());
	}

	private static void addWatermarkInvisible(PdfStamper stamper, PrepareParam param)  {
		// コンテントストリームに依存しない領域に埋め込み用のデータ領域を書き込む
		String placeholder = SocialDRMUtil.getConsecutiveString("*", param.getCharNumInvisible());

		String key = "BEEMB";
		PdfName keyName = new PdfName(key);
		PdfString val = new PdfString(placeholder);

		// info, encrypt辞書に登録
		PdfDictionary trailer = stamper.getReader().getTrailer();
		// The trailer entry is handed to ExtStamper as a String map instead of being put into the
		// reader's trailer dictionary.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(key, placeholder);
		// トレイラーにもBEEMBのエントリを追加
		((PdfInternalAccess.ExtStamper) stamper).addExtraTrailerKeyValue(m);

		// The dictionaries come from the reader's trailer, so BEEMB is added to Info only when the
		// input, unlocked or not, already has one. Otherwise the reader finds no Info value.
		PdfDictionary	info = trailer.getAsDict(PdfName.INFO);
		if( info != null )
			info.put(keyName, val);
		
		// Likewise, Encrypt gets the entry only if the input trailer already has an Encrypt
		// dictionary, whatever setPassword set on the stamper.
		PdfDictionary encrypt = trailer.getAsDict(PdfName.ENCRYPT);
		if( encrypt != null )
			encrypt.put(keyName, val);
	}


}
