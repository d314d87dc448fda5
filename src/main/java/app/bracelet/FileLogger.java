package app.bracelet;

import android.content.Context;
import android.os.Environment;

import com.solnefen.xinglian.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文件记录
 */
public class FileLogger {
    /**
     * All state is static, so a single log file and writer are shared process-wide. There is no
     * synchronization, so concurrent writeLog calls can interleave.
     */
    public static Context appContext= MyApplication.getAppContext();
    public static File watchDataFolder;
    public static  BufferedWriter logWriter ;
    public static File currentLogFile ;

    public static String formatTimestamp(){
        // Uses hyphens in place of colons, since the result becomes part of a file name.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
        return format.format(System.currentTimeMillis());
    }
    public static void rotateLogFile() {

        watchDataFolder = new File(Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "bandsync" + "/"+  "watchData");

        try{
            if (!watchDataFolder.exists())
                watchDataFolder.mkdirs();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Opens a new file when none exists or when the current one was deleted, for example after
        // a successful upload; the old writer is closed first. If opening fails, currentLogFile is
        // already set but the writer may be stale or null.
        if(currentLogFile==null || (!currentLogFile.exists())){
            //没有日志，初始化新的日志文件及其写入器
            try {
                if (logWriter != null) {
                    logWriter.close();
                }
                currentLogFile=new File(watchDataFolder.getAbsolutePath()+System.getProperty("file.separator")+
                        AppPrefs.getLoginInt(appContext, "id")+"_"+ PrefsStore.getStringOrEmpty(appContext, "device_name")+"-"+
                        AppPrefs.getMsBandInfo(appContext, "bandMac")+"_"+  formatTimestamp()+".txt");
                logWriter=new BufferedWriter(new FileWriter(currentLogFile,true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Rolls over once the file passes 60000 bytes.
        if(currentLogFile.length() > 60000){  // 大于60000字节时换新文件
            try {
                logWriter.flush();
                logWriter.close();
                currentLogFile=new File(watchDataFolder.getAbsolutePath()+System.getProperty("file.separator")+
                        AppPrefs.getLoginInt(appContext, "id")+"_"+ PrefsStore.getStringOrEmpty(appContext, "device_name")+"-"+
                        AppPrefs.getMsBandInfo(appContext, "bandMac")+"_"+  formatTimestamp()+".txt");
                logWriter=new BufferedWriter(new FileWriter(currentLogFile,true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static void writeLog(long timestamp,String s) {
        rotateLogFile();

        try {
            if(logWriter!=null){
                // Each line is written as "<timestamp>;<text>" and flushed, so an upload of the
                // file finds every line.
                logWriter.write(timestamp+";"+s);
                logWriter.newLine();
                logWriter.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
