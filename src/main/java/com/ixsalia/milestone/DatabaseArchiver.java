/*
 * Packs one database file into a single-entry zip archive, or copies matching entries out of an
 * archive into one file. All of the work runs inside the constructor, and the result is left in
 * the public success flag. The mode argument picks one of three branches. Before any branch runs,
 * the output file's parent directory is checked and, if it is missing, passed to the
 * external-storage helper. Callers read success straight after construction.
 */
package com.ixsalia.milestone;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.util.file.ExternalStorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DatabaseArchiver {

	/**
	 * The constructor compares the mode against these values with ==. Any other value runs no
	 * branch, and success stays false.
	 */
	public static int MODE_ZIP = 0;
	public static int MODE_UNZIP = 1;
	public static int MODE_ZIP_NAMED = 2;
	private final static int BUFFER_SIZE = 1024 * 8;  //8K
	private static String DB_FILE_NAME = "ixsalia.db";
	/**
	 * Becomes true only after a branch has finished writing; any exception in a branch sets it
	 * back to false.
	 */
	public boolean success=false;

	public DatabaseArchiver(Context context,String dbPathIn, String dbPathOut, String extension,int mode) {
		ensureParentDirectory(dbPathOut);
		if(mode==MODE_ZIP){
			try (FileInputStream in = ExternalStorageHelper.instance.openInputStream2(context,new File(dbPathIn));
				 FileOutputStream out = ExternalStorageHelper.instance.openOutputStream2(context,new File(dbPathOut))) {
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
				// The entry is named after the last path segment, so "/a/b/ixsalia.db" becomes
				// "ixsalia.db". A path with no "/" gives lastIndexOf -1, so the whole string is
				// used.
				String entryName = dbPathIn.substring(dbPathIn.lastIndexOf("/") + 1);
				ZipEntry anEntry = new ZipEntry(entryName);
				zos.putNextEntry(anEntry);
				byte buffer[] = new byte[BUFFER_SIZE];
				int nBytes;
				while ((nBytes = in.read(buffer)) > 0) {
					zos.write(buffer, 0, nBytes);
				}
				zos.closeEntry();
				// Closing the zip stream writes the archive's trailing directory; without this
				// step the output is not a readable zip.
				zos.close();
				in.close();
				success=true;
			} catch (Exception e) {
				success=false;
				e.printStackTrace();
			}
		}
		if (mode == MODE_UNZIP) {
			FileInputStream zin = null;
			ZipInputStream zis = null;
			FileOutputStream out = null;
			try {

				File backup = new File(dbPathOut);
				zin = new FileInputStream(dbPathIn);
				zis = new ZipInputStream(new BufferedInputStream(zin));
				out = new FileOutputStream(dbPathOut);

				String fileName;
				ZipEntry entry;
				while((entry=zis.getNextEntry())!=null) {
					fileName = entry.getName();
					// Only entries whose names end with "." plus the extension are copied;
					// extension "db" matches "ixsalia.db". Every match is appended to the same
					// output file. An archive with no match still leaves an empty output file, and
					// success stays false.
					if(fileName.endsWith("."+extension)){
						byte[] buffer=new byte[BUFFER_SIZE];
						int len;
						// read returns -1 at the end of the current entry, so this loop copies one
						// entry at a time.
						while ((len=zis.read(buffer))!=-1){
							out.write(buffer,0,len);
						}
						success=true;
					}
				}
			} catch (Exception e) {
				success=false;
				e.printStackTrace();
			}finally {
				if(zis!=null){
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(zin!=null){
					try {
						zin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (mode == MODE_ZIP_NAMED) {
			// 压缩条目固定命名为 ixsalia.db
			try (FileInputStream in = new FileInputStream(dbPathIn);
				 FileOutputStream out = new FileOutputStream(dbPathOut)) {
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
				String entryName=DB_FILE_NAME;
				ZipEntry anEntry = new ZipEntry(entryName);
				zos.putNextEntry(anEntry);
				byte buffer[] = new byte[BUFFER_SIZE];
				int nBytes;
				while ((nBytes = in.read(buffer)) > 0) {
					zos.write(buffer, 0, nBytes);
				}
				zos.closeEntry();
				zos.close();
				in.close();
				success=true;
			} catch (Exception e) {
				success=false;
				e.printStackTrace();
			}
		}
	}

	private void ensureParentDirectory(String dbPathOut) {
		ensureParentDirectory(new File(dbPathOut));
	}

	/**
	 * When the parent already exists, the method returns early. Only a missing parent reaches the
	 * helper, which is given the application-wide context rather than the constructor's context.
	 */
	private void ensureParentDirectory(File dbPathOutFile) {
		File parent = dbPathOutFile.getParentFile();
		if (parent.exists()) {
			return;
		}
		ExternalStorageHelper.instance.canWriteDirViaUri(RootApplication.getInstance2(),parent);
	}


}
