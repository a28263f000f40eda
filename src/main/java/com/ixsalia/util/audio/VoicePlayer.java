/*
 * Speaks payment amounts and queue numbers by joining short MP3 clips from the app assets into one
 * temporary file and playing it through a single shared MediaPlayer. Amount text is turned into
 * Chinese numerals, each character is mapped to a clip name, the clips are opened as asset
 * descriptors and their bytes are concatenated into temp.mp3. The tempFile field acts as a queue
 * of one: the completion listener plays it once after the current clip ends, so callers that play
 * the file directly clear it afterwards to stop a replay.
 */
package com.ixsalia.util.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

import app.pay.config.AppConfig;

import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.numeral.ChineseAmountConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class VoicePlayer {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile VoicePlayer instance;

    /**
     * Runs on a background thread via playAsync; any failure, such as a missing asset, is printed
     * and nothing further plays. isPayZero is only checked for null.
     */
    private void buildAndPlay(Boolean isPayZero, String amount, boolean isOfflinePayment) {
        try {

            if (StringUtils.isBlank(amount) || isPayZero== null)
                return;
            String chineseAmount;

            Vector<String> list = new Vector<String>();
            String finalVoiceName = "";
            // Offline, the success clip stays out of the list and is played on its own first;
            // online, it becomes the first part of the joined file.
            if (isOfflinePayment) {
                finalVoiceName = "account_pay_success.mp3";
            } else {
                if (AppConfig.getInstance().isFubei())
                    finalVoiceName = "fubei_success.mp3";
                else
                    finalVoiceName = "pay_success.mp3";
                list.add(finalVoiceName);
            }
            // Maps each Chinese numeral character from the converter to its clip; the loop below
            // looks keys up as one-character strings.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ChineseAmountConverter.instance.getSectionUnits()[0], "tts_ten.mp3");
            map.put(ChineseAmountConverter.instance.getSectionUnits()[1], "tts_hundred.mp3");
            map.put(ChineseAmountConverter.instance.getSectionUnits()[2], "tts_thousand.mp3");
            map.put(ChineseAmountConverter.instance.getSectionUnits()[3], "tts_ten_thousand.mp3");
            map.put(ChineseAmountConverter.instance.getSectionUnits()[4], "tts_ten_million.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[0], "tts_0.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[1], "tts_1.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[2], "tts_2.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[3], "tts_3.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[4], "tts_4.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[5], "tts_5.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[6], "tts_6.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[7], "tts_7.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[8], "tts_8.mp3");
            map.put(ChineseAmountConverter.instance.getDigits()[9], "tts_9.mp3");
            map.put(ChineseAmountConverter.instance.getYuan()[0], "tts_yuan.mp3");
            map.put(ChineseAmountConverter.instance.getPoint()[0], "tts_dot.mp3");
            chineseAmount = ChineseAmountConverter.instance.toChineseAmount(amount);

            if (!StringUtils.isBlank(chineseAmount)) {
                // A character with no entry in the map adds null to the list.
                for (Character digitAmount : chineseAmount.toCharArray()) {
                    list.add(map.get(String.valueOf(digitAmount)));
                }
            }
            // Offline, the amount file is written and left in tempFile, so the completion listener
            // plays it after account_pay_success.mp3. Online, the whole announcement is one file,
            // and clearing tempFile keeps the listener from playing it a second time.
            if (isOfflinePayment)
                getInstance(context).writeAndPlayAsset(finalVoiceName, loadAssets(list));
            else {
                synchronized (this) {
                    getInstance(context).writeAndPlay(loadAssets(list));
                    tempFile = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the clip list is built and played on RxJava's io scheduler.
     */
    public void playAsync(Boolean isPayZero, String amount, boolean isOfflinePayment) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(
                () -> buildAndPlay(isPayZero,amount,isOfflinePayment)
        );
    }

    /**
     * 播放指定的文件
     *
     * @param tempFile 要播放的文件
     * @throws IOException
     */
    private void playFile(File tempFile) throws IOException {
        // reset() returns the player to the idle state, which setDataSource requires after any
        // earlier playback.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 播放临时mp3文件
        mediaPlayer.setDataSource(tempFile.getAbsolutePath());
        // prepare() blocks until the file is ready; start() then plays in the background, and the
        // completion listener runs when it ends.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Joined file waiting for the completion listener; null means nothing is queued.
     */
    private File tempFile;
    private MediaPlayer mediaPlayer;
    private Context context;

    private VoicePlayer(Context context) {
        this.context = context;
        // One MediaPlayer is reused for every announcement; each play resets it first.
        mediaPlayer = new MediaPlayer();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
        int mMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大值
        // 修改当前值
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, mMax, 0);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕后，若还有待播放的临时文件则接着播放
                Logger2.instance.log("@robin", "onCompletion ");

                try {
                    // Clearing after a successful call means a queued file plays only once.
                    if (tempFile != null)
                        playFile(tempFile);
                    tempFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the context from the first call is kept; later calls get the same object whatever
     * context they pass.
     */
    public static VoicePlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer(context);
                }
            }
        }
        return instance;
    }

    /**
     * 写出并播放
     *
     * @param afds
     * @throws IOException
     */
    public synchronized void writeAndPlay(Vector<AssetFileDescriptor> afds) throws IOException {
        // Rewrites temp.mp3 and sets tempFile, which playFile then reads; the caller clears
        // tempFile if it should not play again on completion.
        writeTempFile(afds);

        playFile(tempFile);

    }

    /**
     * 写出临时文件，并播放assets中的单个文件
     *
     * @param fileName
     * @param afds
     * @throws IOException
     */
    public synchronized void writeAndPlayAsset(String fileName, Vector<AssetFileDescriptor> afds) throws IOException {
        // tempFile is set before the asset clip starts, so when that clip completes the listener
        // plays the joined file next.
        writeTempFile(afds);

        AssetFileDescriptor assetFd = context.getAssets().openFd(fileName);
        try {
            playDescriptor(assetFd);
        } finally {
            // Closed after playback has been set up, whether or not that succeeded.
            assetFd.close();
        }

    }

    /**
     * 把各音频文件依次写入临时文件 tempFile
     *
     * @param afds
     * @throws IOException
     */
    private void writeTempFile(Vector<AssetFileDescriptor> afds) throws IOException {
        // 读取系统文件夹，使临时文件能写入
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path is fixed, so each call overwrites the previous announcement.
        tempFile = new File(dirPath, "temp.mp3");

        if(tempFile.exists()){
            tempFile.delete();
        }

        // 根据文件路径获得写入文件
        FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());

        // 循环读取 要读取的音频文件
        for (AssetFileDescriptor afd : afds) {
            // 每个音频文件都要读出输入流
            FileInputStream fis = null;

            // A read error is printed and the loop goes on to the next clip, so that clip may be
            // missing or cut short in the output.
            try {
                // 获得assets里音频file对应的输入流
                fis = afd.createInputStream();
                // 一次读1M
                byte buf[] = new byte[1024 * 1024];
                int len = -1;
                // 循环读取该音频文件 直到this文件读完
                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 操作完毕，关闭流
        fos.close();
    }

    /**
     * 播放FileDescriptor
     *
     * @param afd
     * @throws IOException
     */
    private void playDescriptor(AssetFileDescriptor afd) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // A negative declared length means the extent is unknown and the whole file is used;
        // otherwise offset and length select the clip inside the larger file the descriptor refers
        // to.
        if (afd.getDeclaredLength() < 0) {
            mediaPlayer.setDataSource(afd.getFileDescriptor());
        } else {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
        }
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Opens one descriptor per name, in order; the first missing asset throws IOException and
     * nothing in the list plays.
     */
    private Vector<AssetFileDescriptor> loadAssets(Vector<String> voice) throws IOException {
        Vector<AssetFileDescriptor> afds = new Vector<AssetFileDescriptor>();
        AssetManager am = context.getAssets();
        for (String name : voice) {
            AssetFileDescriptor afd = am.openFd(name);
            afds.add(afd);
        }
        return afds;
    }

    /**
     * Announces a number between cn_please and cn_take_dinner clips, reading it digit by digit
     * with place words between. Non-numeric input throws NumberFormatException, which is printed,
     * and nothing plays.
     */
    public void speakNumber(String num) {
        try {
            Vector<String> list = new Vector<String>();
            list.add("cn_please.mp3");
            // 0 to 9 map to a single clip, e.g. "7" gives cn_7.mp3, and so does "07", since it
            // parses to 7.
            if (Integer.parseInt(num) >= 0 && Integer.parseInt(num) <= 9) {
                addNumber(list, Integer.parseInt(num));
            } else {
                // Reformatting drops leading zeros, e.g. "0012" becomes "12", so len counts only
                // significant digits.
                num = String.valueOf(Integer.parseInt(num));
                int len = num.length();
                for (int i = 0; i < len; i++) {
                    char c = num.charAt(i);
                    // In each pass the switch first appends the place word for the previous digit,
                    // then the current digit is appended below. "15": i=0 adds cn_1, i=1 adds
                    // cn_10 then cn_5. Only lengths 2 to 4 get place words; longer numbers are
                    // read as bare digits.
                    switch (len) {
                        case 2:
                            if (i == 1 && !isZeroDigit(num.charAt(0), '0')) {

                                addNumber(list, 10);

                            }
                            break;
                        case 3:

                            // "305": cn_3, then cn_100 at i=1 with the zero skipped, then at i=2
                            // the tens digit is zero and the ones digit is not, so cn_0 comes
                            // before cn_5.
                            if (i == 1 && !isZeroDigit(num.charAt(0), '0')) {
                                addNumber(list, 100);
                            } else if (i == 2) {
                                if (!isZeroDigit(num.charAt(1), '0')) {
                                    addNumber(list, 10);
                                } else if (!isZeroDigit(num.charAt(2), '0')) {
                                    addNumber(list, 0);
                                }
                            }
                            break;
                        case 4:
                            if (i == 1) {
                                if (!isZeroDigit(num.charAt(0), '0')) {
                                    addNumber(list, 1000);
                                }
                            } else if (i == 2) {
                                if (!isZeroDigit(num.charAt(1), '0')) {
                                    addNumber(list, 100);
                                } else {
                                    // A zero hundreds digit adds cn_0 here; the check at i=3
                                    // removes it again when the tens digit is zero too.
                                    addNumber(list, 0);
                                }
                            } else if (i == 3) {
                                if (!isZeroDigit(num.charAt(2), '0')) {
                                    addNumber(list, 10);
                                } else if (!isZeroDigit(num.charAt(3), '0')) {
                                    addNumber(list, 0);
                                }
                                if (isZeroDigit(num.charAt(1), '0') && isZeroDigit(num.charAt(2), '0')) {
                                    // The int argument makes this Vector.remove(int), removing by
                                    // index. "1005" ends [..., cn_1000, cn_0, cn_0] and size-2
                                    // drops one cn_0 before cn_5 is added; "1000" has one trailing
                                    // cn_0, which size-1 drops.
                                    list.remove(list.size() - (isZeroDigit(num.charAt(3), '0') ? 1 : 2));
                                }
                            }
                            break;
                    }

                        // A zero digit is never spoken here; zeros are voiced only by the cn_0
                        // clips added above.
                        if (!isZeroDigit(c, '0')) {
                            addChar(list, c);
                        }
                }
            }
            list.add("cn_take_dinner.mp3");
            // As in buildAndPlay, tempFile is cleared so the completion listener does not replay
            // the announcement.
            synchronized (this) {
                getInstance(context).writeAndPlay(loadAssets(list));
                tempFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播报文字信息
     */
    public void speak(Boolean isPayZero, String speakContent) {
        // Takes the online payment path, so speakContent is read as an amount after the success
        // clip.
        playAsync(isPayZero,speakContent,false);
    }

    private boolean isZeroDigit(char c, char zeroDigit) {
        // Compares c with '0' only; the second argument does not change the result.
        return "0".equals(Character.toString(c));
    }

    private void addChar(List<String> list, char c) {
        try {
            // A digit character becomes its clip name, e.g. '5' gives cn_5.mp3.
            list.add("cn_" + c + ".mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addNumber(List<String> list, int num) {
        try {
            // Place words use the number itself, e.g. 1000 gives cn_1000.mp3.
            list.add("cn_" + num + ".mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
