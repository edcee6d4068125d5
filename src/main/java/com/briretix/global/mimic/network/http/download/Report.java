/*
 * Plain holder of one download task's progress and settings, with public fields and no logic of
 * its own.
 */
package com.briretix.global.mimic.network.http.download;

/**
 * Report 保存一个下载任务的信息和设置
 */
public class Report {
    public int chunks;
    public long downloadLength;         // 已下载的字节数
    public long fileSize;               // 文件的大小
    public int state;                   // 下载的状态
    public String name;                 // 下载的文件的名字
    public String url;                  // 下载的URL
    public String saveAddress;          // 保存下载文件的路径
    public String type;                 // 下载类型
    public double percent;              // 下载的百分比
    public int token;
    public boolean priority;
    public boolean resumable;
}
