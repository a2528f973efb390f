/*
 * Holds a channel's id, name, order string and three cover URLs. With getters and no setters, the
 * private fields stay at their defaults unless set reflectively, for example by Gson.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public class OneKeyChannelModel extends XimalayaResponse {
   private long channelId;
   private String channelName;
   /**
    * Kept as text rather than a number, so any ordering by it must parse it first.
    */
   private String orderNum;
   private String coverUrl;
   private String rectCoverUrl;
   private String squareCoverUrl;

   public long getChannelId() {
      return this.channelId;
   }

   public String getChannelName() {
      return this.channelName;
   }

   public String getCoverUrl() {
      return this.coverUrl;
   }

   public String getOrderNum() {
      return this.orderNum;
   }

   public String getRectCoverUrl() {
      return this.rectCoverUrl;
   }

   public String getSquareCoverUrl() {
      return this.squareCoverUrl;
   }

   public OneKeyChannelModel() {
   }
}
