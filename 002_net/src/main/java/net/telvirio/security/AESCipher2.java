package net.telvirio.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher2 {

    /**
     * CTRモードを使って、暗号化します。
     * 
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @param input 入力ストリーム
     * @param output 出力ストリーム
     * @param buffSize バッファサイズ(略Byte)
     * @throws Exception 失敗した場合
     */
    public static void encryptStreamByCTR( byte[] key, byte[] iv,
                    InputStream input, OutputStream output, int buffSize )
                    throws Exception {

        String transformation = "AES/CTR/NoPadding";
        processStreamData( Cipher.ENCRYPT_MODE, transformation, key, iv, input,
                        output, buffSize, 0 );
    }

    /**
     * CTRモードを使って、復号化します。
     * 
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @param input 入力ストリーム
     * @param output 出力ストリーム
     * @param buffSize バッファサイズ(略Byte)
     * @param skip 先頭からスキップする数（byte）
     * @throws Exception 失敗した場合
     */
    public static void decryptStreamByCTR( byte[] key, byte[] iv,
                    InputStream input, OutputStream output, int buffSize, int skip )
                    throws Exception {

        String transformation = "AES/CTR/NoPadding";
        processStreamData( Cipher.DECRYPT_MODE, transformation, key, iv, input,
                        output, buffSize, skip );
    }

    /**
     * CBCモードを使って、暗号化します。
     * 
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @param input 入力ストリーム
     * @param output 出力ストリーム
     * @param buffSize バッファサイズ(略Byte)
     * @throws Exception 失敗した場合
     */
    public static void encryptStreamByCBC( byte[] key, byte[] iv,
                    InputStream input, OutputStream output, int buffSize )
                    throws Exception {

        String transformation = "AES/CBC/PKCS5Padding";
        processStreamData( Cipher.ENCRYPT_MODE, transformation, key, iv, input,
                        output, buffSize, 0 );
    }

    /**
     * CBCモードを使って、復号化します。
     * 
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @param input 入力ストリーム
     * @param output 出力ストリーム
     * @param buffSize バッファサイズ(略Byte)
     * @throws Exception 失敗した場合
     */
    public static void decryptStreamByCBC( byte[] key, byte[] iv,
                    InputStream input, OutputStream output, int buffSize )
                    throws Exception {

        String transformation = "AES/CBC/PKCS5Padding";
        processStreamData( Cipher.DECRYPT_MODE, transformation, key, iv, input,
                        output, buffSize, 0 );
    }

    /**
     * ストリームデータに暗号化処理を実行します。
     * 
     * @param cipherMode 暗号化：Cipher.ENCRYPT_MODE、復号化:Cipher.DECRYPT_MODE
     * @param transformation 暗号化方式文字列
     * @param key 暗号鍵
     * @param iv 初期ベクトル
     * @param input 入力ストリーム
     * @param output 出力ストリーム
     * @param buffSize バッファサイズ(略Byte)
     * @param skip 先頭からスキップするバイト数
     * @throws Exception 失敗した場合
     */
    private static void processStreamData( int cipherMode,
                    String transformation, byte[] key, byte[] iv,
                    InputStream input, OutputStream output, int buffSize, int skip )
                    throws Exception {

        // もし、指定したデータチャンックサイズが、暗号鍵のバイト数の倍数でない場合、
        // バイト数を合わせる。
        int fixsize = buffSize % key.length;
        if ( fixsize != 0 ) {
            buffSize = buffSize + ( buffSize - fixsize );
        }
        // スキップバイト指定がある場合
        if ( skip > 0 ) {
            // 先頭バイト位置を移動させる。
            long remaining = skip;
            while ( remaining > 0 ) {
                long skipped = input.skip( remaining );
                if ( skipped <= 0 ) {
                    if ( input.read() == -1 ) {
                        break;
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
            // ivを初期ベクトルの次の位置に合わせる。
            update_iv( iv, skip / 16 );
        }

        // 暗号化キーの配列を設定
        SecretKeySpec sksSpec = new SecretKeySpec( key, "AES" );
        // 初期ベクトルを設定
        IvParameterSpec iv_spec = new IvParameterSpec( iv );

        // 指定された方式でCipherを初期化
        Cipher cipher = Cipher.getInstance( transformation );
        cipher.init( cipherMode, sksSpec, iv_spec );

        // skipした数が、AESブロックサイズ(16byte)の倍数出ない場合
        if ( skip > 0 ) {
            // ブロックサイズをはみ出る部分のデータ分
            // 空振りさせて、CTRモードのcount値を更新させる。
            int remainderSize = skip % 16;
            move_forward( cipher, remainderSize );
        }

        byte[] b = new byte[buffSize];
        int len;
        while ( ( len = input.read( b ) ) != -1 ) {
            // 適度な分だけ読み込み～暗号化して～暗号化データ（バイト列）を取得する。
            byte[] enc = cipher.update( b, 0, len );
            // 変換後のデータがある場合、返却バイト配列に設定する。
            if ( enc == null || enc.length <= 0 ) {
                continue;
            }
            // 出力に暗号化データを書き込む。
            output.write( enc );
        }
        // 最後に入力データなしを設定して、最後のfinalize呼ぶ。
        byte[] enc = cipher.doFinal();
        if ( enc != null && enc.length > 0 ) {
            // 出力に最後の暗号化データを書き込む。
            output.write( enc );
        }
    }

    /**
     * 暗号数（CTRカウンタ）を前進させます。
     * 
     * @param cipher Cipherのインスタンス
     * @param plusSize 前進させる分（byte]
     */
    private static void move_forward( Cipher cipher, int plusSize ) {

        byte[] dummy = new byte[plusSize];
        cipher.update( dummy );
    }

    /**
     * 初期化ベクタを更新します。
     * 
     * @param base ベース(初期化ベクタ)
     * @param add 加算値(8バイトが加算対象)
     * @return 計算後の結果値
     */
    private static byte[] update_iv( byte[] base, long add ) {

        // 初期ベクタのビット下位の8バイトの値を取得する。
        ByteBuffer buff = ByteBuffer.wrap( base );
        buff.order( ByteOrder.BIG_ENDIAN );
        long save = buff.getLong( 8 );

        // 上で取得した値に引数addの値を足して結果を8バイト列に設定する。
        save += add;
        buff.putLong( 8, save );

        return buff.array();
    }
}
