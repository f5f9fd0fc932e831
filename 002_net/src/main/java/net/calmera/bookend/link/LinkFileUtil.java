/*
 * Reads, writes and encrypts link ticket files, which are UTF-8 XML text rooted at a LinkTicket
 * element. createFile writes a plain ticket, and encryptFile turns one into an encrypted ticket.
 * In it the URL, Title, Author, DistributorName and DistributorURL values are AES-encrypted and
 * Base64-encoded, and ContentsID, OwnerID and a hex IV are appended in plain text.
 * getFileDataWithDecrypt reverses this using that IV and the same key, and getFileData copies
 * element text into a LinkFileData. All element access goes through XmlUtil string helpers.
 */
package net.calmera.bookend.link;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.util.CryptUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;

/**
 * リンクチケットファイルユーティリティ
 */
public class LinkFileUtil {
    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String readFile(File file) throws IOException {
        return FileUtil.read(file, "UTF-8");
    }

    public static LinkFileData getFileData(File file) throws IOException {
        return getFileData(readFile(file));
    }

    //String data is xml encoded link file
    public static LinkFileData getFileData(String data) {
        LinkFileData linkFileData = new LinkFileData();
        linkFileData.set_contentsID(XmlUtil.getXmlNodeValue(data, "ContentsID"));
        linkFileData.set_iv(XmlUtil.getXmlNodeValue(data, "IV"));
        // The owner ID is parsed only when the text is non-empty; non-numeric text throws
        // NumberFormatException.
        String value = XmlUtil.getXmlNodeValue(data, "OwnerID");
        if (value.length() > 0)
            linkFileData.set_ownerID( Integer.parseInt(value));

        linkFileData.set_url(XmlUtil.getXmlNodeValue(data, "URL"));
        linkFileData.set_type(XmlUtil.getXmlNodeValue(data, "Type"));
        linkFileData.set_title(XmlUtil.getXmlNodeValue(data, "Title"));
        linkFileData.set_author(XmlUtil.getXmlNodeValue(data, "Author"));
        linkFileData.set_distributorName(XmlUtil.getXmlNodeValue(data, "DistributorName"));
        linkFileData.set_distributorURL(XmlUtil.getXmlNodeValue(data, "DistributorURL"));
        return linkFileData;
    }

    /**
     * The IV can be read before decrypting because encryptFile writes IV, ContentsID and OwnerID
     * in plain text. The key must be the one encryptFile used.
     */
    public static LinkFileData getFileDataWithDecrypt(File file, byte[]key) throws Exception {
        String data = readFile(file);
        byte[] iv = Utility.base16dec(XmlUtil.getXmlNodeValue(data, "IV"));
        data = decryptAllXmlTag(data, key, iv);
        LinkFileData linkFileData = getFileData(data);
        return linkFileData;
    }

