/*
 * Holds the encryptor's settings in mutable fields with plain getters and setters, and moves some
 * of them to and from a properties file named encryptor.properties, opened by a relative path and
 * so resolved against the working directory. load() overwrites the file-backed fields and returns
 * this for chaining; save() rewrites the whole file from the current fields. The two methods do
 * not cover the same keys: load reads SrcDir, DstDir and the custom locale keys, which save never
 * writes. The user, key, producer, web store name and id, algorithm, key type, convert type and
 * target path fields are reached only through their setters.
 */
package net.telvirio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Encryptor のプロパティクラスです。
 */
public class EncryptorProperties {

    /** RCSID */
    public static final String RCSID = "$Id$";

    /**
     * Combined with the port by getLicenseHostAndPortString; the port starts at 80 and load uses
     * 80 when LicensePort is missing.
     */
    private String _licenseHost = "";
    private int _licensePort = 80;
    /**
     * Neither load nor save reads or writes the user name, password or type.
     */
    private String _userName = "";
    private String _userPass = "";
    private String _userType = "";
    private String _proxyHost = "";
    private int _proxyPort = 80;
    private boolean _proxyUse = false;

    /**
     * Stays null until a setter or load runs; load never sets null, because a missing SrcDir key
     * gives new File(""), a File with an empty path.
     */
    private File _srcFile = null;

    private File _dstFile = null;
    private boolean _dstFileIsDir = false;

    /**
     * Raw List of extension strings. It is null until set; load replaces it only when FileExt
     * holds non-blank text and otherwise keeps the previous value.
     */
    private List _fileExt = null;

    private boolean _singleKey = false;
    private boolean _fixedKey = false;

    private String _webstoreURL = "";
    private String _webstoreURLName = "";
    private String _webstroreid = "";

    private File _csvFile = new File("encryptMediaList.csv");

    private String _keyid = "";

    private String _producerName = "";

    /**
     * The initial value here differs from the -3904 that load uses when PdfPerm is missing, so the
     * value depends on whether load has run.
     */
    private int _pdfPerm = -3392;

    private String _customLanguage = "";

    private String _customCountry = "";

    /**
     * These three custom locale values have getters but no setters; only load changes them, with
     * defaults "en", "US" and false.
     */
    private boolean _cutomLocaleUse = false;

    private boolean _adheader = false;

    /**
     * Kept in memory only; load and save ignore these four fields.
     */
    private String _encryptalgorithm = "";
    private String _keytype = "";
    private String _converttype = "";
    private File _targetPathFile = null;

    public void setLiecenseHost(String licenseHost) {
        _licenseHost = licenseHost;
    }

    public String getLicenseHost() {
        return _licenseHost;
    }

    public void setLiecensePort(int licensePort) {
        _licensePort = licensePort;
    }

