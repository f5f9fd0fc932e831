package net.telvirio.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ファイル操作用ユーティリティ<br />
 *
 */
public class FileUtil {
	/** CVS ID. */
	public static final String RCSID = "$Id$";
	
	/**
	 * this is a logger object.
	 */
    private static final Logger _log = LogManager.getLogger(FileUtil.class);
    
    /** size of find buffer. */
	private static int FIND_BUFF_SIZE = 100 * 1024;
	
	/**
	 * Global switch for find and findR; _buff is allocated once at class load with FIND_BUFF_SIZE,
	 * 100 * 1024 = 102400 bytes.
	 */
	private static boolean _use_static_buffer = false;
	private static byte[] _buff = new byte[FIND_BUFF_SIZE];
	
    /**
     * 基準ディレクトリ配下にあるファイルについて、基準ディレクトリからの相対パスの一覧を取得する。<br />
     * 基準ディレクトリ配下にないファイルは含まれない。
     * @param dir 基準ディレクトリ
     * @param files 対象ファイルのリスト
     * @return 相対パスのリスト
     * @throws IOException
     */
    public static List<String> getRelativeFileNameList(File dir, List<File> files) throws IOException {
    	ArrayList<String> resultFiles = new ArrayList<String>();
    	
    	// The trailing separator stops a sibling such as /a/bc from matching base /a/b by prefix.
    	// Example: dir /a/b and file /a/b/c/d.txt give "c/d.txt".
    	String dirPath = dir.getCanonicalPath() + File.separator;
     	for(int i=0; i< files.size(); i++){
    		Object obj = files.get(i);
    		// Entries that are not File, including null, are skipped. Files outside dir, and dir
    		// itself, are left out.
    		if(obj instanceof File){
    			File file = (File)obj;

    			String filePath = file.getCanonicalPath();
    			if(filePath.startsWith(dirPath)){
    				resultFiles.add(filePath.substring(dirPath.length()));
    			}
    		}
    		
    	}
     	
    	return resultFiles;
    }

    /**
     * 引数のディレクトリにあるファイル一覧のリストを取得する。<br />
     * サブディレクトリ内を対象とするかどうかは引数の recourse で指定する。<br />
	 * ファイルおよびディレクトリが読み取り不可であったりする場合は無視され、
	 * 取得リストに含まれない。
	 * @param dir ディレクトリ
	 * @param filter ファイルフィルタ
	 * @param recourse サブディレクトリ内も対象にするかどうか
	 * @return ファイルの一覧が取得できたらリスト、取得できなかったらnull
	 * @throws IOException
	 */
	public static List<File> getFilenameList(File dir, FilenameFilter filter, boolean recourse) throws IOException{
		// Null means the directory could not be used, while an empty list means nothing matched;
		// callers must tell the two apart.
		if(dir == null){
			return null;
		}
		
		if(!dir.isDirectory()){
			return null;
		}
		
		if(!dir.canRead()){
			return null;
		}
		
		String dirPath = dir.getCanonicalPath() + File.separator;
		
		List<File> resultFiles = new ArrayList<File>();
		// The filter is applied to directory names too, so a subdirectory the filter rejects is
		// never descended into.
		String[] files = dir.list(filter);
		if(files == null || files.length == 0){
			_log.debug("file not found.");
			//files is null when permission error 
			return resultFiles;
		}
		
		for(int i=0; i<files.length; i++){
			File file = new File(dirPath + files[i]);
			// Directories themselves are never added, only the files under them.
			if(file.isDirectory()){
				// is directory
    			if(recourse){
    				// is recourse
    				List<File> subFiles = getFilenameList(file, filter, recourse);
    				// unreadable sub directory returns null
    				if(subFiles != null){
    					resultFiles.addAll(subFiles);
    				}
    			}
			}
			else{
				// add file
				resultFiles.add(file);
			}
		}
		
		return resultFiles;
	}
	
	
    /**
     * 指定したディレクトリ以下のファイルをリストに格納する
     *
     * @param top_dir Top Directory
     * @return Directory File List
     */
    public static ArrayList<File> listFilesRecursive(File top_dir) {
		return listFilesRecursive(top_dir, null);
	}

