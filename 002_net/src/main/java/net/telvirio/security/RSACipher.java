package net.telvirio.security;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

/**
 * RSA暗号化を行います。
 */
public class RSACipher {
    /**
     * RSA暗号化を行います。
     * 
     * @param data 暗号化対象データ
     * @param certificate 公開鍵証明書バイト配列
     * @return 暗号化データ
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で長さが正しくない場合
     * @throws CertificateException 証明書読込に失敗した場合
     */
    public static byte[] encrypt( byte[] data, byte[] certificate )
                    throws NoSuchAlgorithmException, NoSuchPaddingException,
                    InvalidKeyException, BadPaddingException,
                    IllegalBlockSizeException, CertificateException {

        // 証明書から公開鍵取得
        X509Certificate x509Certificate = X509Certificate
                        .getInstance( certificate );
        PublicKey publicKey = x509Certificate.getPublicKey();

        // 公開鍵を利用して暗号化
        Cipher cipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
        cipher.init( Cipher.ENCRYPT_MODE, publicKey );
        return cipher.doFinal( data );
    }

    /**
     * 
     * RSA復号化を行います。
     * 
     * @param encrypted 復号化対象データ
     * @param privateKeyBin 秘密鍵(PKCS#8形式)
     * @return 復号化データ
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で長さが正しくない場合
     * @throws InvalidKeySpecException 秘密鍵の形式が不正な場合
     */
    public static byte[] decrypt( byte[] encrypted, byte[] privateKeyBin )
                    throws NoSuchAlgorithmException, NoSuchPaddingException,
                    InvalidKeyException, BadPaddingException,
                    IllegalBlockSizeException, InvalidKeySpecException {

        // 秘密鍵取得
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec( privateKeyBin );
        KeyFactory kf;
        PrivateKey privateKey;
        kf = KeyFactory.getInstance( "RSA" );
        privateKey = kf.generatePrivate( keySpec );

        // 秘密鍵で復号化
        Cipher dec = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
        dec.init( Cipher.DECRYPT_MODE, privateKey );
        return dec.doFinal( encrypted );
    }
}
