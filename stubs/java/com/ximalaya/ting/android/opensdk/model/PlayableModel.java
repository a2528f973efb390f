/*
 * Stand-in for the audio platform's open SDK (outside code that can't be had): the base of what the
 * player plays, written from the listening SDK's calls. Two models are the same sound when their
 * kind of class and data id match.
 */
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
    protected long id;
    protected String kind;

    public long getDataId() {
        return id;
    }

    public void setDataId(long dataId) {
        this.id = dataId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((PlayableModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
