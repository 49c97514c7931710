/*
 * Downloads one URL into a local file by splitting it into equal byte ranges that
 * FileDownloadThread workers fetch in parallel, reporting progress to a Handler. run reads the
 * content length, reports it as MSG_SIZE and starts threadNum workers. It then polls them once a
 * second, posting the summed byte count as MSG_DOWNLOAD each time. When every worker reports
 * completion, it compares the file length and the byte total with the expected size and posts
 * MSG_FINISHED with the File, or MSG_ERROR. Any exception also ends in MSG_ERROR.
 */
package com.torvidex.http;

import android.os.Handler;
import android.os.Message;

import com.torvidex.config.LogUtil;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * 描述:下载文件任务类
 */

public class FileDownloadTask extends Thread {

    public static final int MSG_SIZE = 10;  //文件大小
    public static final int MSG_DOWNLOAD = 11;  //下载数据量
    public static final int MSG_FINISHED = 12;  //完成情况
    public static final int MSG_ERROR = 13;  //错误

    private String downloadUrl; //文件在服务器的路径
    private String filePath; //文件保存在手机的路径
    private int blockSize; //每条线程下载的大小
    private int threadNum; //开启线程的数量
    private Handler mHandler;

    public FileDownloadTask(String downloadUrl, int threadNum, String filePath, Handler mHandler) {
        this.downloadUrl = downloadUrl;
        this.threadNum = threadNum;
        this.filePath = filePath;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        // With threadNum of zero the array is empty and the block-size step divides by zero, which
        // the catch below turns into MSG_ERROR.
        FileDownloadThread threads[] = new FileDownloadThread[threadNum]; //根据threadNum的数量来定数组
        try {
            URL url = new URL(downloadUrl); //根据字符串下载url  创建一个可用的URL（路径）
            URLConnection urlConnection = url.openConnection(); //打开连接
            int fileSize = urlConnection.getContentLength(); //获取文件大小
            // getContentLength returns -1 when the size is unknown, so both unknown and empty
            // content stop here.
            if (fileSize <= 0) {
                mHandler.sendEmptyMessage(MSG_ERROR);
                LogUtil.i("msg", "读取文件失败");
                return;
            }
            Message msg = new Message();
            msg.what = MSG_SIZE;
            msg.arg1 = fileSize;
            mHandler.sendMessage(msg);
            // Ceiling division makes the ranges cover the whole file. Example: 10 bytes over 3
            // threads gives 4, so the ranges are 0-3, 4-7 and 8-11, and under HTTP range rules the
            // last one is cut off at byte 9.
            blockSize = (fileSize % threadNum) == 0 ? (fileSize / threadNum) : (fileSize / threadNum + 1); //计算每个线程应该下载的数量

            File file = new File(filePath);
            for (int i = 0; i < threads.length; i++) {
                //线程ID从1开始
                threads[i] = new FileDownloadThread(url, file, blockSize, (i + 1));
                threads[i].setName("Thread:" + i);
                threads[i].start(); //启动线程
            }

            boolean isfinished = false; // 退出线程标志
            int downloadSize = 0;  // 已经下载的数量
            while (isfinished == false) {
                // The total is rebuilt from scratch on each pass because workers report their
                // running totals.
                downloadSize = 0;
                isfinished = true;
                for (int i = 0; i < threads.length; i++) { //循环判断所有的线程执行完毕了没有
                    if (threads[i].isCompleted() == false) {
                        isfinished = false; //只要有一条线程没有下载完就把isfinished置为false
                    }
                    // Read after its completed flag, so a finished segment's length is its whole one.
                    downloadSize += threads[i].getDownloadLength(); //已下载的总长度
                }
                //下载情况通知
                Message msg2 = new Message();
                msg2.what = MSG_DOWNLOAD;
                msg2.arg1 = downloadSize; //总下载量
                mHandler.sendMessage(msg2);

                // At least one MSG_DOWNLOAD is sent even if every worker is already done, and the
                // total from the last pass is the one checked below.
                Thread.sleep(1000); //1s
            }

            // 验证是否下载成功
            long result = file.length();
            // Both checks are needed: workers set their completed flag even after failing, so a
            // short byte total exposes a failed segment, while the file length catches a file
            // whose size differs from the server's.
            if (result == fileSize && downloadSize == fileSize) {
                // 完成情况通知
                Message msg3 = new Message();
                msg3.what = MSG_FINISHED;
                msg3.obj = file;
                mHandler.sendMessage(msg3);
            } else {
                mHandler.sendEmptyMessage(MSG_ERROR);
            }


        } catch (Exception e) {
            // This also covers an interrupted sleep and a bad URL.
            mHandler.sendEmptyMessage(MSG_ERROR);
            e.printStackTrace();
        }
    }

}
