/*
 * Adds placeholder COMM and TXXX frames to an MP3's ID3 tag. The stream version copies the input
 * into a temporary file, runs the file version on it, copies the edited file to the output and
 * deletes the temporary file even on failure. The file version reads the file with jaudiotagger,
 * normalizes the tag, adds the frames and commits the change back to the same file.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.calmera.bookend.socialdrm.SocialDRMUtil;
import net.calmera.bookend.socialdrm.pdf.PrepareParam;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v23Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyCOMM;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;

public class MP3PrepareProcessor {
	
	private static Logger _log = LogManager.getLogger(MP3PrepareProcessor.class);

	/** TXXX/COMMフレームの主見出し(description)で使用する文字列 */
	private static final String STR_BEEMB = "BEEMB";

	/** TXXXフレーム */
	private static final String TAG_TXXX = "TXXX";
	/** COMMフレーム */
	private static final String TAG_COMM = "COMM";
	
	/** UNICODEでエンコード */
	private static final byte ENCODING_UNICODE 	= 1;
	/**
	 * Language codes for the two COMM frames written by addCOMMFrame.
	 */
	private static final String LANG_JPN 				= "jpn";
	private static final String LANG_ENG 				= "eng";

	/**
	 * MP3ファイルに準備済データを付加する。
	 * 
	 */
	public static void process(InputStream input, OutputStream output, PrepareParam param) throws Exception {
		
		// 作業用のテンポラリファイルを生成
		File outputFile	= File.createTempFile("_BE", ".mp3");
		try {
			// InputStreamの内容をoutputFileに書き出し
			OutputStream tmpOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			try {
				// ファイルのコピー
				Utility.copyStream(input, tmpOutputStream, 4096);
			} finally {
				// The copy must be closed before jaudiotagger reads the file, so that every
				// buffered byte is on disk.
				tmpOutputStream.close();
			}

			process(outputFile, param);

			// 出力
			InputStream in = new BufferedInputStream(new FileInputStream(outputFile));
			try {
			
			// ファイルのコピー
				Utility.copyStream(in, output, 4096);
			} finally {
			
				in.close();
			}
		} finally {
			// Runs even when processing throws, so the temporary file is removed.
			if (outputFile.exists()) outputFile.delete();
		}
    }

    /** 
     * ID3タグに準備済領域(COMMフレーム、TXXXフレーム)を追加する。
     * 
     * @param param 
     * @throws Exception 
     */ 
     public static void process(File file, PrepareParam param) throws Exception { 
    
            MP3File f = (MP3File)AudioFileIO.read(file); 
    
            // The frames are added to this normalized tag, and f.commit then writes it into the
            // same file.
            Tag tag = MP3Util.normalizeID3Tag(f); 
            _log.info("tag: " + tag.getClass().getSimpleName());

            addCOMMFrame(tag, param.getCharNumHeader());
            addTXXXFrame(tag, param.getCharNumInvisible());

            // タグの内容をファイルに書き込む
            f.commit();

     } 

	private static void addTXXXFrame(Tag tag, int dataLength) throws FieldDataInvalidException {
		// 不可視領域の生成
		String data = SocialDRMUtil.getConsecutiveString("*", dataLength);

		// Userdefインスタンスを作成
		ID3v23Frame frame = new ID3v23Frame(TAG_TXXX);
		FrameBodyTXXX txxx = new FrameBodyTXXX();
		txxx.setDescription(STR_BEEMB);
		// The placeholder length is the invisible character count from PrepareParam, and the
		// description is BEEMB.
		txxx.setText(data);
		frame.setBody(txxx);

		// Userdefインスタンスをファイルに追加
		tag.addField(frame);
	}

	private static void addCOMMFrame(Tag tag, int dataLength) throws FieldDataInvalidException {
		// 準備済領域の生成
		String data = SocialDRMUtil.getConsecutiveString("*", dataLength);

		// Japanese日本語
		ID3v23Frame jpnFrame = new ID3v23Frame(TAG_COMM);
		// Both COMM frames carry the same placeholder and encoding byte 1: a Japanese one with
		// description BEEMB and an English one with an empty description.
		jpnFrame.setBody(new FrameBodyCOMM(ENCODING_UNICODE, LANG_JPN, STR_BEEMB, data));
		tag.setField(jpnFrame);

		// English英語
		ID3v23Frame engFrame = new ID3v23Frame(TAG_COMM);
		engFrame.setBody(new FrameBodyCOMM(ENCODING_UNICODE, LANG_ENG, "", data));
		tag.setField(engFrame);
	}

}
