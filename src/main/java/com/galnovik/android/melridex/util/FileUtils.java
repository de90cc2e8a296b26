/*
 * Walks the file system in four ways: recursive delete, recursive size, recursive listing of file
 * paths, and a builder that turns every file under a folder into Details records sorted newest
 * first. Listing collects into the shared static fileList and returns that same list object, and
 * listFile never clears it. A caller must therefore clear it before a walk and copy the result
 * before anyone clears it again, as getFileListByUpdated does.
 */
package com.galnovik.android.melridex.util;

import android.content.Context;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
	private static final String TAG = FileUtils.class.getName();
	public static List<String> fileList = new ArrayList<String>();

	// 递归删除文件及文件夹
	public static void recursionDelete(File file) {
		// Children are deleted first because File.delete removes a directory only when it is
		// empty; every delete result is ignored.
		if (file.isFile()) {
			file.delete();

		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFile.length; i++) {
				recursionDelete(childFile[i]);
			}
			file.delete();
		}
	}

	// 递归求取文件或目录大小
	public static long getSize(File f) {
		long size = 0;
		File flist[] = null;
		// A missing path yields 0 and prints a notice to standard output; a directory whose
		// listing returns null counts as 0.
		if (f.exists()) {
			if (!f.isFile()) {
				flist = f.listFiles();
				if (flist != null) {
					for (File tmp : flist) {
						size += getSize(tmp);
					}
				}
			} else {
				size = f.length();
			}

		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
		}
		return size;
	}

	public static ArrayList<Details> getFileListByUpdated(Context context,
			File file) {
		ArrayList<Details> arrList = new ArrayList<Details>();

		if (file.exists()) {
			fileList.clear();
			List<String> foundFiles = FileUtils.getListFiles(file.getPath(),
					null, true);
			// The paths are copied into an array here because foundFiles is the same object as
			// fileList, which is cleared just below.
			File[] imagfiles = new File[foundFiles.size()];
			for (int k = 0; k < imagfiles.length; k++) {
				File f = new File(foundFiles.get(k));
				imagfiles[k] = f;
			}
			fileList.clear();
			Arrays.sort(imagfiles, new CompratorByLastModified());// 按时间排序
			for (int i = 0; i < imagfiles.length; i++) {
				File imagfile = imagfiles[i];
				if (imagfile.isFile()) {
					String objectPath = imagfile.getAbsolutePath();
					Details entity = new Details();
					entity.setFileType(0);
					String name = imagfile.getName();

					entity.setName(name);
					// Path is set relative to the user SD root only for files under that root;
					// otherwise it stays unset.
					if (objectPath.startsWith(MelridexContext.mSystemInfo
							.getUserSdPath())) {
						entity.setPath(objectPath.substring((MelridexContext.mSystemInfo
								.getUserSdPath()).length()));
					}
					entity.setObjectPath(objectPath);

					long length = imagfile.length();
					entity.setSize(length);
					entity.setIcon(Utils.getDetailsIcon(context, name));
					int exists = ThumbnailUtil.getImageThumbnailId(context,
							context.getContentResolver(), objectPath);
					entity.setThumbnail(Integer.toString(exists));
					entity.setSuccess(true);
					// thumbExists is true only when the looked-up thumbnail id is exactly 1.
					boolean bool = exists == 1 ? true : false;
					entity.setThumbExists(bool);

					entity.setModifyTime(imagfile.lastModified());
					arrList.add(entity);
				}

			}
		}

		return arrList;
	}

	/**
	 * 得到某一目录下所有文件列表
	 * 
	 * @param path
	 *            目录绝对路径
	 * @param suffix
	 *            后缀名
	 * @param isdepth
	 *            是否遍历子目录
	 */
	public static List<String> getListFiles(String path, String suffix,
			boolean isdepth) {
		File file = new File(path);
		return listFile(file, suffix, isdepth);
	}
	
	/**
	 * 递归遍历
	 */
	public static List<String> listFile(File f, String suffix, boolean isdepth) {
		// Recursion descends only into visible directories when isdepth is true; a hidden
		// directory, or any directory when isdepth is false, is added as a path like a file.
		if (f.isDirectory() && isdepth && !f.isHidden()) {
			File[] t = f.listFiles();
			if (t != null) {
				for (int i = 0; i < t.length; i++) {
					listFile(t[i], suffix, isdepth);
				}
			}
		} else {
			String filePath = f.getAbsolutePath();
			if (suffix != null) {
				int begIndex = filePath.lastIndexOf(".");
				String tempsuffix = "";
				if (begIndex != -1) {
					tempsuffix = filePath.substring(begIndex + 1,
							filePath.length());
				}
				// The suffix is compared case-sensitively and without the dot, so "mp4" matches
				// a.mp4 but not a.MP4; a name with no dot has an empty suffix.
				if (tempsuffix.equals(suffix)) {
					fileList.add(filePath);
				}
			} else {
				fileList.add(filePath);
			}
		}
		return fileList;
	}

	// 时间排序
	static class CompratorByLastModified implements Comparator<File> {
		@Override
		public int compare(File f1, File f2) {
			// Newer files sort first: if f1 was modified at 2000 and f2 at 1000, diff is 1000 and
			// f1 comes before f2.
			long diff = f1.lastModified() - f2.lastModified();
			if (diff > 0)
				return -1;
			else if (diff == 0)
				return 0;
			else
				return 1;
		}

		@Override
		public boolean equals(Object obj) {
			return true;
		}
	}

	public static boolean isValidFileName(String fileName) {
		// Accepts 1 to 255 characters, none of which may be \ / : * ? ^ $ & " < > or |.
		String regex = "^[^\\\\\\/\\:\\*\\?\\^\\$\\&\\\"\\<\\>\\|\\\"]{1,255}$";
		return fileName.matches(regex);
	}

	public static boolean writeToFile(String filePath, String msg) {
		boolean flag = false;
		try {
			/*
			 * 为了高效，再创建一个缓存输出流，它不直接与文件打交道， 而只与File的输出流打交道，缓存流了的作用就是块写优化。
			 */
			BufferedOutputStream bufferOut = new BufferedOutputStream(
					new FileOutputStream(new File(filePath)));
			try {
				// Overwrites the file; getBytes uses the platform default charset, and true is
				// returned only after the stream closes without error.
				bufferOut.write(msg.getBytes());
			} finally {
				bufferOut.close();
			}
			flag = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "错误消息是:" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "错误消息是:" + e.getMessage());
		}
		return flag;
	}

	public static boolean writeToFileEnd(String fileName, String msg) {
		boolean succes = false;
		try {
			File file = new File(fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Mode rws writes content and metadata through to storage on each update; seeking to
			// the current length makes every write an append.
			RandomAccessFile rfile = new RandomAccessFile(file, "rws");
			try {
				long fileLength = rfile.length();
				rfile.seek(fileLength);
				rfile.writeBytes(msg);
			} finally {
				rfile.close();
			}
			succes = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return succes;
	}
}
