package net.telvirio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.telvirio.util.DateUtil;

/**
 * CSV ファイルを出力するクラスです。
 */
public class CSVWriter {

    /** RCSID */
    public static final String RCSID = "$Id$";

    /**
     * {@link #write(String[], File, boolean, boolean)} を日付を追加して出力します。
     * @param str 文字列の配列
     * @param file 書き込むファイル
     * @param append ファイルが存在するときに追記するかどうか
     * @param doQuote データを二重引用符でくくるかどうか
     * @throws IOException 入出力に失敗したとき
     */
    public static void writeWithDate(String[] str, File file, boolean append, boolean doQuote)
        throws IOException {
        // The timestamp becomes column one and every input shifts right by one, e.g. {"a","b"}
        // becomes {now,"a","b"}.
        String[] augment = new String[str.length + 1];
        augment[0] = DateUtil.toStringWithoutGMT(DateUtil.getNow());

        for (int i = 0; i < str.length; i++) augment[i + 1] = str[i];

        write(augment, file, append, doQuote);
    }

    /**
     * ファイルにデータを CSV 形式で書き込みます。
     * @param data 文字列の配列
     * @param file 書き込むファイル
     * @param append ファイルが存在するときに追記するかどうか
     * @param doQuote データを二重引用符でくくるかどうか
     * @throws IOException 入出力に失敗したとき
     */
    public static void write(String[] data, File file, boolean append, boolean doQuote)
        throws IOException {
        FileWriter writer = null;

        // With append false an existing file is truncated. Each call writes exactly one line
        // ending in CR LF, and an empty array writes only the line break.
        try {
            // 書き込みの準備をします。
            writer = new FileWriter(file.getPath(), append);

            // 一行にカンマで区切られた文字列を生成します。
            for (int i = 0; i < data.length; i++) {
                // 先頭でなければカンマを追加します。
                if (i != 0) writer.write(",");

                // 二重引用符で囲む場合。
                if (doQuote) {
                    // When quoting, a null element is written as the text null.
                    writer.write("\"" + String.valueOf(data[i]).replace("\"", "\"\"") + "\"");
                }
                // 二重引用符で囲まない場合。
                else {
                    // Without quoting, a null element makes Writer.write throw
                    // NullPointerException. A value holding a quote, comma or line break is quoted.
                    if (data[i] != null
                        && (data[i].indexOf('"') >= 0 || data[i].indexOf(',') >= 0
                            || data[i].indexOf('\r') >= 0 || data[i].indexOf('\n') >= 0)) {
                        writer.write("\"" + data[i].replace("\"", "\"\"") + "\"");
                    }
                    else {
                        writer.write(data[i]);
                    }
                }
            }

            // 行区切りとしてCR LFを付け加えます。
            writer.write("\r\n");
        }
        finally {
            // Closing in finally releases the file even when a write fails. The writer stays null
            // if opening the file failed.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
