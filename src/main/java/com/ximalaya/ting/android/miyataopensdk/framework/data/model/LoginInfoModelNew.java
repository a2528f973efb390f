/*
 * Holds a login response: user id, token, profile images, VIP state and several phone and SMS
 * related fields. Gson SerializedName annotations let three fields accept either of two JSON
 * names. getMobileSmallLogo falls back through the logo sizes rather than returning its field
 * directly. All other members simply read or write a field.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public class LoginInfoModelNew extends XimalayaResponse {
   private String loginType;
   /**
    * Gson reads either logoPic or mMobileLargeLogo into this field; if both appear, Gson keeps the
    * last one it reads.
    */
   @SerializedName(
      value = "logoPic",
      alternate = {"mMobileLargeLogo"}
   )
   private String mMobileLargeLogo;
   private String mMobileMiddleLogo;
   private String mMobileSmallLogo;
   /**
    * Filled from either nickName or mNickname in the JSON.
    */
   @SerializedName(
      value = "nickName",
      alternate = {"mNickname"}
   )
   private String mNickname;
   private boolean isFirst;
   private long uid;
   private String token;
   /**
    * Filled from either vip or isVip. Both getVip and isVip return this same value.
    */
   @SerializedName(
      value = "vip",
      alternate = {"isVip"}
   )
   private boolean isVip;
   private boolean toSetPwd;
   private String mobile;
   private String mobileMask;
   private String fakeToken;
   private String smsKey;
   private String mobileCipher;
   private String bizKey;
   private String captchaInfo;
   private long expireDate;
   private int userType;
   private boolean mHasCreateGroupPermission;
   private boolean mVerified;
   private String msg;
   private int ret;
   private int vipLevel;
   private int vipStatus;
   private String email;

   /**
    * No-argument constructor, used when the object is created empty and filled by setters or Gson.
    */
   public LoginInfoModelNew() {
   }

   public String getBizKey() {
      return this.bizKey;
   }

   public String getCaptchaInfo() {
      return this.captchaInfo;
   }

   public String getEmail() {
      return this.email;
   }

   public long getExpireDate() {
      return this.expireDate;
   }

   public String getFakeToken() {
      return this.fakeToken;
   }

   /**
    * The getter name drops the field's m prefix, so callers use getHasCreateGroupPermission rather
    * than the field name.
    */
   public boolean getHasCreateGroupPermission() {
      return this.mHasCreateGroupPermission;
   }

   public String getLoginType() {
      return this.loginType;
   }

   public String getMobile() {
      return this.mobile;
   }

   public String getMobileCipher() {
      return this.mobileCipher;
   }

   public String getMobileLargeLogo() {
      return this.mMobileLargeLogo;
   }

   public String getMobileMask() {
      return this.mobileMask;
   }

   public String getMobileMiddleLogo() {
      return this.mMobileMiddleLogo;
   }

   /**
    * Returns the first non-empty of small, middle and large, treating null and "" alike. For
    * example, small "" with middle null and large "L" gives "L". When all three are empty, the
    * large value is returned as is, which may be null or "".
    */
   public String getMobileSmallLogo() {
      if (!TextUtils.isEmpty(this.mMobileSmallLogo)) {
         return this.mMobileSmallLogo;
      } else {
         return !TextUtils.isEmpty(this.mMobileMiddleLogo) ? this.mMobileMiddleLogo : this.mMobileLargeLogo;
      }
   }

   public String getMsg() {
      return this.msg;
   }

   public String getNickname() {
      return this.mNickname;
   }

   public int getRet() {
      return this.ret;
   }

   public String getSmsKey() {
      return this.smsKey;
   }

   public boolean getToSetPwd() {
      return this.toSetPwd;
   }

   public String getToken() {
      return this.token;
   }

   public long getUid() {
      return this.uid;
   }

   public int getUserType() {
      return this.userType;
   }

   /**
    * Same value as isVip; both accessors exist for callers using either naming style.
    */
   public boolean getVip() {
      return this.isVip;
   }

   public int getVipLevel() {
      return this.vipLevel;
   }

   public int getVipStatus() {
      return this.vipStatus;
   }

   public boolean isFirst() {
      return this.isFirst;
   }

   /**
    * Reads mVerified; setVerified is its matching setter.
    */
   public boolean isVerified() {
      return this.mVerified;
   }

   public boolean isVip() {
      return this.isVip;
   }

   public void setBizKey(String bizKey) {
      this.bizKey = bizKey;
   }

   public void setCaptchaInfo(String captchaInfo) {
      this.captchaInfo = captchaInfo;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setExpireDate(long expireDate) {
      this.expireDate = expireDate;
   }

   public void setFakeToken(String fakeToken) {
      this.fakeToken = fakeToken;
   }

   public void setFirst(boolean isFirst) {
      this.isFirst = isFirst;
   }

   public void setHasCreateGroupPermission(boolean hasCreateGroupPermission) {
      this.mHasCreateGroupPermission = hasCreateGroupPermission;
   }

   public void setLoginType(String loginType) {
      this.loginType = loginType;
   }

   public void setMobile(String mobile) {
      this.mobile = mobile;
   }

   public void setMobileCipher(String mobileCipher) {
      this.mobileCipher = mobileCipher;
   }

   public void setMobileLargeLogo(String mobileLargeLogo) {
      this.mMobileLargeLogo = mobileLargeLogo;
   }

   public void setMobileMask(String mobileMask) {
      this.mobileMask = mobileMask;
   }

   public void setMobileMiddleLogo(String mobileMiddleLogo) {
      this.mMobileMiddleLogo = mobileMiddleLogo;
   }

   /**
    * Stores the value as given; the fallback to larger logos happens only in the getter.
    */
   public void setMobileSmallLogo(String mobileSmallLogo) {
      this.mMobileSmallLogo = mobileSmallLogo;
   }

   public void setMsg(String msg) {
      this.msg = msg;
   }

   public void setNickname(String nickname) {
      this.mNickname = nickname;
   }

   public void setRet(int ret) {
      this.ret = ret;
   }

   public void setSmsKey(String smsKey) {
      this.smsKey = smsKey;
   }

   public void setToSetPwd(boolean toSetPwd) {
      this.toSetPwd = toSetPwd;
   }

   public void setToken(String token) {
      this.token = token;
   }

   public void setUid(long uid) {
      this.uid = uid;
   }

   public void setUserType(int userType) {
      this.userType = userType;
   }

   public void setVerified(boolean verified) {
      this.mVerified = verified;
   }

   public void setVip(boolean isVip) {
      this.isVip = isVip;
   }

   public void setVipLevel(int vipLevel) {
      this.vipLevel = vipLevel;
   }

   public void setVipStatus(int vipStatus) {
      this.vipStatus = vipStatus;
   }
}
