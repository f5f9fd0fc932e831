package net.telvirio.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CBCモードで TripleDES を用いた共通鍵暗号化を行います。
 */
public class TripleDESCipher {
    /** Bouncy Castle ライブラリのプロバイダ指定を表す文字列 */
    public static final String _PROV_BC      = "BC";
    /** 暗号アルゴリズムの指定を表す文字列：トリプルDES */
    public static final String _ALG_3DES     = "DESede";
    public static final String RCSID         = "$Id$";

    /**
     * 暗号を復号します。
     * 
     * @param data 暗号を解読するデータ
     * @param key 暗号鍵
     * @return 復号したデータ
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * 
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で指定したインプット長さが正しくない場合
     * @throws NoSuchProviderException プロバイダが初期化されていない場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws InvalidAlgorithmParameterException 暗号アルゴリズムのパラメータが不正な場合
     */
    public static byte[] decrypt( byte[] data, Key key )
                    throws NoSuchAlgorithmException, InvalidKeyException,
                    IllegalBlockSizeException, NoSuchProviderException,
                    InvalidAlgorithmParameterException, BadPaddingException,
                    NoSuchPaddingException {

        return doCipher( data, key, Cipher.DECRYPT_MODE );
    }

    /**
     * 暗号化します。
     * 
     * @param data 暗号化するデータ
     * @param key 暗号鍵
     * @return 暗号化したデータ
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * 
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で指定したインプット長さが正しくない場合
     * @throws NoSuchProviderException プロバイダが初期化されていない場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws InvalidAlgorithmParameterException 暗号アルゴリズムのパラメータが不正な場合
     */
    public static byte[] encrypt( byte[] data, Key key )
                    throws NoSuchAlgorithmException, InvalidKeyException,
                    IllegalBlockSizeException, NoSuchProviderException,
                    InvalidAlgorithmParameterException, BadPaddingException,
                    NoSuchPaddingException {

        return doCipher( data, key, Cipher.ENCRYPT_MODE );
    }

    /**
     * 共通鍵暗号方式のCBCモード＆PKCS5Paddingで暗号を処理します。
     * 初期ベクタは鍵のバイト列の先頭から設定します。
     * 
     * @param data 暗号を行うバイト配列
     * @param key 共通鍵
     * @param cipherMode 暗号化のモード指定
     * @return 暗号化データを設定したバイト配列
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * @throws NoSuchPaddingException パディング設定不能な場合
     * @throws InvalidKeyException 指定したキーが無効な場合
     * @throws InvalidAlgorithmParameterException 暗号アルゴリズムのパラメータが不正な場合
     * @throws NoSuchProviderException プロバイダが初期化されていない場合
     * @throws BadPaddingException Cipherインスタンスがpadding要求したが無効である場合
     * @throws IllegalBlockSizeException Cipherインスタンスがブロック型暗号で指定したインプット長さが正しくない場合
     */
    public static byte[] doCipher( byte[] data, Key key, int cipherMode )
                    throws NoSuchAlgorithmException, InvalidKeyException,
                    IllegalBlockSizeException, NoSuchProviderException,
                    InvalidAlgorithmParameterException, BadPaddingException,
                    NoSuchPaddingException {

        // CBCモードで処理する。
        // AES128が指定されたことも考慮して、動的に設定。
        String alg = key.getAlgorithm();
        Cipher cipher = Cipher.getInstance( alg + "/CBC/PKCS5Padding", _PROV_BC );
        IvParameterSpec iv = null;
        if ( "AES".equalsIgnoreCase( alg ) ) {
            iv = new IvParameterSpec( key.getEncoded(), 0, 16 );
        } else {
            // 3DESの場合
            iv = new IvParameterSpec( key.getEncoded(), 0, 8 );
        }
        cipher.init( cipherMode, key, iv );
        return cipher.doFinal( data );
    }

    /**
     * 秘密キーを生成します。
     * 
     * @param algoName アルゴリズム名
     * @param prov プロバイダ名
     * @return 生成した秘密キー
     * @throws NoSuchAlgorithmException 指定された暗号アルゴリズムが使用可能でない場合
     * @throws NoSuchProviderException プロバイダが初期化されていない場合
     */
    public static Key generateKey( String algoName, String prov )
                    throws NoSuchAlgorithmException, NoSuchProviderException {

        KeyGenerator generator = KeyGenerator.getInstance( algoName, prov );
        generator.init( new SecureRandom() );
        return generator.generateKey();
    }

    /**
     * 秘密キーを生成します。
     * 
     * @param algoName アルゴリズム名
     * @param rawkey 元の秘密キー
     * @return 生成した秘密キー
     */
    public static Key generateKey( String algoName, byte[] rawkey ) {

        return new SecretKeySpec( rawkey, algoName );
    }
}
