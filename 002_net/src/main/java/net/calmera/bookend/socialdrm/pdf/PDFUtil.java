package net.calmera.bookend.socialdrm.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.calmera.bookend.socialdrm.SocialDRMException;
import net.telvirio.util.ByteUtil;

/**
 * Static helpers that scan raw PDF bytes by position. Every index here is a byte offset into the
 * given array, and -1 means not found.
 */
public class PDFUtil {
	/** 文字列処理の開始文字 */
	private static final char STRING_BEGIN = '(';
	/** 文字列処理の終了文字 */
	private static final char STRING_END = ')';
	
	/*
	Table 3.2 Lexical conventions: "６種類の空白文字"
	空白文字				Null   (0)    Carriage Return  (13)     Horizontal Tab   (9)
						 Line Feed   (10)      Form Feed   (12)     Space           (32)
	行末文字				Carriage Return  (13)     Line Feed        (10)
	デリミタ				( ) < > [ ] { } / %
	*/
	
	
	/**
	 * 次のトークンの開始位置を得る。（バイト配列用）
	 * 
	 * 指定位置からトークンを探す。
	 * トークンの直後の文字が CR か LF の場合のみを有効とする。
	 * 
	 * @param bytes 検索対象の配列
	 * @param token 探すトークン（バイト配列）
	 * @param begin 検索開始位置
	 * @param delimsCharPDF ByteUtil.indexOfBytes にそのまま渡す値
	 * @return トークンの開始位置、無い場合は -1
	 */
	public static int indexOfPDFToken(byte[] bytes, byte[] token, int begin, int delimsCharPDF){
		int start = begin;
			// トークン（バイト配列）からトークン（バイト配列）を探す。
			// トークン条件を満たすまでループ検索する。
			while(true){
				// A match must also be followed by CR or LF. A rejected hit restarts the search
				// one byte later rather than after the whole token, so overlapping candidates are
				// still found.
				int index = ByteUtil.indexOfBytes(bytes, token, start, delimsCharPDF);
				if (index == -1){
					return -1;	// indexOfBytes で見つからなかった場合。つまり、これ以上無い。
				}
				if (index + token.length >= bytes.length){
					return -1;	// トークンの直後に文字が無い。
				}
				// トークンの直後が改行文字の場合にトークンとする。
				byte nextCharByte = bytes[index + token.length];
				if(nextCharByte == '\r'
						|| nextCharByte == '\n'
						){
					return index;	// これでいいなら戻る。
				}
				start = index + 1;
			}
	}
	
	/**
	 * 文字列の開始文字の次の位置を返す。
	 * 
	 * @param pdfData 探す対象のバイト配列
	 * @param index 探す開始位置
	 * @return 文字列の開始文字（'('）の次の位置。無い場合は-1。
	 */
	public static int getNextBeginPDFString(byte[] pdfData, int index) {
		return ByteUtil.getNextChar(pdfData, index, STRING_BEGIN);
	}
	/**
	 * 文字列の終了文字の位置を返す。
	 * 
	 * @param pdfData 探す対象のバイト配列
	 * @param index 探す開始位置
	 * @return 文字列の終了文字（')'）の位置。無い場合は-1。
	 */
	public static int getNextEndPDFString(byte[] pdfData, int index) {
		return getNextPDFStringChar(pdfData, index, STRING_END);
	}
	/**
	 * 開始位置より後ろにある指定文字の位置を返す。
	 * PDF文字列中のバックスラッシュでエスケープされた文字は除外する。
	 * 
	 * @param pdfData 探す対象のバイト配列
	 * @param startIndex 探す開始位置（この位置自体は検索しない）
	 * @param targetChar 検索対象の文字 
	 * @return 指定文字の位置、無い場合は -1。
	 */
	public static int getNextPDFStringChar(final byte[] pdfData, int startIndex
			, final char targetChar){
		int index = startIndex;
		// The byte at startIndex itself is never examined, so pass one less than the first
		// position to test. Nested parentheses are not counted, so the first unescaped target
		// wins. Example: in a\)b) searched from -1, the backslash at 1 skips the ) at 2, and 4 is
		// returned.
		while(++index < pdfData.length){	// 配列の終わりまで検索する。
			// バックスラッシュの場合は次の文字を無視する。
			if(pdfData[index] == '\\'){
				index++;		// \記号の次の文字をスキップさせる。while ループの次の++indexでスキップ。
			}else if(pdfData[index] == targetChar){/* 指定文字の場合 */
				return index;	// 見つけられたら返す。
			}
		}
		return -1;	// 無ければ -1
	}

