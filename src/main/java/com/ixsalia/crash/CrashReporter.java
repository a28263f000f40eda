/*
 * Scans a fixed crash directory on external storage and uploads the log files' text through
 * LogUploader in batches. Each batch body joins file names and contents with HTML line breaks and
 * ends with a title built from a file name prefix.
 */
package com.ixsalia.crash;

import android.os.Environment;

import com.ixsalia.crash.model.CrashConfig;
import app.stats.LogUploader;
import com.ixsalia.util.logger.AliLog;
import com.ixsalia.util.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class CrashReporter {
	private static final String LOG_TAG = "a";

	/**
	 * Shared by all callers, so only one scan and upload runs at a time.
	 */
	private static final Object LOCK = new Object();

	public static void sendCrashEmails() {
		synchronized (LOCK) {
			try {
				CrashConfig config = new CrashConfig();
				File crashFileDir = new File(
						Environment.getExternalStorageDirectory(),
						config.getCrashDirName());
				// Returns null when the directory is absent or unreadable, and then nothing is
				// sent.
				String[] crashFiles = crashFileDir.list();
				if (crashFiles != null) {
					String title = null;// 邮件标题
					List<String> atts = new ArrayList<String>();// 邮件附件
					StringBuilder texts = new StringBuilder();// 邮件内容
					int crashCountPerMail = 0;// 一封邮件中crash的数量
					// Runs one step past the last file, so the final batch is flushed when
					// crashFileName is null.
					for (int i = 1; i <= crashFiles.length + 1; i++) {
						String crashFileName = i <= crashFiles.length ? crashFiles[i - 1] : null;
						// A batch is flushed before file i is added; with 7 files, flushes at i=2,
						// 5, 7 and 8 send files {1}, {2,3,4}, {5,6} and {7}.
						if ((i % 5 == 0) || (i % 5 == crashFiles.length % 5) || (i > crashFiles.length)) {
							if (!atts.isEmpty()) {// 防止空邮件件
								if (null == title || title.length() == 0) {
									title = "未知账号";
								}

								String mailTitle = title + "-crash数量：" + crashCountPerMail;
								Logger2.instance.debug(LOG_TAG, (Object) ("crash email title : "
										+ mailTitle));
								Logger2.instance.debug(LOG_TAG, (Object) ("crash email log : "
										+ texts.toString()));
								StringBuilder mailText = texts.append(mailTitle);
								LogUploader.getInstance();
								LogUploader
										.sendLog(
												AliLog.Source.ANDROID_CLIENT,
												LogUploader.LogType.POS_ON_Crash,
												mailText.toString());
							}
							// The title is not reset, so every batch reuses the first prefix
							// derived.
							atts = new ArrayList<String>();// 重置附件
							texts = new StringBuilder();// 重置邮件内容
							crashCountPerMail = 0;// 重置一封邮件中crash的数量
						}
						// 保存还未发送的CrashFile
						if ((null != crashFileName)
								&& !crashFileName.startsWith(".")
								&& crashFileName.contains(".log")) {
							File crashFile = new File(crashFileDir,
									crashFileName);

							try {
								// 读取txt，拼html
								if (crashFileName.endsWith(".log")) {
									texts.append(crashFileName).append("<br>")
											.append(readFileText(crashFile))
											.append("<br>").append("<br>")
											.append("<br>");
									crashCountPerMail++;
								}
							} catch (Throwable t) {// 防止在读取日志文件抛出异常，导致所有崩溃日志都不发送，比如出现内存不足，或者文件不存在，等
								t.printStackTrace();
								// A read failure returns from the whole method, so neither the
								// pending batch nor any later one is sent.
								return;
							}

							if (null == title) {
								// 邮件主题
								int index = crashFileName.indexOf("-shop");
								// Without "-shop", indexOf gives -1 and substring throws; title
								// stays null and the next file is tried.
								try {
									title = crashFileName.substring(0,
											index);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							atts.add(crashFile.getPath());

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件转换为字符串
	 * 
	 * @param file
	 *            文件
	 * @return 文件内容字符串
	 */
	public static String readFileText(File file) {
		String liens = "";
		try (FileInputStream fin = new FileInputStream(file)) {
			// 获取文件长度
			byte[] buffer = new byte[(int) file.length()];
			// 读入到缓冲区
			fin.read(buffer);
			liens = new String(buffer);

		} catch (Throwable e) {
			e.printStackTrace();
			// On any error the caller gets the failure message in place of the file content.
			liens = "读取文件失败了，信息：" + e.getMessage();
		}
		return liens;
	}
}
