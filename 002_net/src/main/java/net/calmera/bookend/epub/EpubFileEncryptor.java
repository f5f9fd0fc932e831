package net.calmera.bookend.epub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.util.CryptUtil;
import net.telvirio.util.FileUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EpubFileEncryptor
{
	private static Logger _log = LogManager.getLogger(EpubFileEncryptor.class);
	
	//暗号化ePubファイルヘッダに書き込むシグネチャデータ
	public static byte[] FILE_SIGNATURE = new byte[] { 75, 82, 77, 97, -12, 18, -104, 1 };
	public static byte[] FILE_SIGNATURE_WCA = new byte[] { 75, 82, 77, 35, -47, 3, 41, 1 };
	
	//各暗号アルゴリズム種別のシグネチャデータ
	public static final String ALGORITHM_AES   = "A1";
	public static final String ALGORITHM_INVART = "X1";
	
	/** 暗号鍵のサイズ */
	public static int KEY_SIZE = 16;

	/** 暗号化処理に一度に渡すデータサイズ */
	public static int ENC_BUFF_SIZE = 40960;

	/**
	 * ePubファイルを暗号化データに変換する
	 * @param pVersion ファイル形式のバージョン
	 * @param pIn 入力ファイル
	 * @param pOut 出力ファイル
	 * @param pMKey 暗号鍵
	 * @param eType 暗号種別
	 * @throws Exception
	 */
	public static void encrypt(int pVersion, File pIn, File pOut, MediaKey pMKey, EpubEncryptType eType) throws Exception
	{
		InputStream srcStream = new BufferedInputStream(new FileInputStream(pIn.getPath()));
		File tempFile = null;
		OutputStream tmpFileOut = null;
		try
		{
		
		//暗号化したデータは一旦一時ファイルに保存する
		tempFile = File.createTempFile("_be", null, null);
		tmpFileOut = new BufferedOutputStream(new FileOutputStream(tempFile.getPath()));
		
		byte[] iv = CryptUtil.getIVBytes(KEY_SIZE, CryptUtil.RandomGeneratorType.SECURE_RANDOM);
		byte[] key = pMKey.getKey(KEY_SIZE);
		
		//元ファイルの拡張子を取得
		String ext = FileUtil.getFileExtension(pIn.getPath()).toLowerCase();
		ext = ext.length() > 1 ? ext.substring(1) : ext;
		
		String encTypeData = getEncTypeString(eType);
		
		byte[] fileData = getHeaderData(pVersion, srcStream.available(), ext, iv, pMKey.getKeyID(), encTypeData);
		tmpFileOut.write(fileData);
		
		switch (eType)
		{
		case KREPUB_AES_128:
			CryptUtil.encryptFileDataAES(key, iv, srcStream, tmpFileOut, ENC_BUFF_SIZE);
			break;
		case KREPUB_INVERT:
			CryptUtil.encryptFileDataXOR(srcStream, tmpFileOut, KEY_SIZE);
			break;
		default:
			throw new IllegalArgumentException("invalid enc type: " + eType);
		}
		srcStream.close();
		
		tmpFileOut.flush();
		tmpFileOut.close();

		FileUtil.copy(tempFile, pOut);

		tempFile.delete();
		}
		finally
		{
			try
			{
				srcStream.close();
			}
			finally
			{
				try
				{
					if (tmpFileOut != null)
						tmpFileOut.close();
				}
				finally
				{
					if (tempFile != null)
						tempFile.delete();
				}
			}
		}
	}
	
	private static byte[] getHeaderData(int pVersion, int pDataSize, String pExt, byte[] pIv, String pKeyID, String pEncType)
	{
		int offset = getHeaderOffset(pVersion, pIv, pKeyID);
		int dataSize = offset;
		
		if (pEncType.compareTo(ALGORITHM_AES) == 0)
			dataSize += (pDataSize + (KEY_SIZE - (pDataSize % KEY_SIZE)));
		else
			dataSize += pDataSize;
		
		ByteBuffer buff = ByteBuffer.allocate(offset);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		
		//0x00-0x07
		if (pVersion == ContentsFileType.TYPE_WCA)
			buff.put(FILE_SIGNATURE_WCA);
		else
			buff.put(FILE_SIGNATURE);
		
		//0x08-0x0B コンテンツのデータ開始位置
		buff.putInt(offset);
		
		//0x0C-0x0F コンテンツデータ　サイズ
		buff.putInt(dataSize);
		
		//0x10-0x13 元データのサイズ(26のみ)
		if (pVersion == ContentsFileType.TYPE_WCA) 
			buff.putInt(pDataSize);

		//元ファイルの拡張子
		buff.put(getFileExtData(pExt));
		
		//IVバイト数
		buff.putShort((short)pIv.length);
		
		//IVデータ
		buff.put(pIv);
		
		//メタデータの数 (KRMK+KRCA)
		buff.put((byte)2);
		
		//MK メタデータID
		buff.put("KRMK".getBytes());

		//IDのサイズ (常に32)
		buff.putInt(32);
		
		//マスタキーID
		buff.put(pKeyID.getBytes());
		
		//CA メタデータID
		buff.put("KRCA".getBytes());
		
		//CAのメタデータサイズ(常に2)
		buff.putInt(2);
		
		//暗号化種別
		buff.put(pEncType.getBytes());
		
		return buff.array();
	}
	/**
	 * ヘッダーオフセットを取得する
	 * @param pVersion ファイル形式のバージョン
	 * @param pIv 暗号化時に生成したIVデータ
	 * @param pKeyID 暗号鍵ID
	 * @return
	 */
	private static int getHeaderOffset(int pVersion, byte[] pIv, String pKeyID)
	{
		int offset = 0;
		offset += FILE_SIGNATURE.length;
		
		//コンテンツのデータ開始位置(4), コンテンツデータ　サイズ(4), 元データのサイズ(4, 26のみ)
		offset += 4;
		offset += 4;
		if (pVersion == ContentsFileType.TYPE_WCA)
			offset += 4;
		
		//拡張子
		offset += 4;
		
		//IVのサイズを示す2バイト
		offset += 2;
		
		//IVデータ
		offset += pIv.length;
		
		//メタデータの数
		offset += 1;
		
		//暗号鍵ID関連 (メタデータID、IDのサイズ)
		offset += 4 + 4;
		
		//暗号鍵IDフィールド
		offset += pKeyID.length();
	
		//暗号アルゴリズム設定 (メタデータID)
		offset += 4;
		
		//暗号アルゴリズムID関連 (メタデータサイズ、暗号化種別)
		offset += 4 + 2;

		return offset;
	}
	
	/**
	 * 4バイト分の拡張子データを取得する
	 * @param pExt 拡張子
	 * @return 拡張子が格納された4バイト分の配列
	 */
	private static byte[] getFileExtData(String pExt)
	{
		if (pExt.length() > 4)
			pExt = pExt.substring(0, 4);
		
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.put(pExt.getBytes());
		while (buff.position() < 4)
			buff.put((byte)0);
		
		return buff.array();
	}
	
	/**
	 * 暗号種別を示す文字列を取得する
	 * @param encType 暗号種別
	 * @return
	 * @throws Exception 不正な暗号種別の場合にスロー
	 */
	private static String getEncTypeString(EpubEncryptType encType) throws Exception
	{
		switch (encType)
		{
			case KREPUB_AES_128: return ALGORITHM_AES;
			case KREPUB_INVERT:  return ALGORITHM_INVART;
			default: throw new Exception("invalid enc type:" + encType);
		}
	}
}