    /**
     * An empty element is returned unchanged, so empty fields stay empty. Otherwise the value's
     * UTF-8 bytes are AES-encrypted and the Base64 text replaces the element content.
     */
    public static String encryptXmlTag(String data, String tagName, byte[]key, byte[]iv) throws Exception {
        String value = XmlUtil.getXmlNodeValue(data, tagName);
        if (value.isEmpty()) {
            return data;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(value.getBytes("UTF-8"));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CryptUtil.encryptFileDataAES(key, iv, input, output);
        value = Utility.base64enc(output.toByteArray());
        return XmlUtil.replaceNodeData(data, tagName, value);
    }

    /**
     * Reverses encryptXmlTag: Base64-decodes the element, AES-decrypts it and puts back the UTF-8
     * text; empty elements are left as they are.
     */
    public static String decryptXmlTag(String data, String tagName, byte[]key, byte[]iv) throws Exception {
        String value = XmlUtil.getXmlNodeValue(data, tagName);
        if (value.isEmpty()) {
            return data;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(Utility.base64dec(value));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CryptUtil.decryptFileDataAES(key, iv, input, output);
        value = Utility.base16enc(output.toByteArray());
        value = new String(output.toByteArray(), "UTF-8");
        return XmlUtil.replaceNodeData(data, tagName, value);
    }

    /**
     * All five elements share one key and IV.
     */
    public static String encryptAllXmlTag(String data, byte[]key, byte[]iv) throws Exception {
        data = encryptXmlTag(data, "URL", key, iv);
        data = encryptXmlTag(data, "Title", key, iv);
        data = encryptXmlTag(data, "Author", key, iv);
        data = encryptXmlTag(data, "DistributorName", key, iv);
        data = encryptXmlTag(data, "DistributorURL", key, iv);
        return data;
    }

    /**
     * Must cover the same five elements as encryptAllXmlTag, or fields would be left as Base64
     * ciphertext or decrypted when they are plain.
     */
    public static String decryptAllXmlTag(String data, byte[]key, byte[]iv) throws Exception {
        data = decryptXmlTag(data, "URL", key, iv);
        data = decryptXmlTag(data, "Title", key, iv);
        data = decryptXmlTag(data, "Author", key, iv);
        data = decryptXmlTag(data, "DistributorName", key, iv);
        data = decryptXmlTag(data, "DistributorURL", key, iv);
        return data;
    }

    //入力ファイルを暗号化して出力ファイルに出力
    public static void encryptFile(File inputFile, File outputFile, byte []key, byte[]iv, int ownerID, String contentsID, String extName) throws Exception {
        //入力ファイルおよび暗号化ファイルは共にテキスト（XMLエンコード）
        String data = readFile(inputFile);

        // A 16-byte key gives a random 16-byte IV, written below as 32 hex characters.
        if (iv == null) {
            iv = CryptUtil.getIVBytes(key.length, CryptUtil.RandomGeneratorType.SECURE_RANDOM);
        }

        // Encryption runs before the inserts below, so ContentsID, OwnerID and IV stay plain text
        // for getFileDataWithDecrypt.
        data = encryptAllXmlTag(data, key, iv);
        // Each insert goes just before the closing tag, so the ticket ends with ContentsID,
        // OwnerID and then IV. This requires the input to contain "</LinkTicket>".
        data = XmlUtil.insertDataBefore(data, "</LinkTicket>", "<ContentsID>" + contentsID + "</ContentsID>");
        data = XmlUtil.insertDataBefore(data, "</LinkTicket>", "<OwnerID>" + String.valueOf(ownerID) + "</OwnerID>");
        data = XmlUtil.insertDataBefore(data, "</LinkTicket>", "<IV>" + Utility.base16enc(iv) + "</IV>");
        // Type holds the extension string given by the caller, which LinkFileEncryptor takes from
        // ContentsFileType.toFileExtString.
        data = XmlUtil.replaceNodeData(data, "Type", extName);

        //ファイル書き込み
        EncryptorUtil.writeFileData( data.getBytes("UTF-8"), outputFile, 1024);
    }

    //URLを指定してファイル作成
    public static void createFile(File file, int fileType, String url, String title, String author, String distributorName, String distributorURL) throws IOException {
        // Builds the unencrypted ticket that encryptFile later reads; Type holds the extension
        // string for fileType, and the other values are inserted as given.
        String data = "";
        data += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        data += "<LinkTicket version=\"1.0\">\n";
        data += "  <URL>" + url + "</URL>\n";
        data += "  <Type>" + ContentsFileType.toFileExtString(fileType) + "</Type>\n";
        data += "  <Title>" + title + "</Title>\n";
        data += "  <Author>" + author + "</Author>\n";
        data += "  <DistributorName>" + distributorName + "</DistributorName>\n";
        data += "  <DistributorURL>" + distributorURL + "</DistributorURL>\n";
        data += "</LinkTicket>\n";

        //ファイル出力
        FileOutputStream os = new FileOutputStream(file);
        // The stream is closed in finally, so the handle is released even if write throws.
        try {
            os.write(data.getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }

}