    /**
     * 指定したディレクトリ以下の、条件に合致したファイルをリストに格納する
     *
     * @param top_dir TopDirectory
     * @param filter Filter
     * @return Directory File List
     */
	public static ArrayList<File> listFilesRecursive(File top_dir, FileFilter filter) {

        ArrayList<File> file_list = new ArrayList<File>();
		// As in getFilenameList, a rejected directory is not descended into, and a directory that
		// cannot be listed, for which File.listFiles returns null, adds nothing.
		File[] files = (filter == null) ? top_dir.listFiles() : top_dir.listFiles(filter);
		if (files == null) {
			return file_list;
		}

        for (int i = 0; i < files.length; i++) {
        	if (files[i].isDirectory()) {
        		//
        		// Directory
        		//
        		file_list.addAll(listFilesRecursive(files[i], filter));
        	}
        	else {
        		file_list.add(files[i]);
        	}
        }
        return file_list;
    }

	/**
	 * src で指定されたファイル(path) を dst で指定される(path) に複製する。
	 * @param src コピー元
	 * @param dst コピー先
	 * @exception FileNotFoundException ファイルが見つからなかった場合
	 */
	public static void copy(File src, File dst)
	throws FileNotFoundException, IOException{
		if(src == null){
			throw new IllegalArgumentException("src was null.");
		}
		
		// canRead is also false for a missing file, hence the "not found" message.
		if(!src.canRead()){
			throw new IllegalArgumentException("src[" + src.getName() + "] was not found.");
		}
		
		if(!src.isFile()){
			throw new IllegalArgumentException("src was not file.");
		}

		if(dst == null){
			throw new IllegalArgumentException("dst was null.");
		}
		
		// Missing parent directories are created so FileOutputStream can open dst. An existing dst
		// is overwritten.
		File parent = dst.getParentFile();
		if(parent != null){
			parent.mkdirs();
		}
		
		_log.debug("copy from[" + src.getPath() + "] to[" + dst.getPath() + "]");
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try{
			bis = new BufferedInputStream(new FileInputStream(src));
			bos = new BufferedOutputStream(new FileOutputStream(dst));
			
			int ibuf;
			while((ibuf = bis.read()) >= 0){
				bos.write(ibuf);
			}
		}
		catch(FileNotFoundException e){
			throw e;
		}
		catch(IOException e){
			throw e;
		}
		finally{
			// There is no explicit flush; closing bos is what writes its last buffered bytes to
			// dst.
			if(bis != null){
				bis.close();
			}
			
			if(bos != null){
				bos.close();
			}
		}
		
	}