    public int getLicensePort() {
        return _licensePort;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserPass(String userPass) {
        _userPass = userPass;
    }

    public String getUserPass() {
        return _userPass;
    }

    public void setUserType(String userType) {
        _userType = userType;
    }

    public String getUserType() {
        return _userType;
    }

    public void setProxyHost(String proxyHost) {
        _proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return _proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        _proxyPort = proxyPort;
    }

    public int getProxyPort() {
        return _proxyPort;
    }

    public void setProxyUse(boolean proxyUse) {
        _proxyUse = proxyUse;
    }

    public boolean getProxyUse() {
        return _proxyUse;
    }

    public void setSrcFile(File srcFile) {
        _srcFile = srcFile;
    }

    public File getSrcFile() {
        return _srcFile;
    }

    public void setDstFile(File dstFile) {
        _dstFile = dstFile;
    }

    public File getDstFile() {
        return _dstFile;
    }

    public void setDstFileIsDir(boolean isDir) {
        _dstFileIsDir = isDir;
    }

    public boolean getDstFileIsDir() {
        return _dstFileIsDir;
    }

    public void setFileExt(List fileExt) {
        _fileExt = fileExt;
    }

    public List getFileExt() {
        return _fileExt;
    }

    public void setSingleKey(boolean singleKey) {
        _singleKey = singleKey;
    }

    public boolean getSingleKey() {
        return _singleKey;
    }

    public void setFixedKey(boolean fixedKey) {
        _fixedKey = fixedKey;
    }

    public boolean getFixedKey() {
        return _fixedKey;
    }

    public void setWebStoreURL(String webstoreURL) {
        _webstoreURL = webstoreURL;
    }

    public String getWebStoreURL() {
        return _webstoreURL;
    }

    public void setWebStoreURLName(String webstoreURLName) {
        _webstoreURLName = webstoreURLName;
    }

    public String getWebStoreURLName() {
        return _webstoreURLName;
    }

    public void setWebStoreID(String webstroreid) {
        _webstroreid = webstroreid;
    }

    public String getWebStoreID() {
        return _webstroreid;
    }

    public void setCsvFile(File csvFile) {
        _csvFile = csvFile;
    }

    public File getCsvFile() {
        return _csvFile;
    }

    public void setKeyID(String keyid) {
        _keyid = keyid;
    }

    public String getKeyID() {
        return _keyid;
    }

    public void setProducerName(String aproducerName) {
        _producerName = aproducerName;
    }

    public String getProducerName() {
        return _producerName;
    }

    public void setPdfPerm(int apdfperm) {
        _pdfPerm = apdfperm;
    }

    public int getPdfPerm() {
        return _pdfPerm;
    }

    public String getCustomLanguage() {
        return _customLanguage;
    }

    public String getCustomCountry() {
        return _customCountry;
    }

    public boolean getCustomLocaleUse() {
        return _cutomLocaleUse;
    }

    public void setadheader(boolean adheader) {
        _adheader = adheader;
    }

    public void setcryptalg(String cryptalg) {
        _encryptalgorithm = cryptalg;
    }

    public void setkeytype(String ktype) {
        _keytype = ktype;
    }

    public boolean getadheader() {
        return _adheader;
    }

    public String getcryptalg() {
        return _encryptalgorithm;
    }

    public String getkeytype() {
        return _keytype;
    }

    public void setConverttype(String cnvtype) {
        _converttype = cnvtype;
    }

    public String getConverttype() {
        return _converttype;
    }

    public void setTargetPath(File targetPathFile){
        _targetPathFile = targetPathFile;
    }
    public File getTargetPath() {
        return _targetPathFile;
    }

    /**
     * Joins host and port with a colon, e.g. host "h" and port 8080 give "h:8080"; an empty host
     * gives ":80".
     */
    public String getLicenseHostAndPortString() {
        return _licenseHost + ":" + String.valueOf(_licensePort);
    }

    /**
     * Throws FileNotFoundException when encryptor.properties is absent. Fields are assigned one by
     * one, so an exception partway, such as a bad number, leaves the earlier fields changed and
     * the later ones as they were.
     */
    public EncryptorProperties load() throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream("encryptor.properties");

            Properties prop = new Properties();
            prop.load(in);

            // Every value is trimmed, so spaces around a value in the file are ignored.
            _licenseHost = prop.getProperty("LicenseHost", "").trim();

            // Integer.parseInt throws the unchecked NumberFormatException for text such as "80a",
            // after the license host has already been replaced.
            _licensePort = Integer.parseInt(prop.getProperty("LicensePort", "80").trim());

            _proxyHost = prop.getProperty("ProxyAddress", "").trim();

            _proxyPort = Integer.parseInt(prop.getProperty("ProxyPort", "80").trim());

            // Boolean.valueOf yields true only for "true" in any letter case; "yes" or "1" give
            // false.
            _proxyUse = Boolean.valueOf(prop.getProperty("ProxyUse", "false").trim()).booleanValue();

            _srcFile = new File(prop.getProperty("SrcDir", "").trim());
            _dstFile = new File(prop.getProperty("DstDir", "").trim());

            String tmp = prop.getProperty("FileExt", "").trim();
            // Splits on semicolons: "pdf;swf;" as written by save gives [pdf, swf], since split
            // drops trailing empty strings, while "pdf;;swf" keeps an empty middle entry.
            // Arrays.asList returns a fixed-size list, so add or remove on it throws.
            if (tmp.length() > 0) _fileExt = Arrays.asList(tmp.split(";"));
            _singleKey = Boolean.valueOf(prop.getProperty("SingleKey", "false").trim()).booleanValue();
            _fixedKey = Boolean.valueOf(prop.getProperty("FixedKey", "false").trim()).booleanValue();

            _webstoreURL = prop.getProperty("WebstoreURL", "").trim();
            _csvFile = new File(prop.getProperty("CSVFile", "encryptMediaList.csv").trim());
            _pdfPerm = Integer.parseInt(prop.getProperty("PdfPerm", String.valueOf(-3904)).trim());
            _customLanguage = prop.getProperty("CustomLanguage", "en").trim();
            _customCountry = prop.getProperty("CustomCountry", "US").trim();
            _cutomLocaleUse = Boolean.valueOf(prop.getProperty("CustomLocaleUse", "false").trim()).booleanValue();

            return this;
        }
        finally {
            // An error while closing is swallowed so that it cannot replace an exception already
            // thrown from the try block.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // 何もしない
                }
            }
        }
    }

    /**
     * Truncates and rewrites encryptor.properties in key=value lines that load can read back. A
     * later load of this file sets the source and destination to empty-path Files, since SrcDir
     * and DstDir are not written.
     */
    public void save() throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter("encryptor.properties"));
            writer.write("LicenseHost=" + _licenseHost);
            writer.newLine();

            writer.write("LicensePort=" + _licensePort);
            writer.newLine();

            writer.write("ProxyAddress=" + _proxyHost);
            writer.newLine();

            writer.write("ProxyPort=" + _proxyPort);
            writer.newLine();

            // Booleans are written as the literal true or false, which Boolean.valueOf in load
            // reads back unchanged.
            writer.write("ProxyUse=" + (_proxyUse ? "true" : "false"));
            writer.newLine();

            // When the list is null, the key is left out, and load then keeps whatever extension
            // list it already had. Each entry gets a trailing semicolon, which load's split
            // discards.
            if (_fileExt != null) {
                writer.write("FileExt=");
                for (int i = 0; i < _fileExt.size(); i++) {
                    writer.write(_fileExt.get(i) + ";");
                }
                writer.newLine();
            }

            writer.write("SingleKey=" + (_singleKey ? "true" : "false"));
            writer.newLine();

            writer.write("FixedKey=" + (_fixedKey ? "true" : "false"));
            writer.newLine();

            writer.write("WebstoreURL=" + _webstoreURL);
            writer.newLine();

            // getCanonicalPath makes the path absolute and can itself throw IOException.
            // Backslashes are doubled because Properties.load treats a backslash as an escape, so
            // C:\data\a.csv is written as C:\\data\\a.csv and read back as C:\data\a.csv.
            writer.write("CSVFile=" + _csvFile.getCanonicalPath().replace("\\", "\\\\"));
            writer.newLine();

            writer.write("PdfPerm=" + _pdfPerm);
            writer.newLine();

            writer.write("CustomLanguage=" + _customLanguage);
            writer.newLine();

            writer.write("CustomCountry=" + _customCountry);
            writer.newLine();

            writer.write("CustomLocaleUse=" + (_cutomLocaleUse ? "true" : "false"));
            writer.newLine();

            // Pushes the buffered text to the file before the finally block closes the writer,
            // where close errors are swallowed.
            writer.flush();
        }
        finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException e) {
                    // 何もしない
                }
            }
        }
    }

}
