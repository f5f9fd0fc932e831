/*
 * Wraps one javax.crypto Cipher set up for AES in CTR mode with no padding, taken from the "BC"
 * provider. initByCTREncrypt turns hex key and IV strings into bytes, builds the key through
 * generateKey and readies the cipher for encryption. It must run before encrypt, since _cipher
 * stays null until then.
 */
package net.telvirio.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.telvirio.util.StringUtil;

public class AESCipher {
    public final static String RCSID        = "$Id$";
    /**
     * Holds 16 bytes until initByCTREncrypt replaces it with the parsed key or generateKey fills
     * it with random bytes.
     */
    private byte[]             _rawKey      = new byte[16];
    private byte[]             _iv;
    private Key                _aesKey;
    private int                _keyBytes    = 16;
    private final String       _modeCTR     = "AES/CTR/NoPadding";
    private Cipher             _cipher;

    public AESCipher() throws Exception {

    }

    /**
     * CTRモードの暗号化を初期化します。
     * 
     * @param key 暗号化キー(128ビット)[16進数]
     * @param iv 初期化ベクタ(128ビット)[16進数]
     * @throws Exception
     */
    public void initByCTREncrypt( String key, String iv ) throws Exception {

        try {

            _rawKey = StringUtil.toHexArray( key );
            _iv = StringUtil.toHexArray( iv );
            _aesKey = generateKey( _rawKey );
            // The "BC" provider must already be registered, or this throws
            // NoSuchProviderException.
            _cipher = Cipher.getInstance( _modeCTR, "BC" );
            // AES CTR needs a 16-byte IV, so the iv string must decode to 16 bytes, or init throws
            // InvalidAlgorithmParameterException.
            _cipher.init( Cipher.ENCRYPT_MODE, _aesKey, new IvParameterSpec( _iv ) );

        } catch ( NoSuchProviderException e ) {
            throw e;
        } catch ( InvalidAlgorithmParameterException e ) {
            throw e;
        } catch ( NoSuchAlgorithmException e ) {
            throw e;
        } catch ( InvalidKeyException e ) {
            throw e;

        } catch ( NoSuchPaddingException e ) {
            throw e;
        }
    }

    /**
     * AES暗号に必要なキーを生成する。
     * 
     * @param rawKey キーのバイト配列
     * @return キーのインスタンス
     * @throws Exception
     */
    public Key generateKey( byte[] rawKey ) throws Exception {

        try {

            // With a null rawKey, random bytes are written into _rawKey, which then backs the key
            // and is what getRawKey returns.
            if ( rawKey == null ) {
                // キーのバイト配列を乱数で生成する。
                SecureRandom.getInstance( "SHA1PRNG" ).nextBytes( _rawKey );
            }
            // キーのバイト配列からキーを生成する。
            return new SecretKeySpec( rawKey == null ? _rawKey : rawKey, "AES" );

        } catch ( NoSuchAlgorithmException e ) {
            throw e;
        }
    }

    /**
     * 暗号鍵バイト配列を取得する。
     * 
     * @return key
     */
    public byte[] getRawKey() {
        return _rawKey;
    }

    /**
     * 暗号鍵のバイト数を取得する。
     * 
     * @return バイト数
     */
    public int getKeyBytes() {
        return _keyBytes;
    }

    /**
     * initVectorを文字列で取得する。
     * 
     * @return iv
     */
    public String getIV() {
        // Re-encodes the IV parsed in initByCTREncrypt as hex text.
        return StringUtil.toHexCode( _iv );
    }

    /**
     * 暗号化します。
     * 
     * @param input_raw_data 元データ
     * @return 暗号化データ
     */
    public byte[] encrypt( byte[] input_raw_data ) {

        byte[] EncryptedData = new byte[input_raw_data.length];
        // update, not doFinal, keeps the CTR counter going, so each call carries on the same
        // keystream from where the last call ended.
        return _cipher.update( input_raw_data );
    }
}