	/**
	 * 指定したファイルの内容をバイト配列で取得します。<br />
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static byte[] readAsByteArray(File file)
	throws FileNotFoundException, IOException{
		if (file == null){
			throw new IllegalArgumentException("src was null.");
		}

		if (!file.canRead()){
			throw new IllegalArgumentException("src[" + file.getName() + "] was not found.");
		}

		if (!file.isFile()){
			throw new IllegalArgumentException("src was not file.");
		}

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try{
			bis = new BufferedInputStream(new FileInputStream(file));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos);

			int ibuf;
			while ((ibuf = bis.read()) >= 0){
				bos.write(ibuf);
			}
			
			// Bytes still in the BufferedOutputStream are not in baos yet; without this flush the
			// tail of the file would be missing from the result.
			bos.flush();
			
			return baos.toByteArray();
		}
		catch (FileNotFoundException e){
			throw e;
		}
		catch (IOException e){
			throw e;
		}
		finally{
			if (bis != null){
				bis.close();
			}

			if (bos != null){
				bos.close();
			}
		}

	}



	/**
	 * 指定したファイルを、指定したエンコーディングで文字列として読み出す。<br />
	 * @param file ロードファイル
	 * @param encoding 読み出しエンコーディング
	 * @return 読み出し文字列
	 * @exception FileNotFoundException ファイルが見つからなかった場合
	 * @exception IOException 入出力例外が発生した場合
	 */
	public static String read(File file, String encoding) throws FileNotFoundException, IOException{

		if(file == null){
			throw new IllegalArgumentException("src was null.");
		}
		
		if(!file.canRead()){
			throw new IllegalArgumentException("src[" + file.getName() + "] was not found.");
		}
		
		if(!file.isFile()){
			throw new IllegalArgumentException("src was not file.");
		}

		BufferedReader br = null;
		StringBuffer result = new StringBuffer();
		try{
			br = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), encoding));

			int ibuf = -1;
			while((ibuf = br.read()) >= 0){
				// Reader.read returns one UTF-16 unit, so the cast loses nothing.
				result.append((char)ibuf);
			}

			return result.toString();
		}
		catch(FileNotFoundException e){
			throw e;
		}
		catch(IOException e){
			throw e;
		}
		finally{
			if(br != null){
				br.close();
			}
		}
	}

	/**
	 * 指定したパスのファイルを、指定したエンコーディングで文字列として読み出す。<br />
	 * @param path ロードファイルのパス
	 * @param encoding 読み出しエンコーディング
	 * @return 読み出し文字列
	 * @exception FileNotFoundException ファイルが見つからなかった場合
	 * @exception IOException 入出力例外が発生した場合
	 */
    public static String read(String path, String encoding) throws FileNotFoundException, IOException{
    	return read(new File(path), encoding);
    }
    
	/**
	 * src で指定されたファイル(path) を dst で指定される(path) に移動する。
	 * @param src 移動元
	 * @param dst 移動先
	 * @exception FileNotFoundException ファイルが見つからなかった場合
	 */
    public static void move(File src, File dst) throws FileNotFoundException, IOException{
    	_log.debug("move file [" + src.getPath() + "] to [" + dst.getPath() + "]");
    	
    	// Copy then delete, so it also works across file systems. If the delete fails, both files
    	// remain and IOException is thrown.
    	copy(src, dst);
    	
    	if (!src.delete()){
    		throw new IOException("src[" + src.getPath() + "] could not delete.");
    	}
    }
    
    /**
     * 基準ファイルの拡張子を変更したファイルを生成して返します。<br />
     * @param file 拡張子変更元ファイル
     * @param extention 拡張子
     * @return 拡張子変更後ファイル
     */
    public static File changeExtention(File file, String extention) throws IOException{
		String canonicalPath = file.getCanonicalPath();
    	
    	int point = canonicalPath.lastIndexOf(".");
    	if (point == -1 || point < canonicalPath.lastIndexOf(File.separator)){
    		// extention must carry its own dot: /d/x.log or /d/x with ".txt" both give /d/x.txt.
    		return new File(canonicalPath + extention);
    	}
    	
    	return new File(canonicalPath.substring(0, point) + extention);
    }
    
    /**
     * ファイル名から拡張子を取得します。<br />
     * @param val
     * @return 引数のファイル名から拡張子を抜き出したもの。ない場合には空文字("")<br />
     */
    public static String getFileExtension(String val){
    	// Only the last dot counts, and the dot is kept: "a.tar.gz" gives ".gz", while "README"
    	// gives "".
    	String ret = "";
    	
		int point = val.lastIndexOf(".");//拡張子は'.'以降を取得
		if(point != -1){
			ret = val.substring(point);	//拡張子は含めるため-1しない
		}
		
		return ret;
    }
    
    /**
     * ファイル名から拡張子を除去します。<br />
     * @param val
     * @return 引数のファイル名から拡張子を除去したもの。ない場合には引数でそのまま。<br />
     */
    public static String removeFileExtension(String val){
    	String ret;
    	
    	// "a.tar.gz" gives "a.tar".
    	int point = val.lastIndexOf(".");
    	if(point != -1){
    		ret = val.substring(0, point);
    	}
    	else{
    		ret = val;
    	}
    		
    	return ret;
    }
    
    /**
     * パスからファイル名を取得します。<br />
     * @param path
     * @return 引数のpathからファイル名を抜き出したもの。
     */
    public static String getFileName(String path){
    	return getFileName(path, File.separator);
    }
    
    /**
     * パスからファイル名を取得します。<br />
     * @param path
     * @param separator ファイルセパレータ。Windowsではいずれの表記も可能だが、一応表記の差吸収に対応
     * @return 引数のpathからファイル名を抜き出したもの。
     */
    public static String getFileName(String path, String separator){
    	// One trailing separator is dropped first, so "/a/b/" and "/a/b" both give "b". A path
    	// with no separator is returned unchanged.
    	if(path.endsWith(separator)){
    		path = path.substring(0, path.length() - separator.length());
    	}
    	
    	int point = path.lastIndexOf(separator);
    	if(point == -1){
    		return path;
    	}
		// Skips one character after the match, so the separator is taken to be one character long.
		return path.substring(point + 1);
    }
    
    /**
     * パスの末尾にファイルセパレータを付与します。<br />
     * すでに末尾にファイルセパレータが付与されている場合、なにもしません。
     * @param path
     * @return ファイルセパレータ付与済みのパス
     */
    public static String appendFileSeparator(String path){
    	return appendFileSeparator(path, File.separator);
    }

    /**
     * パスの末尾にファイルセパレータを付与します。<br />
     * すでに末尾にファイルセパレータが付与されている場合、なにもしません。
     * @param path
     * @param separator ファイルセパレータ。Windowsではいずれの表記も可能だが、一応表記の差吸収に対応
     * @return ファイルセパレータ付与済みのパス
     */
    public static String appendFileSeparator(String path, String separator){
    	if(!path.endsWith(separator)){
    		path = path + separator;
    	}
    	
    	return path;
    }
    
    /**
     * パスを渡し、親ディレクトリを取得します。<br />
     * @param path
     * @return 親ディレクトリ。ファイルセパレータがパスに含まれない場合は""
     */
    public static String getParentDir(String path){
    	return getParentDir(path, File.separator);
    }

    /**
     * パスを渡し、親ディレクトリを取得します。<br />
     * @param path
     * @param separator ファイルセパレータ。Windowsではいずれの表記も可能だが、一応表記の差吸収に対応
     * @return 親ディレクトリ。ファイルセパレータがパスに含まれない場合は""
     */
    public static String getParentDir(String path, String separator){
    	if(path.endsWith(separator)){
    		path = path.substring(0, path.length() - separator.length());
    	}
    	
    	int point = path.lastIndexOf(separator);
    	if(point == -1){
    		return "";
    	}
    	
		// The result keeps its trailing separator: "/a/b/c" gives "/a/b/", "/a/b/" gives "/a/",
		// and "c" gives "".
		return path.substring(0, point + 1);
    }
    
    /**
     * ファイルを渡し、基準となるファイルからの相対パスを指定して<br />
     * 絶対パスの取得を試みます。引数のfileがすでに絶対パスの場合、<br />
     * 引数のfileがそのまま返されます。<br />
     * @param file 絶対・相対の判断をしたいファイル
     * @param baseFile 相対ベースとなるファイル
     * @return 絶対パスとなったFileオブジェクト
     */
    public static File getAbsoluteFileFromBaseFile(File file, File baseFile){
		File resultFile;
		if(!file.isAbsolute()){
			// Plain concatenation: the result is absolute only if baseFile is, and ".." is not
			// resolved. Base "/base" with "sub/x" gives "/base/sub/x".
			resultFile = new File(baseFile.getPath() + File.separator + file.getPath());
		}
		else{
			resultFile = file;
		}
    	
    	return resultFile;
    }
    

	/**
	 * ディレクトリを削除します。中身があっても削除します。
	 * @param dir 削除するディレクトリ。
     * @param rmdir ディレクトリ自身も削除する場合、true。
	 */
	public static void deleteDirectory(File dir, boolean rmdir) {
		if (!dir.isDirectory()) {
			return;
		}

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// delete results are not checked, so a failed entry leaves its directory in place
				// without an error.
				deleteDirectory(files[i], true);
			}
			else {
				files[i].delete();
			}
		}

		// With rmdir false, the directory is emptied but kept.
		if(rmdir){
			dir.delete();
		}
	}

	/**
	 * ファイル又はディレクトリを削除します。
	 * @param fileOrDir 削除するファイル又はディレクトリ
	 */
	public static void delete(File fileOrDir) {
		// A path that does not exist also takes this branch.
		if (!fileOrDir.isDirectory()) {
			// ファイルの場合
			fileOrDir.delete();
			return;
		}

		// ディレクトリの場合
		File[] files = fileOrDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// ディレクトリの場合（再帰）
				delete(files[i]);
			}
			else {
				// ファイルの場合
				files[i].delete();
			}
		}

		// ディレクトリ削除
		fileOrDir.delete();
	}

	/**
	 * 引数のファイルからデータを読み込む。<br />
	 * this method reads file which is single line only.
	 * @param file
	 * @return file data as string.
	 */
	public static String readFile(File file) throws IOException{
		StringBuffer data = new StringBuffer();
		BufferedReader br = new BufferedReader(new FileReader(file));
		try{

		String line;
		while ((line = br.readLine()) != null) {
			// readLine drops line terminators, so "a\nb" gives "ab". FileReader uses the platform
			// default charset.
			data.append(line);

		}

		}
		finally{
			br.close();
		}

		return data.toString();
	}

	/**
	 * 引数のファイルからデータを読み込む。<br />
	 * this method reads file which has many lines.
	 * @param file
	 * @return file data as string.
	 */
	public static String readFile(File file, String encoding) throws IOException{
		byte[] fileData = readFileData(file, 100 * 1024);
		return new String(fileData, encoding);
	}
	
	/**
	 * 引数ファイルからデータをbyte配列で読み込みます。<br />
	 * 注：裏側メモリデータサイズ上限あるので、サイズの大きいデータの取扱は極力回避すること！
	 * @param file
	 * @param maxReadSize Utility.copyStream に渡すサイズ（単位：byte）
	 * @return
	 */
	public static byte[] readFileData(File file, int maxReadSize)
	throws FileNotFoundException, IOException{
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
		FileInputStream fis = new FileInputStream(file);
		try{
			Utility.copyStream(fis, baos, maxReadSize);
		}
		finally{
			fis.close();
		}
    	byte[] chunk = baos.toByteArray();
    	
    	baos.close();
    	
    	return chunk;
	}
	
	/**
	 * 引数ファイルからデータをbyte配列で読み込みます。<br />
	 * 引数のsizeでデータの取得上限を指定できます。（負の値は無制限）<br />
	 * 注：裏側メモリデータサイズ上限あるので、サイズの大きいデータの取扱は極力回避すること！
	 * @param file
	 * @param skipFirstSize
	 * @param size
	 * @return byte[skipFirstSize...skipFirstSize+size]、skipFirstSizeが範囲外の場合はnull
	 */
	public static byte[] readFileData(File file, int skipFirstSize, int size)
	throws FileNotFoundException, IOException{
		// Sizes are handled as int, so this method covers files below 2 GiB.
		int fileSize = (int)file.length();
		
		// skipFirstSize equal to fileSize is allowed and yields an empty array.
		if(skipFirstSize < 0 || fileSize < skipFirstSize){
			return null;
		}
		
		if(size < 0){
			size = fileSize;
		}
		
		FileInputStream fis = new FileInputStream(file);
		// Clamped to the bytes left after the skip. Example: fileSize 10 and skip 4 give 6 bytes
		// for size 10 or -1, and 3 bytes for size 3.
		int readSize = (skipFirstSize + size) < fileSize? size : fileSize - skipFirstSize;
		byte[] readData = new byte[readSize];
		
		fis.skip(skipFirstSize);		//return value is not checked
		fis.read(readData , 0, readSize);
		fis.close();
		
		return readData;
	}
	
	/**
	 * byte配列のデータをファイルに書き込みます。<br />
	 * 注：裏側メモリデータサイズ上限あるので、サイズの大きいデータの取扱は極力回避すること！
	 * @param chunk
	 * @param file
	 */
	public static void writeFileData(byte[] chunk, File file)
	throws FileNotFoundException, IOException{
		writeFileData(chunk, file, 100 * 1024);
	}

	
	/**
	 * byte配列のデータをファイルに書き込みます。<br />
	 * 注：裏側メモリデータサイズ上限あるので、サイズの大きいデータの取扱は極力回避すること！
	 * @param chunk
	 * @param file
	 * @param maxWriteSize Utility.copyStream に渡すサイズ（単位：byte）
	 */
	public static void writeFileData(byte[] chunk, File file, int maxWriteSize)
	throws FileNotFoundException, IOException{
    	ByteArrayInputStream bais = new ByteArrayInputStream(chunk);
    	
    	// FileOutputStream truncates an existing file.
    	BufferedOutputStream bos = new BufferedOutputStream(
    			new FileOutputStream(file)
    	);
		try{
			Utility.copyStream(bais, bos, maxWriteSize);
		}
		finally{
			bos.close();
		}
		bais.close();
	}
	
	
	/**
	 * Static buffer 設定 <br />
	 * 引数がtrueが指定された場合、クラスフィールドに保持した固定サイズのbyte配列バッファを
	 * find関連機能のためのbufferとして使用する。<br />
	 * 
	 * 引数がfalseが指定された場合、 find関連機能実行の都度、bufferを新しく確保する。
	 * 
	 * @param flag static bufferを使用するかどうか (default:false)
	 */
	public static void setStaticBuffer(boolean flag){
		_use_static_buffer = flag;
	}
	
	/**
	 * <p>
	 * read the next index on the file which has the pattern. <br />
	 * 
	 * The file pointer is restored after the search.
	 * </p>
	 * 
	 * <i><b>[e. g.]</b></i>
	 * <pre>
	 * RandomAccessFile rdm = new RandomAccessFile("C:\\test\\test_data.txt", "rw");
	 * byte[] pattern = {'T', 'E', 'S', 'T'};
	 * find(rdm, pattern, -1, -1, 1024);
	 * </pre>
	 * <p>
	 * variable of <code>buffSize</code> is decide a size of buffer. <br />
	 * it is cost relate to reading index on file. <br />
	 * <p>
	 * 
	 * @param file object of {@link RandomAccessFile}
	 * @param pattern byte data as search key. 
	 * @param start search start index. if -1, start of the file.
	 * @param end search end index. if -1, end of the file.
	 * @param buffSize size of read buffer.
	 * @return the index of file which has pattern.<br />
	 * 		return index of start of the search pattern. <br />
	 * 		if not found the pattern, return -1;
	 * @throws IOException
	 */
	public static long find(RandomAccessFile file, byte[] pattern, long start, long end, int buffSize) throws IOException{
		// The caller's position is saved so the finally block restores it on every exit, including
		// not-found and exceptions.
		long basePointer = file.getFilePointer();
		long result = -1;
		
		try{
			if(file.length() < pattern.length){
				// file size is less than pattern size.
				return -1;
			}
			
			if(start == -1){
				start = 0;
			}
			
			if(end == -1){
				end = file.length();
			}
			
			// start and end are absolute byte offsets and end is exclusive: a match must lie
			// wholly before end.
			file.seek(start);
			
			long filePointer = 0;
			// Once clipped near end, readSize keeps the smaller value for later passes.
			int readSize = buffSize;
			
			// With the static buffer, every call whose buffSize fits shares one array of
			// FIND_BUFF_SIZE bytes.
			byte[] buff = (_use_static_buffer && buffSize <= _buff.length)? _buff : new byte[buffSize];
			
			// Progress rule: each pass moves on by readSize - pattern.length, and the loop ends
			// only when the pointer lands exactly on end - pattern.length. Example: start 0, end
			// 250, buffSize 100, pattern 4: reads 0-99, 96-195, then 192-249 (readSize clipped to
			// 58), then stops at 246. buffSize must exceed pattern.length or the pointer never
			// advances.
			do{
				filePointer = file.getFilePointer();
				// until end
				if(filePointer + readSize > end){
					readSize = (int)(end - filePointer);
				}
				
				file.read(buff, 0, readSize);
				
				// check comparing.
				for(int i=0; i<=readSize - pattern.length; i++){
					if(ByteUtil.compareByteArray(buff, i, pattern, 0, pattern.length)){
						// The result is an absolute file offset, not an index into buff.
						result = filePointer + i;
						return result;
					}
				}
				
				// overlap the next read with the tail of this one
				file.seek(filePointer + readSize - pattern.length);
			}while(file.getFilePointer() != (end - pattern.length));
			
			return result;
		}
		finally{
			file.seek(basePointer);
		}
	}
	
	public static long find(RandomAccessFile file, byte[] pattern) throws IOException{
		return find(file, pattern, -1, -1, FIND_BUFF_SIZE);
	}
	
	public static long find(RandomAccessFile file, byte[] pattern, long start, long end) throws IOException{
		return find(file, pattern, start, end, FIND_BUFF_SIZE);
	}

	
	/**
	 * the method is reverse find. 
	 * @param file
	 * @param pattern
	 * @param start
	 * @param end
	 * @param buffSize
	 * @return -1 when not exists pattern in range. 
	 * @throws IOException
	 */
	public static long findR(RandomAccessFile file, byte[] pattern, long start, long end, int buffSize) throws IOException{
		long basePointer = file.getFilePointer();
		long result = -1;
		
		try{
			if(file.length() < pattern.length){
				// file size is less than pattern size.
				return -1;
			}
			
			if(start == -1){
				start = 0;
			}
			
			if(end == -1){
				end = file.length();
			}
			
			// Searching starts with the last window that ends at end, which is exclusive.
			file.seek(end);
			
			long filePointer = end;

			int readSize = buffSize;
			
			byte[] buff = (_use_static_buffer && buffSize <= _buff.length)? _buff : new byte[buffSize];
			// Reads step backwards, and adjacent reads share pattern.length bytes. Example: start
			// 0, end 250, buffSize 100, pattern 4: reads 150-249, 54-153, then 0-57 (readSize
			// clipped to 58), then breaks at start. buffSize must exceed pattern.length or the
			// pointer never moves back.
			while(true){
				// until start
				if((filePointer - start) < readSize){
					readSize = (int)(filePointer - start);
				}
				
				filePointer = filePointer - readSize;
				
				file.seek(filePointer);
				file.read(buff, 0, readSize);
				
				// check comparing.
				for(int i=readSize - pattern.length; i>=0; i--){
					if(ByteUtil.compareByteArray(buff, i, pattern, 0, pattern.length)){
						result = filePointer + i;
						return result;
					}
				}
				
				if(filePointer == start){
					break;
				}
				
				// overlap the next read with the head of this one
				filePointer = filePointer + pattern.length;
			}
			
			return result;
		}
		finally{
			file.seek(basePointer);
		}
		
	}
	
	public static long findR(RandomAccessFile file, byte[] pattern) throws IOException{
		return findR(file, pattern, -1, -1, FIND_BUFF_SIZE);
	}
	
	public static long findR(RandomAccessFile file, byte[] pattern, long start, long end) throws IOException{
		return findR(file, pattern, start, end, FIND_BUFF_SIZE);
	}
	
	
	
	/**
	 * ファイルの指定位置にデータを挿入します。<br />
	 * 指定位置がファイルサイズを超える場合はなにもしません。
	 * 
	 * @param file
	 * @param index
	 * @param insert
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void insertData(File file, long index, byte[] insert) throws FileNotFoundException, IOException{
		// An index equal to the file length appends insert at the end.
		if(index > file.length()){
			return;
		}
		
		// The new content is built in a temp file and then copied back over file.
		File tmpFile = File.createTempFile("_kr", null);
		FileInputStream fis = new FileInputStream(file);
		FileOutputStream fos = null;
		try{
		fos = new FileOutputStream(tmpFile);
		
		byte[] readData;
		// read until index
		readData = new byte[(int)index];
		fis.read(readData);
		fos.write(readData);
		
		fos.write(insert);
		
		// read after index
		readData = new byte[(int)(file.length() - index)];
		fis.read(readData);
		fos.write(readData);
		
		}
		finally{
			try{
				fis.close();
			}
			finally{
				if(fos != null){
					fos.close();
				}
			}
		}
		
		copy(tmpFile, file);
		tmpFile.delete();
		
	}
	
	/**
	 * ファイルにデータを追加書き込みします。<br />
	 * @param file
	 * @param data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void appnedData(File file, byte[] data) throws FileNotFoundException, IOException{
		final boolean append = true;
		// Append mode creates the file if it is missing.
		FileOutputStream fos = new FileOutputStream(file, append);
		
		fos.write(data);
		
		fos.close();
	}
	

	
	/**
	 * テンポラリディレクトリを生成します。<br />
	 * 
	 * this method creates a TEMP file and uses its name with "d" appended as the directory name.
	 * 
	 * @return temp dir.
	 */
	public static File createTempDir() throws IOException{
		
		File tmp = File.createTempFile("_KR", null);
		// createTempFile picks a unique name, with the default ".tmp" suffix since none is given.
		// The directory is that name plus "d", for example _KR123.tmp becomes _KR123.tmpd.
		File tmpDir = new File(tmp.getAbsoluteFile() + "d");
		tmp.delete();
		tmpDir.mkdirs();
		
		return tmpDir;
	}
	
	/**
	 * 渡したFileオブジェクトを基準に利用可能なファイル名を取得します。<br />
	 * すでに渡したFileオブジェクトのファイルが存在しなければ、渡したFileオブジェクトがそのまま返ります。<br />
	 * すでに渡したFileオブジェクトのファイルが存在すれば、「{ファイル名}{連番}{拡張子}」の形式のファイルで
	 * ディレクトリ上に存在しないFileオブジェクトが生成されます。
	 * ここで言う「連番」は1から始まり、存在しないファイル名が見つかるまで増えます。
	 * @param file 名前を利用したいFileオブジェクト
	 * @return 存在しないファイルを指す適切な名前のファイル
	 */
	public static File getAvailableFile(File file){

		if (!file.exists()) {
			return file;
		}

		String filename = file.getName();
		String extention = getFileExtension(filename);
		if (!"".equals(extention)) {
			// "a.txt" becomes base "a", so candidates are "a1.txt", "a2.txt" and so on. "a" gives
			// "a1".
			filename = filename.substring(0, filename.lastIndexOf(extention));
		}
		
		// For a bare name getParent is null, and File(null, child) resolves the candidate relative
		// to the working directory.
		String parentDir = file.getParent();
		
		File retFile = null;
		int seq = 1;
		do{
			String candidate = filename + seq + extention;
			
			retFile = new File(parentDir, candidate);
			if (!retFile.exists()) {
				break;
			}
			
			++seq;
		}while(true);
		
		return retFile;
	}


}
