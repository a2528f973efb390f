/*
 * Stand-in for the open SDK's play-list paging callback (an AIDL-style interface in process here):
 * onDataReady(page, hasMore in that direction, true for a next page and false for a previous one).
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public interface IXmDataCallback extends IInterface {
    void onDataReady(List<Track> list, boolean hasMore, boolean isNextPage) throws RemoteException;

    void onError(int code, String message, boolean isNextPage) throws RemoteException;
}
