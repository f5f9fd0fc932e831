/*
 * Writes watermark data into an MP3 stream. It reads the ID3 tag and overwrites its prepared
 * frames with the header and invisible data, then writes the tag out. It copies the rest of the
 * input unchanged and finally appends the invisible data once more.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.calmera.bookend.socialdrm.InputBuffer;
import net.calmera.bookend.socialdrm.pdf.EmbedParam;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MP3ファイルにデータを（不可視）透かしデータを埋め込む。
 *
 */
public class MP3EmbedProcessor {

    private static Logger _log = LogManager.getLogger(MP3EmbedProcessor.class);

    public static void process(InputStream in, OutputStream out, EmbedParam param) throws IOException {
        InputBuffer inb = new InputBuffer(in);
        inb.setOutputStream(out);
        
        // ID3タグの取得
        ID3TagInfo tagInfo = MP3Util.getID3TagData(inb);
        List<ID3TagFieldInfo> fieldInfos = MP3Util.getID3TagFieldInfo(tagInfo);
        MP3Util.overWritePreparedField(tagInfo, fieldInfos, param.getDataHeader(), param.getDataInvisible());

        // タグ情報の再出力
        MP3Util.setID3TagData(inb, tagInfo);

        // 残りのデータをそのまま書き出し
        inb.truncateAll();
        // This must follow setID3TagData so that the remaining audio lands after the rewritten
        // tag.
        Utility.copyStream(in, out, 4096);

        // 不可視データを出力
        out.write(param.getDataInvisible());
    }
    
}
