/*
 * Static helpers for a sudoku game's storage and network work: reading the puzzle and level lists
 * from bundled text assets into static caches, copying level assets to a levels folder on external
 * storage, downloading and unzipping files into that folder, and reading or writing name/value
 * rows of a parameters table in an SQLite database. Both download methods add their byte counts to
 * a shared counter that traffic() formats for display. Several helpers report failures through
 * postError, which builds a text report and hands it to the game's tracker on the UI thread.
 * Strings can be AES-encrypted and Base64-encoded with ciphers cached per key in two static maps.
 * Many helpers read the static Game.Instance for assets and connectivity, so it must be set before
 * they are called.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.obnevo.sudoku.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DBUtil {
	/**
	 * Path below the external storage root; the slash matters because later code joins paths by
	 * plain string concatenation.
	 */
	public static String mBasePath = "/Android/data/com.obnevo.sudoku/"; // должен быть со слешем /
	public static String mBinPath = mBasePath + "levels/"; // должен быть со слешем /
	protected static String mDbPath;
	/**
	 * Database queried by every parameter method and by checkUpdates, and closed by close().
	 */
	SQLiteDatabase myDB;
	private Context mContext;
    public static String mDownloadURL = "http://www.puzzles.example/wpuzzle.aspx?";
    /**
     * Text placed first in every report that postError builds.
     */
    public static String mLastErrInfo = ""; 
	public int dbVersion;
	/**
	 * Keeps the context for copyDataBase, then reads the stored version into dbVersion.
	 */
	public DBUtil(Context cont)
	{
		this.mContext = cont;
		checkUpdates();
	}
	private static String[] levels;
	/**
	 * Loads the level list once and caches it; later calls return the same array. Empty lines are
	 * dropped, so an asset with no text yields a one-element array holding an empty string. On an
	 * IOException null is returned and the cache stays empty, so the next call tries again.
	 */
	public static String[] getLevels()
	{
		try {
			if (levels!=null) return levels;
			AssetManager manager = Game.Instance.getAssets();
		    InputStream input = manager.open("levels.txt");
		    BufferedReader br = new BufferedReader(new InputStreamReader(input));          

		    String result = "";
		    String line;
		    while ((line = br.readLine()) != null) {
		    	if (line.length()>0) result += line + "\n";
		    }
		    br.close();
		    return (levels = result.split("\n"));
		} catch (IOException e) {
			System.err.println("Failed to open asset txt file");            
		    e.printStackTrace();
		}
		return null;	
	}
	static String[] mSudokuCache; 
	/**
	 * Reads the whole puzzle asset on first use in 32 KB chunks, splits it into lines and caches
	 * them. Each later call is just an array lookup. An index past the end returns null; a
	 * negative index throws, because only IOException is caught. Trailing empty lines are dropped
	 * by split.
	 */
	public static String readSudoku(int index)
	{
		try {
			if (mSudokuCache!=null) {
				if (index >= mSudokuCache.length) {
					return null;
				}
				return mSudokuCache[index];
			}
		    long time = System.currentTimeMillis();
		    InputStream input = Game.Instance.getAssets().open("sudoku.txt");
		    StringBuilder buf = new StringBuilder();
		    byte[] data = new byte[32768];
		    int len;
		    while ((len = input.read(data))>=0) {
		    	buf.append(new String(data, 0, len));
		    }
		    input.close();
		    Log.d(Game.TAG, (System.currentTimeMillis() - time) + " read");
		    time = System.currentTimeMillis();
		    mSudokuCache = buf.toString().split("\n");
		    Log.d(Game.TAG, (System.currentTimeMillis() - time) + " split");
		    if (mSudokuCache != null) {
			    if (index >= mSudokuCache.length) {
			    	return null;
			    }				    	
			    return mSudokuCache[index];
		    }
		} catch (IOException e) {
			System.err.println("Failed to open sudoku asset txt file");            
		    e.printStackTrace();
		}
	    return null;
	}
	public void close() {
		myDB.close();
	} 
	protected synchronized SQLiteDatabase open(String dbPath) {
		return null;
	}
	/**
	 * Copies every file under the levels asset folder, one subfolder level deep, into the matching
	 * folder on external storage, creating folders as needed.
	 */
	public static void copyBins(Context cont) throws IOException {
		File f = new File((Environment.getExternalStorageDirectory() + File.separator + mBinPath));
		if (f.exists()==false) {
			f.mkdirs();
		}
		AssetManager am = cont.getAssets();
		final byte BUFFER[] = new byte[1024];
		InputStream mInputStream;
		OutputStream mOutputStream;
		int size = 0;
		for (String dirName : am.list("levels")) {		
			String[] files = am.list("levels/" + dirName);
			for (String file : files) {
				boolean isUpToDate = false;
				f = new File((Environment.getExternalStorageDirectory() + File.separator + mBinPath + dirName));
				if (f.exists()==false) {
					f.mkdirs();
				}
				f = new File((Environment.getExternalStorageDirectory() + mBinPath + dirName + File.separator + file));
				mInputStream = am.open("levels/" + dirName + File.separator + file);
				// Files of 10000 bytes or less are never treated as up to date, so they are copied
				// again on every call.
				if (f.exists() && f.length()>10000)	{
					// файл считается актуальным, если его размер совпадает с размером ассета
					isUpToDate = (mInputStream.available()==f.length());
				} 
				if (!isUpToDate) {
					mOutputStream = new FileOutputStream(f);
					do {
						size = mInputStream.read(BUFFER);
						if (size>0) mOutputStream.write(BUFFER, 0, size);
					} while(size>0); 
				
					mOutputStream.flush();
					mOutputStream.close();
					mInputStream.close();
				} else {
					mInputStream.close();
				}
			}
		}
	}

    /**
     * Copies an asset byte for byte to a file path; an existing file at dbPath is overwritten.
     */
    private void copyDataBase(String path, String dbPath) throws IOException {		
        InputStream myInput = mContext.getAssets().open(path);
        OutputStream myOutput = new FileOutputStream(dbPath);
        // transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
	}

	/**
	 * Plain byte copy between two file paths; the loop stops once read returns 0 or -1.
	 */
	public static void fileCopy(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
	    OutputStream out = new FileOutputStream(to);
	 
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = in.read(buffer)) > 0) {
	    	out.write(buffer, 0, length);
	    }
	    out.flush();
	    out.close();
	    in.close();	    
	}
	/**
	 * Deletes each entry directly inside the levels folder. File.delete does not remove a
	 * directory that still holds files, so such subfolders stay.
	 */
	public void cleanBin() {
		File binFolder = new File((Environment.getExternalStorageDirectory() + File.separator + mBinPath));						
		for(File f : binFolder.listFiles(new FilenameFilter() {						
			@Override
			public boolean accept(File dir, String filename) {
				return true;
			}
		})) {
			f.delete();			
		}
	}

	/**
	 * dbVersion stays 0 when the parameters table is missing or has no version row; in the second
	 * case a version row with value 0 is inserted so the next run finds one.
	 */
	public void checkUpdates() {
		dbVersion = 0;
        Cursor curPage = myDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='parameters';", null);
        if (curPage != null && curPage.moveToNext()){					
			Cursor curVersion = myDB.rawQuery("select value_int from parameters where name like 'version'", null);
			if (curVersion!=null && curVersion.moveToNext()) {
				dbVersion = curVersion.getInt(0);
			} else {
				myDB.execSQL("insert into parameters (`name`,`value_int`) values ('version',0)");
			}
			curVersion.close();
			curPage.close();
        } else if (curPage!=null) {
   			curPage.close();
        }
	}
	/**
	 * LIKE matches case-insensitively for ASCII and treats % and _ as wildcards, so the first
	 * matching row wins. Returns null when no row matches.
	 */
	public String getParameter(String name) {
		String value = null;
		Cursor curPage = myDB.rawQuery("select value_string from parameters where name like ?", new String[] { name }); 

		if (curPage!=null && curPage.moveToNext()) {
			value = curPage.getString(0); 
		} 
		curPage.close();
		return value;
	}
	/**
	 * Inserts without checking for an existing row, so repeated calls add duplicate names;
	 * getParameter then returns whichever row comes first.
	 */
	public void insertParameter(String name, String value) {		
		myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)", new Object[] { name, value });
	}
	/**
	 * Updates every row matching name when at least one exists, otherwise inserts a new row.
	 */
	public void setParameter(String name, String value) {
		Cursor curPage = myDB.rawQuery("select value_string from parameters where name like ?", new String[] { name }); 
		
		if (curPage!=null && curPage.moveToNext()) {
			myDB.execSQL("update parameters set value_string = ? where name like ?", new Object[] { value, name });
		} else {
			myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)", new Object[] { name, value });			 
		}
		if (curPage != null) {
			curPage.close();
		}
	}
	/**
	 * A mounted card always counts; a read-only card counts only when write access is not
	 * required.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
    /**
     * Ciphers cached per key string, so init runs once per key and later calls reuse the same
     * object. doFinal returns the cipher to its initialised state, so the same IV is used each
     * time.
     */
    static HashMap<String, Cipher> htEncryptKeys = new HashMap<String, Cipher>();
    static HashMap<String, Cipher> htDecryptKeys = new HashMap<String, Cipher>();


	public static void postError(Exception e) {
		postError(e, null);
	}

	/**
	 * The report holds, in order: mLastErrInfo, details, the current level seed when a level is
	 * loaded, the error's message (or toString when it has none), getMessage() once more, and
	 * every stack frame, each ending with CRLF. e may be null, in which case only the first parts
	 * are logged.
	 */
	public static void postError(final Throwable e, String details) {
	  	String message = mLastErrInfo + "\r\n";
		if (details!=null) message += details + "\r\n";
		if (Game.mPuzzleUI!=null && Game.mPuzzleUI.mField!=null && Game.mPuzzleUI.mField.mActualLevel!=null) { 
			message += Game.mPuzzleUI.mField.mActualLevel.mSeed + "\r\n";
		} 		
		if (e!=null) {
		   	if (e.getMessage()!=null) {
		   		message += e.getMessage() + "\r\n";
		   	} else {
		   		message += e.toString() + "\r\n"; 
		   	}
		   	StackTraceElement elems[] = e.getStackTrace();
		   	message += e.getMessage() + "\r\n";
		   	for(StackTraceElement el : elems) {
		   		message += el.toString() + "\r\n";  
		   	} 		   			   	
		}
		if (e!=null) {
			Log.e(Game.TAG, message, e);
		} else {
			Log.e(Game.TAG, message);			
		}
	      if (Game.Instance!=null) {
	    	  // A final copy is needed because message is reassigned above and the anonymous
	    	  // Runnable can only capture final locals.
	    	  final String nmess = message; 
	    	  // Posting through runOnUiThread lets callers on any thread report errors.
	    	  Game.Instance.runOnUiThread(new Runnable() {
			       public void run() {
			          Game.sendErrorTrackEvent(nmess, e);
			       }
			  });	    	  
	      }
	
	} 
	/**
	 * Running byte total from both download methods; read by traffic().
	 */
	public static long totalDownloaded = 0;
	/**
	 * Returns null when offline or on any exception. The body is decoded as windows-1251, and its
	 * length is added to totalDownloaded only after a full read.
	 */
	public static String downloadFileString(String url) {
		try {
			if (Game.Instance.isOnline() == false) return null;
			
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
 			conn.connect();
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			int len;
			int totalLen = 0;
			while ((len = inStream.read(buffer))>0) {
				result.write(buffer, 0, len);
				totalLen+=len;  
			}
			inStream.close();
			conn.disconnect();
			totalDownloaded+=totalLen; 
			return new String(result.toByteArray(), "windows-1251");
		} catch(Exception e){
			Log.e(Game.TAG, e.getMessage(), e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves the response under the levels folder as outFileName. Returns true only when at least
	 * one byte arrived; on an exception it returns false and a partly written file may remain.
	 */
	public static boolean downloadFile(String url, String outFileName) {
		try {
			if (Game.Instance.isOnline() == false) return false; 
			
			String filePath = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath + outFileName;
			
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
 			conn.connect();
			FileOutputStream outStream = new FileOutputStream(filePath);
			InputStream inStream = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			int totalLen = 0;
			while ((len = inStream.read(buffer))>0) {
				outStream.write(buffer, 0, len);
				totalLen+=len;
			}
			totalDownloaded+=totalLen; 
			outStream.close();
			inStream.close();
			return totalLen>0;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Unpacks a zip from the levels folder into that same folder and returns false on any
	 * exception.
	 */
	public static boolean processZip(String outFile) {
		try {
			String zipFile = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath + outFile;
			String unzipLocation = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath;
			FileInputStream fin = new FileInputStream(zipFile);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bufferedInputStream);
			 
			// Try to get ZIP form data
			while (zin.getNextEntry() != null);
			zin.close();
			
		    fin = new FileInputStream(zipFile);
		    zin = new ZipInputStream(fin);
		    ZipEntry ze = null;
		    while ((ze = zin.getNextEntry()) != null) {
		      Log.v("Decompress", "Unzipping " + ze.getName());
		      // entryFile throws for names that resolve outside the folder, which makes the whole
		      // extraction return false.
		      File target = entryFile(unzipLocation, ze.getName());
		 
		      if(ze.isDirectory()) {
		         _dirChecker(unzipLocation, ze.getName());
		      } else {	    	  
		         // Parent folders are created only by directory entries that come earlier, so a
		         // file entry whose folder does not exist yet makes this throw.
		         FileOutputStream fout = new FileOutputStream(target);
		         BufferedOutputStream bufout = new BufferedOutputStream(fout);
		         byte[] buffer = new byte[2048];
		         int read = 0;
		         while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
		            bufout.write(buffer, 0, read);
		         }
		         zin.closeEntry();
		         bufout.close();	        
		      }		 
		    } 
		    zin.close();
		    return true;
		} catch(Exception e) {
		   Log.e("Decompress", "unzip", e);
		   return false;
		}
	}

	/**
	 * Same extraction as processZip, but from an open stream and into the base folder instead of
	 * the levels folder; there is no first validation pass.
	 */
	public static boolean unzipAsset(InputStream is) {
		try {
			String unzipLocation = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBasePath;
			BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
			ZipInputStream zin = new ZipInputStream(bufferedInputStream);
			 
		    ZipEntry ze = null;
		    while ((ze = zin.getNextEntry()) != null) {
		      Log.v("Decompress", "Unzipping " + ze.getName());
		      File target = entryFile(unzipLocation, ze.getName());
		 
		      if(ze.isDirectory()) {
		         _dirChecker(unzipLocation, ze.getName());
		      } else {	    	  
		         FileOutputStream fout = new FileOutputStream(target);
		         BufferedOutputStream bufout = new BufferedOutputStream(fout);
		         byte[] buffer = new byte[2048];
		         int read = 0;
		         while ((read = zin.read(buffer, 0, buffer.length)) != -1) {
		            bufout.write(buffer, 0, read);
		         }
		         zin.closeEntry();
		         bufout.close();	        
		      }		 
		    } 
		    zin.close();
		    return true;
		} catch(Exception e) {
		   Log.e("Decompress", "unzip", e);
		   return false;
		}
	}


	public static String encrypt(String data) {
		return encrypt(data, "YOUR_AES_KEY_32_CHARACTERS_HERE!");
	} 	
	/**
	 * Encrypts the platform-default bytes of data with AES/CBC and Game.IV, then Base64-encodes
	 * the result. The key string's windows-1251 bytes form the AES key, so it must give 16, 24 or
	 * 32 bytes. Returns null on any failure.
	 */
	public static String encrypt(String data, String strsecretKey) {
		try {			
			Cipher cipher = htEncryptKeys.get(strsecretKey);
			if (cipher == null) {
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
				SecretKeySpec skeySpec = new SecretKeySpec(strsecretKey.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");
			  	cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(Game.IV));
				htEncryptKeys.put(strsecretKey, cipher);
			}
		  	byte[] cipherBytes = cipher.doFinal(data.getBytes());
		    		  
//		    	BASE-64 кодировка
			String stringToSign = Base64.encode(cipherBytes);
		    
			return stringToSign;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	public static String decrypt(String data) {		
		return decrypt(data, "YOUR_AES_KEY_32_CHARACTERS_HERE!");
	} 
	/**
	 * Reverses encrypt: Base64-decodes, decrypts with the cached cipher for this key and builds a
	 * string from the platform-default charset. Returns null on bad input or a wrong key.
	 */
	public static String decrypt(String data, String strsecretKey) {
		try {			
			Cipher cipher = htDecryptKeys.get(strsecretKey);
			if (cipher == null) {
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
				SecretKeySpec skeySpec = new SecretKeySpec(strsecretKey.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");
				cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(Game.IV));
				htDecryptKeys.put(strsecretKey, cipher);
			}
		  	byte[] cipherBytes = cipher.doFinal(Base64.decode(data));
		  	return new String(cipherBytes); 
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}	

	/**
	 * Joins the values with a semicolon after each, e.g. {"a","b"} becomes "a;b;", and encrypts
	 * that with the default key.
	 */
	public static String getKey(String[] params) {
		String key = "";
		for (String p : params) {
			key += p + ";";
		}		
		return encrypt(key);
	}
	/**
	 * Same as the String version; each element is turned into text by string concatenation, so a
	 * null element becomes "null".
	 */
	public static String getKey(Object[] params) {
		String key = "";
		for (Object p : params) {
			key += p + ";";
		}		
		return encrypt(key);
	}
	/**
	 * Joins by concatenation, so destination needs a trailing separator; the mkdirs result is not
	 * checked.
	 */
	public static void _dirChecker(String destination, final String path) { 
			File f = new File(destination + path);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
	}
	/**
	 * Compares canonical paths: with destination ".../levels/" the name "../x" resolves to
	 * ".../x", which neither equals nor starts with the base plus a separator, so an IOException
	 * is thrown.
	 */
	private static File entryFile(String destination, String name) throws IOException {
		String basePath = new File(destination).getCanonicalPath();
		File f = new File(destination + name);
		String path = f.getCanonicalPath();
		if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return f;
	}
	/**
	 * Thresholds are strictly greater-than and division truncates: 1,500,000 gives "1 MB", 2,999
	 * gives "2 KB" and exactly 1000 gives "1000 bytes".
	 */
	public static String traffic() {
		String result;
		if (totalDownloaded>1000000000) {
			result = Long.toString(totalDownloaded/1000000000) +" GB"; 
		} else if (totalDownloaded>1000000) {
			result = Long.toString(totalDownloaded/1000000) + " MB"; 
		}else if (totalDownloaded>1000) {
			result = Long.toString(totalDownloaded/1000) + " KB"; 
		} else {
			result = Long.toString(totalDownloaded)+ " bytes"; 
		}


		return result;
	}
	/**
	 * Accepts a comma as decimal mark, so "3,5" gives 3.5; unparseable text gives 0. A null
	 * argument throws NullPointerException, which is not caught.
	 */
	public static double parseDouble(String doubleStr) {
		try {
			return Double.parseDouble(doubleStr.replace(",", "."));
		} catch(NumberFormatException e) {
			return 0;			
		}
	}

	/**
	 * Writes the properties as XML to <levels>/<sequence>/<version>.properties, creating the
	 * folder if needed. Returns false when the folder cannot be created or writing fails.
	 */
	public static boolean saveProperties(Properties settings, int sequence, int version) {	
		File folder = new File(Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath + File.separator + sequence);
		boolean success = true;
		if (!folder.exists()) {
		    success = folder.mkdirs();
		}
		if (!success) {
			return false;
		}
	
		File f = new File(folder.getAbsolutePath() + File.separator + version + ".properties");
		try {
			FileOutputStream out = new FileOutputStream(f);
			settings.storeToXML(out, "Level:" + sequence);
			out.close();
		} catch (IOException e) {
			return false;
		}
		return true;
		
	}
	/**
	 * Reads from the app's assets, not from the files saveProperties writes: sequence 3, version 2
	 * opens "levels/3/2.properties". A missing file, an XML error or zero keys each returns false
	 * after a postError report.
	 */
	public static boolean loadProperties(Properties properties, int sequence, int version) {		
		InputStream inputStream = null;
		String folderName = "levels/" + sequence;
		String fileName = version + ".properties";
		String LEVEL_FILENAME = folderName + "/" + fileName;
		try {
			inputStream = Game.Instance.getAssets().open(LEVEL_FILENAME);
		} catch (IOException e) {
			e.printStackTrace();
		}	
		if (inputStream == null) {
			postError(null, "Error load property: " + LEVEL_FILENAME);
			return false;
		}
		try {
			properties.loadFromXML(inputStream);						
		} catch (Exception e) {
			postError(e, "Error load property: " + LEVEL_FILENAME);
			return false;
		}
		if (properties.keySet().size() == 0) {
			postError(null, "Error load property, zero count: " + LEVEL_FILENAME);
			return false;			
		}
		return true;
	}
  /**
   * Reverses byte order: 0x11223344 is split into 0x44, 0x33, 0x22, 0x11 and rebuilt as
   * 0x44332211. The &0xff masks stop sign extension; the top byte needs none because shifting by
   * 24 drops its extended bits.
   */
  private static int flipInt(int s)
  {
      byte[] data = new byte[4];
      
      data[0] = (byte) s;
      data[1] = (byte)(s >>> 8);
      data[2] = (byte)(s >>> 16);
      data[3] = (byte)(s >>> 24);

      int r =(data[0]<<24)+((data[1]&0xff)<<16)+((data[2]&0xff)<<8)+((data[3]&0xff));

      return r;
  }

}
