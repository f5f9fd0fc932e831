/*
 * Reads watermark data back out of an MP3 file. It parses the ID3 tag from a file stream and
 * decodes each TXXX value with SocialDRMUtil.decodeInvisibleData and each COMM value as text. It
 * then reads the invisible data from the file in a separate step and decodes it when present.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.DataFormatException;

import net.calmera.bookend.socialdrm.InputBuffer;
import net.calmera.bookend.socialdrm.SocialDRMUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MP3InfoProcessor {
    
    private static Logger _log = LogManager.getLogger(MP3InfoProcessor.class);

    public static MP3InfoData process(File file) throws IOException, DataFormatException {
    	
    	MP3InfoData retData = new MP3InfoData();

        // ファイルInputStreamからID3Tagデータを作成
        InputStream in = new FileInputStream(file);
        try {
        ID3TagInfo tagInfo = MP3Util.getID3TagData(new InputBuffer(in));
        List<ID3TagFieldInfo> fieldInfos = MP3Util.getID3TagFieldInfo(tagInfo);

        for (ID3TagFieldInfo id3TagFieldInfo: fieldInfos) {
        	// IDs match case-insensitively. Frames other than TXXX and COMM are skipped, and each
        	// matching frame adds one entry in tag order.
        	if (id3TagFieldInfo.getFieldId().compareToIgnoreCase("TXXX") == 0) {
            	ID3TagFieldDataTXXXInfo txxxInfo = ID3TagFieldDataTXXXInfo.get(tagInfo, id3TagFieldInfo);
            	String txxxStr = SocialDRMUtil.decodeInvisibleData(txxxInfo.getValue()); 
            	retData.getTxxxArray().add(txxxStr);
        	} else if (id3TagFieldInfo.getFieldId().compareToIgnoreCase("COMM") == 0) {
            	ID3TagFieldDataCOMMInfo commInfo = ID3TagFieldDataCOMMInfo.get(tagInfo, id3TagFieldInfo);
            	retData.getCommArray().add(commInfo.getValueByString());
        	}
        }
        
        } finally {
            // The stream is closed before getInvisibleData opens the file again, even when parsing
            // throws.
            in.close();
        }
        
        // 不可視データ
        byte[] invisibleData = MP3Util.getInvisibleData(file);
        // A null result means no invisible data was found, and the field stays null.
        String invisibleDataStr = invisibleData == null ? null : SocialDRMUtil.decodeInvisibleData(invisibleData);
        retData.setInvisibleData(invisibleDataStr);
        
        return retData;
    }
    
}
