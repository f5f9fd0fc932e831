package net.telvirio.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4暗号化を行います。
 */
public class RC4Cipher {
    /**
     * RC4暗号化を行います。
     * 
     * @param data 暗号化対象データ
     * @param key 共通鍵バイト配列
     * @return 暗号化データ
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で長さが正しくない場合
     */
    public static byte[] encrypt( byte[] data, byte[] key )
                    throws NoSuchAlgorithmException, NoSuchPaddingException,
                    InvalidKeyException, BadPaddingException,
                    IllegalBlockSizeException {

        // 共通鍵を利用して暗号化
        Cipher cipher = Cipher.getInstance( "RC4" );
        cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( key, "RC4" ) );
        return cipher.doFinal( data );
    }

    /**
     * 
     * RC4復号化を行います。
     * 
     * @param encryptedCode 復号化対象データ
     * @param key 共通鍵バイト配列
     * @return 復号化データ
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で長さが正しくない場合
     */
    public static byte[] decrypt( byte[] encryptedCode, byte[] key )
                    throws NoSuchAlgorithmException, NoSuchPaddingException,
                    InvalidKeyException, BadPaddingException,
                    IllegalBlockSizeException {

        // 共通鍵で復号化
        Cipher dec = Cipher.getInstance( "RC4" );
        dec.init( Cipher.DECRYPT_MODE, new SecretKeySpec( key, "RC4" ) );
        return dec.doFinal( encryptedCode );
    }
}
