/*
 * Queues a URL with OkDownload, whose download folder RuiqiApplication sets at start.
 */
package com.ralbero.ruiqi.util;

import com.lzy.okserver.OkDownload;

public class FileDownloader {

    /**
     * 以 URL 为标记建立并保存下载任务后开始下载，下载列表（DownloadActivity）中可见
     */
    public static void download(String url) {
        OkDownload.request(url, url).save().start();
    }
}
