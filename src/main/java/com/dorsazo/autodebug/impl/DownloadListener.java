package com.dorsazo.autodebug.impl;

import com.dorsazo.autodebug.bean.javabean.DownloadBean;

//文件检测下载监听方法
public interface DownloadListener {

    //下载过程中回调方法
    void onProcess(DownloadBean downloadBean);

    //下载结束回调
    void onFinish(DownloadBean downloadBean);

    //下载出错时调用
    void onException(DownloadBean downloadBean);
}
