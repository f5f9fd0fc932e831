package net.telvirio.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * ハッシュ値を作成します。
 */
public class Hash {
    /** バッファサイズ：デフォルト値 */
    public static int DEFAULT_BUFF_SIZE = 4096;

    /**
     * 入力されたデータに対して、MD5のハッシュ値を算出します。
     * 
     * @param data データ
     * @param buffSize バッファサイズの目安です。
     * @return ハッシュ値
     * @throws IOException 入出力エラー
     * @throws NoSuchAlgorithmException アルゴリズムエラー
     */
    public static byte[] getMD5( InputStream data, int buffSize )
                    throws NoSuchAlgorithmException, IOException {

        // ハッシュを算出
        MessageDigest md5 = MessageDigest.getInstance( "MD5" );

        // 読み込んでMD5ハッシュ値を計算
        byte[] buff = new byte[buffSize];
        int nowSize;
        // バッファサイズの目安サイズより、読み込むサイズが大きい場合、目安サイズ。
        while ( ( nowSize = data.read( buff, 0, buffSize ) ) != -1 ) {
            md5.update( buff, 0, nowSize );
        }
        return md5.digest();
    }

    /**
     * 入力されたデータに対して、MD5のハッシュ値を算出します。
     * 
     * @param data データ
     * @param buffSize バッファサイズの目安です。
     * @return ハッシュ値
     * @throws IOException 入出力エラー
     * @throws NoSuchAlgorithmException アルゴリズムエラー
     */
    public static byte[] getMD5( File data, int buffSize )
                    throws NoSuchAlgorithmException, IOException {

        InputStream in = new FileInputStream( data );
        try {
            return getMD5( in, buffSize );
        } finally {
            if ( in != null ) {
                in.close();
            }
        }
    }

    /**
     * 入力されたデータに対して、MD5のハッシュ値を算出します。
     * 
     * @param data データ
     * @param buffSize バッファサイズの目安です。
     * @return ハッシュ値
     * @throws IOException 入出力エラー
     * @throws NoSuchAlgorithmException アルゴリズムエラー
     */
    public static byte[] getMD5( byte[] data, int buffSize )
                    throws NoSuchAlgorithmException, IOException {

        ByteArrayInputStream in = new ByteArrayInputStream( data );
        return getMD5( in, buffSize );
    }

    /**
     * 入力されたデータに対して、CRC32のハッシュ値を算出します。
     * 
     * @param data データ
     * @param buffSize バッファサイズの目安です。
     * @return ハッシュ値
     * @throws IOException 入出力エラー
     */
    public static byte[] getCRC32( InputStream data, int buffSize )
                    throws IOException {

        // ハッシュを算出
        CRC32 crc32 = new CRC32();

        // 読み込んでCRC32ハッシュ値を計算
        byte[] buff = new byte[buffSize];
        int nowSize;
        // バッファサイズの目安サイズより、読み込むサイズが大きい場合、目安サイズ。
        while ( ( nowSize = data.read( buff, 0, buffSize ) ) != -1 ) {
            crc32.update( buff, 0, nowSize );
        }
        // バイト配列で取得
        long longValue = crc32.getValue();
        ByteBuffer buffer = ByteBuffer.allocate( Integer.SIZE / Byte.SIZE );
        buffer.putInt( (int) longValue );
        return buffer.array();
    }

    /**
     * 入力されたデータに対して、CRC32のハッシュ値を算出します。
     * 
     * @param data データ
     * @param buffSize バッファサイズの目安です。
     * @return ハッシュ値
     * @throws IOException 入出力エラー
     */
    public static byte[] getCRC32( File data, int buffSize ) throws IOException {

        InputStream in = new FileInputStream( data );
        try {
            return getCRC32( in, buffSize );
        } finally {
            if ( in != null ) {
                in.close();
            }
        }
    }

    /**
     * 入力されたデータに対して、CRC32のハッシュ値を算出します。
     * 
     * @param data データ
     * @param buffSize バッファサイズの目安です。
     * @return ハッシュ値
     * @throws IOException 入出力エラー
     */
    public static byte[] getCRC32( byte[] data, int buffSize ) throws IOException {

        ByteArrayInputStream in = new ByteArrayInputStream( data );
        return getCRC32( in, buffSize );
    }
}
