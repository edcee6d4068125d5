/*
 * Groups static file and storage helpers: external storage paths that collapse to an empty string
 * when unavailable, recursive size totals and file listings filtered by name suffix, and byte
 * counts rendered as Mb, Gb or Tb. It also covers deletion, MIME lookup by extension and
 * timestamped image paths. The listing and size methods recurse into subdirectories, while
 * deleteFilesBySuffix touches only the given directory.
 */
package com.briretix.global.mimic.utils;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.briretix.global.mimic.MimicApplication;

import java.io.File;
import java.math.BigDecimal;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class FileUtil {
	private static final String TAG = "FileUtil";
	private static final String UNIT_BYTE = "Byte";
	private static final String UNIT_KB = "Kb";
	public static final String UNIT_MB = "Mb";
	private static final String UNIT_GB = "Gb";
	private static final String UNIT_TB = "Tb";

	private FileUtil() {

	}

	/**
	 * Returns "" unless external storage is mounted read-write.
	 */
	public static String getSDPath() {
		String state = Environment.getExternalStorageState();
		boolean sdCardExist = state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		String SD_path = "";
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			SD_path = (sdDir == null ? "" : sdDir.toString());
		}

		return SD_path;
	}

	public static String getAppExternalFilePath() {
		File dir = MimicApplication.getContext().getExternalFilesDir(null);
		return (dir == null ? "" : dir.toString());

	}

	/**
	 * Stays "" when getSDPath does, instead of producing a path rooted at /mimic.
	 */
	public static String getUserHeaderImagePage() {
		String sdPath = FileUtil.getSDPath();
		return "".equals(sdPath) ? "" : sdPath + "/mimic/cache/image";
	}
	
	/**
	 * Adds the sizes of matching files at every depth; with a null or empty fileType no file is
	 * counted, so only the recursion runs and the result is 0. An exception, such as a null
	 * listing from an unreadable directory, is caught, and that level returns what it had summed
	 * so far.
	 */
	public static long getFolderSize(File dir,String fileType) throws Exception {
		long size = 0;
		boolean isFilter = false;
		try {
			if(!TextUtils.isEmpty(fileType)){
				isFilter = true;
			}
			File[] fileList = dir.listFiles();
			for (File file : fileList) {
				if (file.isDirectory()) {
					size = size + getFolderSize(file,fileType);
				} else if (isFilter && isTargetFile(file,fileType)) {
					size = size + file.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Input is a byte count, and results are never in bytes or Kb; e.g. 1572864 gives 1.5Mb, 500
	 * gives 0.0Mb and 3221225472 gives 3.0Gb, each rounded half-up to one decimal.
	 */
	public static String formatFileSize(double fileS) {
		String unit;
		String size;
		double mb = fileS / 1024 / 1024; // MB
		double gb = mb / 1024;
		if (gb < 1) {
			unit = "Mb";
			BigDecimal fileSizeLong = new BigDecimal(Double.toString(mb));
			fileSizeLong = fileSizeLong.setScale(1, BigDecimal.ROUND_HALF_UP);
			size = fileSizeLong.toPlainString() + unit;
		} else {
			double tb = gb / 1024;
			if (tb < 1) {
				unit = "Gb";
				BigDecimal fileSizeLong = new BigDecimal(Double.toString(gb));
				fileSizeLong = fileSizeLong.setScale(1, BigDecimal.ROUND_HALF_UP);
				size = fileSizeLong.toPlainString() + unit;
			} else {
				unit = "Tb";
				BigDecimal fileSizeLong = new BigDecimal(tb);
				fileSizeLong = fileSizeLong.setScale(1, BigDecimal.ROUND_HALF_UP);
				size = fileSizeLong.toPlainString() + unit;
			}
		}

		return size;
	}

	/**
	 * Checks only files directly inside dir, not subdirectories.
	 */
	public static void deleteFilesBySuffix(File dir, String suffix) throws Exception {
		if(dir == null || !dir.exists() || !dir.isDirectory())
		return;
		for (File file : dir.listFiles()) {
			if (isTargetFile(file,suffix)) {
				file.delete();
			}
		}
	}
	
	/**
	 * Compares the last suffix.length() characters of the path, so "jpg" matches both a.jpg and
	 * ajpg; directories never match.
	 */
	private static boolean isTargetFile(File file,String suffix) throws Exception {
		boolean result = false;
		if(!file.isFile()){
			return false;
		}
		String filePath = file.getPath();
		int length = filePath.length();
		if (file.getPath().substring(length - suffix.length(), length).equals(suffix)) {
			result = true;
		}
		return result;
	}
	
	public static ArrayList<String> getSavedVideoCover(File rootFile){
		ArrayList<String> filePaths = new ArrayList<String>();		
		ArrayList<File> localFile = getLocalFileList(rootFile, "jpg");
		Iterator<File> fileIterator = localFile.iterator();
		while (fileIterator.hasNext()) {
			filePaths.add(fileIterator.next().getAbsolutePath());
		}
		return filePaths;
	}

	/**
	 * Results are sorted newest first by last-modified time; a null root or an unreadable
	 * directory contributes nothing.
	 */
	public static ArrayList<File> getLocalFileList(File rootFile, String suffix){
		ArrayList<File> result = new ArrayList<>();
		if(rootFile != null) {
			int length = 0;
			File[] mVideoFileArray = rootFile.listFiles();
			if(mVideoFileArray != null) length = mVideoFileArray.length;
			for(int i = 0 ; i < length; i++) {
				File indexFile = mVideoFileArray[i];
				if(indexFile.isDirectory()) {
					result.addAll(getLocalFileList(indexFile, suffix)); //recurrence for getting the file we want
				}
				else if(indexFile.getName().endsWith(suffix)) {
					result.add(indexFile);
				}
			}
			Collections.sort(result, new FileComparator());
		}
		return result;
	}
	//file compartor,for sorting
	private static class FileComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			return Long.compare(rhs.lastModified(), lhs.lastModified());
		}	
	}

	/**
	 * Guesses from the file name's extension using the JDK's built-in table and returns null when
	 * the extension is unknown.
	 */
	public static String getMimeType(String filePath) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = fileNameMap.getContentTypeFor(filePath);
		return type;
	}
	
	/**
	 * Ignores empty paths, missing files and directories; a failed delete is not reported.
	 */
	public static void deleteFile(String filePath){
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if(file != null && file.exists() && !file.isDirectory()){
				file.delete();
			}
		}
		
	}
	
	public static Uri getOutputMediaFileUri(String imagePath){
	      File file = getOutputMediaFile(imagePath);
	      return file != null ? Uri.fromFile(file) : null;
	}
	
	/**
	 * Creates the directory if needed and returns null if that fails. The returned file itself is
	 * not created, and two calls in the same second give the same IMG_yyyyMMdd_HHmmss.jpg path.
	 */
	public static File getOutputMediaFile(String imagePath){

	    File mediaStorageDir = new File(imagePath);
	 
	    // Create the storage directory if it does not exist
	    if ( (!mediaStorageDir.exists()) && (!mediaStorageDir.mkdirs())){
	        Log.d(TAG, "failed to create directory");
	        return null;
	    }
	 
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_" + timeStamp + ".jpg");
	 
	    return mediaFile;
	}
}
