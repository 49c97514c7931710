/*
 * Fetches one byte range of a URL with an HTTP Range request and writes it at the matching offset
 * of a shared file, exposing progress and completion for FileDownloadTask to poll. Thread IDs
 * start at 1, so the range for ID n runs from blockSize*(n-1) to blockSize*n-1. The completed flag
 * is set whether the copy ends normally or by exception. The poller therefore relies on
 * downloadLength to tell a full segment from a failed one.
 */
package com.torvidex.http;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述:下载文件线程类
 */

public class FileDownloadThread extends Thread {

    private File file;
    private URL downloadUrl;
    private int blockSize;
    private int threadId;

    private boolean isCompleted = false; //线程状态：是否完成
    private int downloadLength = 0; //线程属性：已下载的长度

    public FileDownloadThread(URL downloadUrl, File file, int blockSize, int threadId) {
        this.downloadUrl = downloadUrl;
        this.file = file;
        this.threadId = threadId;
        this.blockSize = blockSize;
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf =new byte[1024];  //读取缓冲区
        HttpURLConnection connection = null;
        try {
            // Example: blockSize 4 with threadId 2 gives start 4 and end 7.
            int startPos = blockSize * (threadId -1); //开始位置
            int endPos = blockSize * threadId -1;//结束位置
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setAllowUserInteraction(true);
            // Only the connect step has a time limit; reads wait as long as the stream does.
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + startPos + "-"
                    + endPos);//设置获取实体数据的范围: BYTES=START-END按字节提取

            //获取输入流
            bis = new BufferedInputStream(connection.getInputStream());

            // Each worker opens its own handle in read-write mode, which creates the file if it is
            // missing, and seeking makes the write position independent of the order the workers
            // run in.
            fos = new RandomAccessFile(file, "rw");//读写模式
            fos.seek(startPos);//设置开始写数据的位置
            int len = -1;
            while ((len = bis.read(buf)) != -1) {  //开始下载指定范围的文件
                fos.write(buf, 0, len); //写数据
                // Counts the bytes actually written, which the poller adds up to judge
                // completeness.
                downloadLength += len; //下载长度
            }
            isCompleted = true;  //下载完成
        } catch (Exception e) {
            // Failure still counts as completed so the polling loop can end; the short
            // downloadLength is what reveals the error.
            isCompleted = true;
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so a failure closing one does not skip the
            // other.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public int getDownloadLength() {
        return downloadLength;
    }

}
