/*
 * Describes the track being played together with its album, and converts to and from the player's
 * Track model. trackToSoundInfo copies a Track's fields into the public fields here.
 * trackInfo2Track builds a new Track and SubordinatedAlbum from them, and the two cover getters
 * pick the first non-empty URL in a fixed order. The int constants are pay and permission status
 * codes.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

public class PlayingSoundInfo extends XimalayaResponse {
   public static final int PAY_ALBUM_FREE = 0;
   public static final int PAY_ALBUM_PART = 1;
   public static final int PAY_ALBUM_WHOLE = 2;
   public static final int PAY_ALBUM_MEMBER = 4;
   public static final int PAY_ALBUM_MEMBER_PART = 5;
   public static final int PAY_ALBUM_MEMBER_WHOLE = 6;
   public static final int TRACK_NO_PERMISSION = 8;
   public static final int TRACK_HAS_UN_VALID = 9;
   public static final int MAIN_SITE_OFF_THE_SHELF = 15;
   public boolean isPaid;
   public boolean isFree;
   public boolean isTrailer;
   public boolean isSample;
   public boolean isAuthorized;
   public long sampleDuration;
   public boolean vipFreeListen;
   public boolean vipUniqueListen;
   public long trackId;
   public long playCount;
   public String title;
   public String intro;
   public String coverUrl;
   public String coverUrlSmall;
   public String coverUrlMiddle;
   public String coverUrlLarge;
   public long updatedAt;
   public boolean canPlay;
   public String price;
   public String discountedPrice;
   public String albumTitle;
   public String albumCoverSmall;
   public String albumCoverMiddle;
   public String albumCoverLarge;
   public boolean albumHasSubscribed;
   /**
    * Stays -1 until set, for example by trackToSoundInfo.
    */
   public int categoryId = -1;
   public long albumId;
   public long albumPlayCount;
   public String albumIntro;
   public int totalTrackCount;
   public long duration;
   public int copyRightStatus = 0;
   /**
    * Private, but both static converters in this class read or write it directly.
    */
   private int priceTypeEnum;
   public boolean vipFirstListen = false;
   public String albumVipPrice;

   /**
    * Returns null for a null track. Album id, title and cover are copied only when the track has
    * an album. price and discountedPrice are stored as text from String.valueOf, which
    * trackInfo2Track parses back for price.
    */
   public static PlayingSoundInfo trackToSoundInfo(Track pTrackInfo) {
       if (pTrackInfo == null) {
           return null;
       } else {
           PlayingSoundInfo soundInfo = new PlayingSoundInfo();
           soundInfo.trackId = pTrackInfo.getDataId();
           soundInfo.title = pTrackInfo.getTrackTitle();
           // Takes the track's own chosen cover, separately from the three sized cover fields
           // below.
           soundInfo.coverUrl = pTrackInfo.getValidCover();
           soundInfo.coverUrlSmall = pTrackInfo.getCoverUrlSmall();
           soundInfo.coverUrlMiddle = pTrackInfo.getCoverUrlMiddle();
           soundInfo.coverUrlLarge = pTrackInfo.getCoverUrlLarge();
           soundInfo.isFree = pTrackInfo.isFree();
           soundInfo.isPaid = pTrackInfo.isPaid();
           soundInfo.isTrailer = pTrackInfo.isTrailer();
           soundInfo.isAuthorized = pTrackInfo.isAuthorized();
           soundInfo.isSample = pTrackInfo.isHasSample();
           soundInfo.sampleDuration = pTrackInfo.getSampleDuration();
           soundInfo.playCount = pTrackInfo.getPlayCount();
           soundInfo.updatedAt = pTrackInfo.getUpdatedAt();
           soundInfo.canPlay = pTrackInfo.canPlayTrack();
           soundInfo.vipFirstListen = pTrackInfo.isVipFirstListen();
           soundInfo.price = String.valueOf(pTrackInfo.getPrice());
           soundInfo.discountedPrice = String.valueOf(pTrackInfo.getDiscountedPrice());
           soundInfo.intro = pTrackInfo.getTrackIntro();
           // These album values are reset rather than read from the track, since the Track model
           // supplies no subscription state here.
           soundInfo.albumHasSubscribed = false;
           soundInfo.duration = pTrackInfo.getDuration();
           soundInfo.categoryId = pTrackInfo.getCategoryId();
           soundInfo.priceTypeEnum = pTrackInfo.getPriceTypeEnum();
           soundInfo.vipFreeListen = pTrackInfo.getVipFreeListen();
           soundInfo.vipUniqueListen = pTrackInfo.getVipUniqueListen();
           if (pTrackInfo.getAlbum() != null) {
               soundInfo.albumId = pTrackInfo.getAlbum().getAlbumId();
               soundInfo.albumTitle = pTrackInfo.getAlbum().getAlbumTitle();
               soundInfo.albumCoverSmall = pTrackInfo.getAlbum().getCoverUrlSmall();
               soundInfo.albumCoverSmall = pTrackInfo.getAlbum().getValidCover();
               soundInfo.albumPlayCount = 0L;
               soundInfo.totalTrackCount = 0;
           }

           return soundInfo;
       }
   }

   /**
    * Tries small, then middle, then large, returning "" rather than null when all are empty; this
    * is the opposite size order to getValidCover.
    */
   public String getAlbumValidCover() {
      if (!TextUtils.isEmpty(this.albumCoverSmall)) {
         return this.albumCoverSmall;
      } else if (!TextUtils.isEmpty(this.albumCoverMiddle)) {
         return this.albumCoverMiddle;
      } else if (!TextUtils.isEmpty(this.albumCoverLarge)) {
         return this.albumCoverLarge;
      } else {
         return "";
      }
   }

   /**
    * Prefers the track covers large, middle, coverUrl and small, then the album covers small,
    * middle and large. The result is "" when all are empty; for example, an empty large and a
    * middle of "m" give "m".
    */
   public String getValidCover() {
      if (!TextUtils.isEmpty(this.coverUrlLarge)) {
         return this.coverUrlLarge;
      } else if (!TextUtils.isEmpty(this.coverUrlMiddle)) {
         return this.coverUrlMiddle;
      } else if (!TextUtils.isEmpty(this.coverUrl)) {
         return this.coverUrl;
      } else if (!TextUtils.isEmpty(this.coverUrlSmall)) {
         return this.coverUrlSmall;
      } else if (!TextUtils.isEmpty(this.albumCoverSmall)) {
         return this.albumCoverSmall;
      } else if (!TextUtils.isEmpty(this.albumCoverMiddle)) {
         return this.albumCoverMiddle;
      } else {
         return !TextUtils.isEmpty(this.albumCoverLarge) ? this.albumCoverLarge : "";
      }
   }

   /**
    * Instance form of the static converter below.
    */
   public Track trackInfo2Track() {
      return trackInfo2Track(this);
   }

   /**
    * Returns null for null input and otherwise always attaches a new album, even when albumId is
    * 0. isTrailer, canPlay, updatedAt, discountedPrice and coverUrl are not carried back, so a
    * round trip through trackToSoundInfo does not restore every field.
    */
   public static Track trackInfo2Track(PlayingSoundInfo pTrackInfo) {
      if (pTrackInfo == null) {
         return null;
      } else {
         Track track = new Track();
         track.setKind("track");
         track.setDataId(pTrackInfo.trackId);
         SubordinatedAlbum album = new SubordinatedAlbum();
         album.setAlbumId(pTrackInfo.albumId);
         album.setAlbumTitle(pTrackInfo.albumTitle);
         album.setCoverUrlLarge(pTrackInfo.albumCoverLarge);
         album.setCoverUrlMiddle(pTrackInfo.albumCoverMiddle);
         album.setCoverUrlSmall(pTrackInfo.albumCoverSmall);
         track.setAlbum(album);
         track.setCoverUrlSmall(pTrackInfo.coverUrlSmall);
         track.setCoverUrlMiddle(pTrackInfo.coverUrlMiddle);
         track.setCoverUrlLarge(pTrackInfo.coverUrlLarge);
         track.setTrackTitle(pTrackInfo.title);
         track.setPaid(pTrackInfo.isPaid);
         track.setTrackIntro(pTrackInfo.intro);
         // duration, playCount and sampleDuration are narrowed from long to int, so values above
         // 2147483647 wrap to negative numbers.
         track.setDuration((int)pTrackInfo.duration);
         track.setPriceTypeEnum(pTrackInfo.priceTypeEnum);
         // The price is parsed only when non-empty; text that is not a number makes parseDouble
         // throw NumberFormatException, which is not caught here.
         if (!TextUtils.isEmpty(pTrackInfo.price)) {
            track.setPrice(Double.parseDouble(pTrackInfo.price));
         }

         track.setPlayCount((int)pTrackInfo.playCount);
         track.setSampleDuration((int)pTrackInfo.sampleDuration);
         track.setHasSample(pTrackInfo.isSample);
         track.setVipFirstListen(pTrackInfo.vipFirstListen);
         track.setFree(pTrackInfo.isFree);
         track.setAuthorized(pTrackInfo.isAuthorized);
         track.setCategoryId(pTrackInfo.categoryId);
         track.setVipFreeListen(pTrackInfo.vipFreeListen);
         track.setVipUniqueListen(pTrackInfo.vipUniqueListen);
         return track;
      }
   }
}
