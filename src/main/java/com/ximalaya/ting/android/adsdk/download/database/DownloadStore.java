/*
 * Persistence contract for download records, keyed by each record's onlyKey; DownloadDao
 * implements it over SQLite.
 */
package com.ximalaya.ting.android.adsdk.download.database;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.util.Map;

public interface DownloadStore {

    //查询所有
    public Map<String, XmDownloadInfo> loadAll();

    //存储
    public boolean saveOrUpdate(final XmDownloadInfo task);

    /**
     * Adds a row without checking for an existing key.
     */
    public boolean insert(final XmDownloadInfo task);

    //删除所有
    public boolean deleteAll();

    //删除
    public boolean delete(final XmDownloadInfo task);

    //释放数据库资源
    public void close();
}