	/**
	 * PDFのエスケープ文字仕様で文字列をエスケープする。
	 * バイト配列にバイト配列として処理する。
	 * 
	 * @param pdfData エスケープ対象のバイト配列
	 * @return エスケープ文字列のバイト配列
	 * @throws IOException 
	 */
	public static byte[] escapeString(byte[] pdfData) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for(int i=0; i < pdfData.length; i++){
			byte c = pdfData[i];
			// Each special byte becomes two bytes, so the output is at most twice the input
			// length. For example, a(b becomes a\(b, and a tab becomes a backslash followed by t.
			switch(c){
			case( '(' ):		// リテラル文字列のエスケープ
			case( ')' ):
			case( '\\' ):
				bout.write('\\');
				bout.write(c);
				break;
				
			case('\b'):		// 制御文字のエスケープ
				bout.write("\\b".getBytes());
				break;
			case('\t'):
				bout.write("\\t".getBytes());
				break;
			case('\n'):
				bout.write("\\n".getBytes());
				break;
			case('\f'):
				bout.write("\\f".getBytes());
				break;
			case('\r'):
				bout.write("\\r".getBytes());
				break;
			
			default:
				bout.write(c);	// エスケープ処理しない文字はそのまま加える。
				break;
			}
		}
		return bout.toByteArray();
	}

	/**
	 * PDFのエスケープ文字列をアンエスケープする。
	 * バイト長は変換されるので、元のバイト配列の長さと同じかより小さくなる。
	 * 例）\\ は \ になる。
	 * 未知のエスケープ文字は出力しない。
	 * 
	 * @param pdfData アンエスケープ対象のバイト配列
	 * @return アンエスケープ文字列のバイト配列
	 * @throws IOException 
	 */
	public static byte[] unescapeString(byte[] pdfData) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for(int i=0; i < pdfData.length; i++){
			byte c = pdfData[i];
			switch(c){
			// backslash
			 case( '\\' ):
				 // The backslash and the byte after it are both consumed. When that byte has no
				 // case below, nothing is written for either.
				 byte c2 = pdfData[++i];
				 switch(c2){
				 case( '(' ):		// リテラル文字列のエスケープ
					 bout.write('(');
					 break;
				 case( ')' ):
					 bout.write(')');
					 break;
				 case( '\\' ):
					 bout.write('\\');
					 break;
					 
				 case('b'):
					 bout.write('\b');
					 break;
				 case('t'):
					 bout.write('\t');
					 break;
				 case('n'):
					 bout.write('\n');
					 break;
				 case('f'):
					 bout.write('\f');
					 break;
				 case('r'):
					 bout.write('\r');
					 break;
				 }
				 break;
				 
			default:
				bout.write(c);	// エスケープ処理しない文字はそのまま加える。
				break;
			}
		}
		return bout.toByteArray();
	}
	
	
	/**
	 * PDFファイル内のストリーム用データの開始位置を返す。
	 * stream トークンの位置から改行文字を読み飛ばした位置を返す。
	 * @param pdfData PDFのオブジェクト部分のデータ
	 * @return データの開始位置。ストリームデータがまだ存在しない場合は-1。
	 */
	public static int getStreamDataBegin(byte[] pdfData) {
		// <Carriage Return><New Line>、　<Carriage Return>、　<New Line> は事実上同じと見なす。
		int begin = indexOfPDFToken(pdfData, "stream".getBytes(), 0, 0);
		if(begin == -1){
			return -1;
		}
		
		begin = ByteUtil.skipCrLf(pdfData, begin);
		
		return begin;
	}

	/**
	 * PDFファイル内のストリーム用データの終了位置を返す。
	 * endstream の前の NL や CR を除いた位置を返す。
	 * 
	 * @param pdfData PDFのオブジェクト部分のデータ
	 * @return データの終了位置（最後の一文字の次の位置）。無ければ -1。
	 */
	public static int getStreamDataEnd(byte[] pdfData) {
		// <Carriage Return><New Line>、　<Carriage Return>、　<New Line> は事実上同じと見なす。
		int end = indexOfPDFToken(pdfData, "endstream".getBytes(), 0, 0);
		if(end == -1){
			return -1;	// データ検出失敗。
		}
		// CR LF などの改行文字を省略して、（外面的に）「最後の１バイト」を特定する。
		end = ByteUtil.skipPreviousCrLf(pdfData, end);
		// skipPreviousCrLf yields the last data byte, so adding one makes the result an exclusive
		// end, usable directly with the begin offset as a length.
		return end + 1;
	}
	/**
	 * 指定位置の前にあるオブジェクト番号と世代番号を返す。
	 * 改行→オブジェクト番号→空白→世代番号→指定位置 と言う並びを想定した解析処理。
	 * 
	 * @param pdfData PDFのオブジェクト部分のデータ
	 * @param endObjPos 検索を始める位置
	 * @return {オブジェクト番号, 世代番号}
	 * @throws SocialDRMException 番号が見つからない場合の例外
	 */
	public static int[] getObjNumGenNum(byte[] pdfData, int endObjPos) throws SocialDRMException {
		// The expected layout is a line end, the object number, one space, the generation number,
		// then endObjPos. For "\n12 0 obj" with endObjPos at o, the generation is read from 0 and
		// the object number from 12, giving {12, 0}.
		int beginGenNumPos = ByteUtil.getPreviousNumber(pdfData, endObjPos);
		if(beginGenNumPos == -1){
			throw new SocialDRMException("beginGenNumPos is not found.");	// PDFファイルの構造的にこれはないはず。
		}
		// 世代番号部分を抽出する。
		beginGenNumPos++;	// １０進数数字(0～9)の次から始まるようにする。
		int beginObjNumPos = ByteUtil.getPreviousWhiteSpace(pdfData, beginGenNumPos);
		// Bytes other than digits between the delimiters make Integer.parseInt throw
		// NumberFormatException, which is not wrapped in SocialDRMException.
		int genNum = Integer.parseInt(new String(pdfData, beginObjNumPos + 1, beginGenNumPos - (beginObjNumPos + 1)));	//　世代番号
		
		int endObjNumPos = ByteUtil.getPreviousNumber(pdfData, beginObjNumPos + 1);
		if(endObjNumPos == -1){
			throw new SocialDRMException("endObjNumPos is not found.");	// PDFファイルの構造的にこれはないはず。
		}
		// ファイルオブジェクト番号部分を抽出する。
		endObjNumPos++;	// １０進数数字(0～9)の次の位置にする。
		// The object number must start its line. Any other text before it on the same line becomes
		// part of str.
		int beginObjNumPos2 =ByteUtil.getPreviousCrLf(pdfData, endObjNumPos);
		String str = new String(pdfData, beginObjNumPos2 + 1
				, endObjNumPos - (beginObjNumPos2 + 1));	// ファイル全体のオブジェクト番号
		int objNum = Integer.parseInt(str);
		
		
		return new int[]{objNum, genNum};
	}
	
	/**
	 * PDFライターの暗号権限を表すビット値を返す。
	 * 
	 * @param copyPermOfKey コピー権限レベル
	 * @param editPermOfKey 編集権限レベル
	 * @param printPermOfKey 印刷権限レベル
	 * @return 整数のビット値
	 */
	public static int getPDFWriterPermissionValue(int copyPermOfKey, int editPermOfKey, int printPermOfKey) {
		// Each level maps to independent bits, so OR-ing the three parts cannot clash. Levels
		// outside the listed cases, including 0, add no bits.
		int copyPermVal = 0;
		switch(copyPermOfKey){
		case(1):
			copyPermVal = 0x200;	// スクリーンリーダーでの読み込み
			break;
		case(2):
			copyPermVal = 0x210;	// スクリーンリーダー + テキストとグラフィックのコピー
			break;
		default:
		}

		int printPermVal = 0;
		switch(printPermOfKey){
		case(1):
			printPermVal = 4;		// 低解像度印刷
			break;

		case(2):
			// 0x804 contains the low-resolution bit 4, so print level 2 is a superset of level 1.
			printPermVal = 0x804;	// 印刷
			break;

		default:
		}
		

		int editPermVal = 0;
		switch(editPermOfKey){
		case(1):
			editPermVal = 0x400;	// ページの組み立て
			break;
		case(2):
			editPermVal = 0x100;	// フォーム入力
			break;
		case(3):
			// Edit levels 2 to 4 each add bits to the level before. Level 1 is separate and is not
			// included in them.
			editPermVal = 0x120;	// フォーム入力 + 注釈の変更
			break;
		case(4):
			editPermVal = 0x128;	// フォーム入力 + 注釈の変更 + 内容の変更
			break;

		default:
		}
		
		// Example: copy 2, edit 4 and print 2 give 0x210 | 0x128 | 0x804 = 0xB3C.
		return (copyPermVal | printPermVal | editPermVal);
}
	

}
