package net.calmera.bookend.epub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import net.calmera.bookend.util.CryptUtil;
import net.telvirio.util.FileUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EpubFileDecryptor
{
	private static Logger _log = LogManager.getLogger(EpubFileDecryptor.class);

	/**
	 * ePubファイルの暗号を解除する。
	 * @param pIn 暗号化済みファイル
	 * @param pOut 復号したデータを保存するファイル
	 * @param pKey 暗号鍵(16バイト)
	 * @throws Exception 
	 */
	public static void decrypt(File pIn, File pOut, byte[] pKey) throws Exception
	{
		if (pKey.length != 16)
			throw new IllegalArgumentException("key size must be 16 bytes");
		
		InputStream srcStream = new BufferedInputStream(new FileInputStream(pIn.getPath()));
		
		//復号したデータは一旦一時ファイルに保存する
		File tempFile = File.createTempFile("_be", null, null);
		OutputStream tmpFileOut = new BufferedOutputStream(new FileOutputStream(tempFile.getPath()));
		
		FileData head = readHeader(srcStream);
		
		CryptUtil.decryptFileDataAES(pKey, head.iv, srcStream, tmpFileOut);
		srcStream.close();

		tmpFileOut.flush();
		tmpFileOut.close();

		FileUtil.copy(tempFile, pOut);

		tempFile.delete();
	}
	
	private static int getIntData(InputStream pIn) throws IOException
	{
		byte[] data = new byte[4];
		pIn.read(data);
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	private static short getShortData(InputStream pIn) throws IOException
	{
		byte[] data = new byte[2];
		pIn.read(data);
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	private static String getStringData(InputStream pIn, int pSize) throws IOException
	{
		byte[] data = new byte[pSize];
		pIn.read(data);
		return new String(data);
	}

	private static byte[] getSizedData(InputStream pIn, int pSize) throws IOException
	{
		if (pSize < 0 || pSize > pIn.available())
			throw new IOException("invalid data size: " + pSize);
		byte[] data = new byte[pSize];
		pIn.read(data);
		return data;
	}

	private static FileData readHeader(InputStream pIn) throws IOException
	{
		FileData head = new FileData();
		
		pIn.read(head.signature);
		head.offset = getIntData(pIn);
		head.file_size = getIntData(pIn);		
		head.extention = getStringData(pIn, 4);
		head.iv_size = getShortData(pIn);
		head.iv = getSizedData(pIn, head.iv_size);
		head.metadata_num = pIn.read();
		
		for(int i = 0; i < head.metadata_num; i++){
			FileData.MetaData meta = new FileData.MetaData();
			meta.id = getStringData(pIn, 4);
			meta.data_size = getIntData(pIn);
			meta.data = getSizedData(pIn, meta.data_size);
		}
		
		return head;
	}
	
	
	
    public static class FileData {
        byte[] signature  = new byte[8]; //シグネチャ      [0x00-0x08]
        int    offset     = 0;           //暗号化データ位置 [0x08-0x0C]
        int    file_size  = 0;		      //暗号化後のデータサイズ	 [0x0C-0x10]
        String extention  = null;        //純正拡張子 [0x10-0x14]
        int    iv_size    = 0;		      //IVのデータサイズ [0x14-0x16]
        byte[] iv         = null;	      //IVデータ  [0x16-IvSize]
        int    metadata_num  = 0;        //メタデータの数 [0x16+IvSize-0X17+IvSize]

        ArrayList<MetaData> metadatas = new ArrayList<>();
        
        public static class MetaData {
        	String id = null;
        	int    data_size = 0;
        	byte[] data = null;
        }
    }
}
