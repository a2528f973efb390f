/*
 * Builds ad tracking URLs and sends them. Placeholder macros in a template URL are filled from a
 * shared key/value map, and buildClickUrl then appends device info, a click token and many report
 * query parameters. The process-wide singleton owns that map: initParams fills device-fixed
 * entries once, and putTimeParams rewrites the time, IP, OAID and touch entries before each build.
 * buildClickUrl runs macro replacement, then appendDeviceInfo, then appendReportParams. sendReport
 * goes through prepareUrl, which only replaces macros, and issues a GET with a User-Agent header.
 * putTimeParams must run before replaceMacros so that macros see the current values.
 */
package com.ximalaya.ting.android.adsdk.click;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.XmAdSdk.InstanceHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdReportUrlBuilder {

	/**
	 * SharedPreferences key for the first-open timestamp; once it is written, getFirstOpenTime
	 * returns the stored value on later launches too.
	 */
	private static final String FIRST_OPEN_TIME_KEY = "ad_first_open_time";
	/**
	 * Holding a Context in a static field is acceptable here because the constructor stores only
	 * the application context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static volatile AdReportUrlBuilder instance;

	private Context context;

	/**
	 * Created lazily by replaceParams on the first CLICKTIME macro and reused after that.
	 */
	private SimpleDateFormat clickTimeFormat;

	/**
	 * Three macro syntaxes: {KEY}, [KEY] and __KEY__. Because \w* also matches nothing, "{}" is
	 * matched too, but replaceParams leaves it as it is since there is no key inside.
	 */
	final Pattern braceParamPattern = Pattern.compile("\\{\\w*\\}");
	final Pattern bracketParamPattern = Pattern.compile("\\[\\w*\\]");
	final Pattern underscoreParamPattern = Pattern.compile("__\\w*__");
	/**
	 * Synchronized map because the time and touch entries are rewritten on every build and may be
	 * read by other callers at the same time.
	 */
	private Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * With a null context, initParams is skipped, so params stays empty until putTimeParams adds
	 * the time entries, and appendDeviceInfo later returns URLs unchanged.
	 */
	private AdReportUrlBuilder(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
			initParams();
		}
	}

	/**
	 * Uses double-checked locking on the volatile field. Only the context of the first caller is
	 * used; context arguments on later calls are ignored.
	 */
	public static AdReportUrlBuilder getInstance(Context context) {
		if (instance == null) {
			synchronized (AdReportUrlBuilder.class) {
				if (instance == null) {
					instance = new AdReportUrlBuilder(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Builds a new header map for each request.
	 */
	private static HashMap<String, String> createHeaders() {
		return new UserAgentHeaders();
	}

	/**
	 * Returns "" when url is empty or either model is null. The incoming slotId is read before
	 * anything is appended, so the adapter's slotId is added only when the URL lacks one.
	 * Parameters are appended, never replaced, so a key already in url can appear twice.
	 */
	private static String appendReportParams(String url,
											 AdSDKAdapterModel adSDKAdapterModel,
											 SDKAdReportModel sdkAdReportModel) {
		if (TextUtils.isEmpty(url) || sdkAdReportModel == null || adSDKAdapterModel == null) {
			return "";
		}
		try {
			Uri uri = Uri.parse(url);
			String slotId = uri.getQueryParameter("slotId");
			Uri.Builder builder = uri.buildUpon();
			builder.appendQueryParameter("logType", sdkAdReportModel.getLogType());
			if (InstanceHolder.getInstance().config != null && InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
				builder.appendQueryParameter("trackId", InstanceHolder.getInstance().config.getXmSelfConfig().playingTrackId() + "");
			}
			// Example: with adid 57 or -57 and isAdIdIsNegative true, the value is -57; otherwise
			// the raw adid is sent.
			int adId = sdkAdReportModel.isAdIdIsNegative() ? Math.abs(adSDKAdapterModel.getAdid()) * -1 : adSDKAdapterModel.getAdid();
			builder.appendQueryParameter("adItemId", adId + "");
			if (adSDKAdapterModel.getResponseId() != 0) {
				builder.appendQueryParameter("responseId", adSDKAdapterModel.getResponseId() + "");
			}
			builder.appendQueryParameter("animationType", "" + adSDKAdapterModel.getAnimationType());
			builder.appendQueryParameter("adSource", "" + adSDKAdapterModel.getAdtype());
			builder.appendQueryParameter("positionName", "" + sdkAdReportModel.getPositionName());
			// 分类id
			if (sdkAdReportModel.getCategoryId() != 0) {
				builder.appendQueryParameter("categoryId", "" + sdkAdReportModel.getCategoryId());
			}
			// For "focus" positions the index is reported as frames; every other position name
			// reports it as showPlace.
			if ("focus".equals(sdkAdReportModel.getPositionName())) {
				builder.appendQueryParameter("frames", "" + sdkAdReportModel.getPosition());
			} else {
				builder.appendQueryParameter("showPlace", "" + sdkAdReportModel.getPosition());
			}

			// 子分类
			if (sdkAdReportModel.getSubcategoryId() != 0) {
				builder.appendQueryParameter("subcategoryId", "" + sdkAdReportModel.getSubcategoryId());
			}
			// 关键词
			if (sdkAdReportModel.getKeywordId() != null && sdkAdReportModel.getKeywordId().length > 0) {
				builder.appendQueryParameter("keywordId", "" + sdkAdReportModel.getKeywordId()[0]);
			}
			// 数据源页面
			if (sdkAdReportModel.getSourcePage() != 0) {
				builder.appendQueryParameter("sourcePage", "" + sdkAdReportModel.getSourcePage());
			}
			// 数据源Id
			if (!TextUtils.isEmpty(sdkAdReportModel.getSourceId())) {
				builder.appendQueryParameter("sourceId", sdkAdReportModel.getSourceId());
			}

			// 专辑id
			String sdkAlbumId = sdkAdReportModel.getAlbumIdUseStr();
			// Album id priority: a positive numeric id, then the string id parsed as a long (a
			// non-numeric value such as "abc" is sent as 0), then the album currently playing
			// according to the SDK config.
			if (sdkAdReportModel.getAlbumId() > 0) {
				builder.appendQueryParameter("albumId", "" + sdkAdReportModel.getAlbumId());
			} else if (!TextUtils.isEmpty(sdkAlbumId)) {
				long albumId = 0L;
				try {
					albumId = Long.parseLong(sdkAlbumId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				builder.appendQueryParameter("albumId", String.valueOf(albumId));
			} else if (InstanceHolder.getInstance().config != null && InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
				builder.appendQueryParameter("albumId", "" + InstanceHolder.getInstance().config.getXmSelfConfig().playingAlbumId());
			}
			// type
			if (!TextUtils.isEmpty(sdkAdReportModel.getType())) {
				builder.appendQueryParameter("type", sdkAdReportModel.getType());
			}
			// 插广Id
			if (sdkAdReportModel.getBroadcastId() > 0) {
				builder.appendQueryParameter("broadcastId", "" + sdkAdReportModel.getBroadcastId());
			}

			// dropDownStage
			if (!TextUtils.isEmpty(sdkAdReportModel.getDropDownStage())) {
				builder.appendQueryParameter("dropDownStage", sdkAdReportModel.getDropDownStage());
			}
			// x y
			if (sdkAdReportModel.getX() > 0 || sdkAdReportModel.getY() > 0) {
				builder.appendQueryParameter("x", sdkAdReportModel.getX() + "");
				builder.appendQueryParameter("y", sdkAdReportModel.getY() + "");
			} else if (sdkAdReportModel.getAdDownUpPositionModel() != null) {
				builder.appendQueryParameter("x", sdkAdReportModel.getAdDownUpPositionModel().getDownPercentX() + "");
				builder.appendQueryParameter("y", sdkAdReportModel.getAdDownUpPositionModel().getDownPercentY() + "");
			}

			if (sdkAdReportModel.getBootUpOrder() != null) {
				builder.appendQueryParameter("bootUpOrder", "" + sdkAdReportModel.getBootUpOrder());
			}

			// Each int field in this group is sent only when it is >= 0, so a negative value
			// leaves the field out while 0 is still sent.
			if (sdkAdReportModel.getRecordType() >= 0) {
				builder.appendQueryParameter("recordType", "" + sdkAdReportModel.getRecordType());
			}

			if (sdkAdReportModel.getFailedAdId() >= 0) {
				builder.appendQueryParameter("failedAdId", "" + sdkAdReportModel.getFailedAdId());
			}

			if (sdkAdReportModel.getFailedShowStyle() >= 0) {
				builder.appendQueryParameter("failedShowStyle", "" + sdkAdReportModel.getFailedShowStyle());
			}

			if (sdkAdReportModel.getPlayMode() >= 0) {
				builder.appendQueryParameter("playMode", "" + sdkAdReportModel.getPlayMode());
			}

			builder.appendQueryParameter("loading_giant_status", sdkAdReportModel.getLoadingGiantStatus() + "");

			builder.appendQueryParameter("showType", sdkAdReportModel.getShowType() + "");
			int adCloseStyle = adSDKAdapterModel.getCloseStyle();
			if (adCloseStyle > 0) {
				builder.appendQueryParameter("closeStyle", "" + adCloseStyle);
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getSponsorStyle())) {
				builder.appendQueryParameter("sponsorStyle", sdkAdReportModel.getSponsorStyle());
			}

			if (adSDKAdapterModel.getColumnSequence() > 0) {
				builder.appendQueryParameter("columnSequence", "" + adSDKAdapterModel.getColumnSequence());
			}
			String positionId = adSDKAdapterModel.getAdPositionId();
			if (!TextUtils.isEmpty(positionId)) {
				builder.appendQueryParameter("positionId", positionId);
			}
			String homeRank = adSDKAdapterModel.getHomeRank();
			if (!TextUtils.isEmpty(homeRank)) {
				builder.appendQueryParameter("homeRank", homeRank);
			}

			if (sdkAdReportModel.getSequence() >= 0) {
				builder.appendQueryParameter("sequence", "" + sdkAdReportModel.getSequence());
			}

			if (sdkAdReportModel.getRank() >= 0) {
				builder.appendQueryParameter("rank", "" + sdkAdReportModel.getRank());
			}

			int displayAnimation = adSDKAdapterModel.getDisplayAnimation();
			// Non-positive values and the value 100 are not sent.
			if (displayAnimation > 0 && displayAnimation != 100) {
				builder.appendQueryParameter("displayAnimation", "" + displayAnimation);
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getSdkType())) {
				builder.appendQueryParameter("sdkType", sdkAdReportModel.getSdkType());
			}
			if (!TextUtils.isEmpty(sdkAdReportModel.getDspPositionId())) {
				builder.appendQueryParameter("dspPositionId", sdkAdReportModel.getDspPositionId());
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getAdNum())) {
				builder.appendQueryParameter("adNum", sdkAdReportModel.getAdNum());
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getUnlockTimes())) {
				builder.appendQueryParameter("unlockTimes", sdkAdReportModel.getUnlockTimes());
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getUid())) {
				builder.appendQueryParameter("uid", sdkAdReportModel.getUid());
			}

			if (sdkAdReportModel.getShowTimeMs() != null) {
				builder.appendQueryParameter("showTimeMs", sdkAdReportModel.getShowTimeMs() + "");
			}


			if (sdkAdReportModel.getAdPlayVersion() != null) {
				builder.appendQueryParameter("adPlayVersion", sdkAdReportModel.getAdPlayVersion());
			}

			if (sdkAdReportModel.getShowSource() != null) {
				builder.appendQueryParameter("showSource", sdkAdReportModel.getShowSource());
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getSourceName())) {
				builder.appendQueryParameter("sourceName", sdkAdReportModel.getSourceName());
			}

			if (!TextUtils.isEmpty(sdkAdReportModel.getClickRecordType())) {
				builder.appendQueryParameter("clickRecordType", sdkAdReportModel.getClickRecordType());
			}
			if (!TextUtils.isEmpty(sdkAdReportModel.getObType())) {
				builder.appendQueryParameter("obType", sdkAdReportModel.getObType());
			}
			// 按钮展示文案
			if (!TextUtils.isEmpty(sdkAdReportModel.getButtonValue())) {
				builder.appendQueryParameter("buttonValue", sdkAdReportModel.getButtonValue());
			}

			String gameId = getGameId(adSDKAdapterModel);
			if (!TextUtils.isEmpty(gameId)) {
				builder.appendQueryParameter("gameId", gameId);
			}

			// The fixed SDK version, jar version and channel values are added only for records the
			// SDK makes itself.
			if (sdkAdReportModel.isSDKInnerRecord()) {
				InstanceHolder.getInstance();
				builder.appendQueryParameter("sdkVersion", "1.2.7");
				InstanceHolder.getInstance();
				builder.appendQueryParameter("sdkJarVersion", 10023 + "");
				InstanceHolder.getInstance();
				builder.appendQueryParameter("sdkChannel", "open_sdk");
			}
			if (!TextUtils.isEmpty(adSDKAdapterModel.getSlotId()) && TextUtils.isEmpty(slotId)) {
				builder.appendQueryParameter("slotId", adSDKAdapterModel.getSlotId());
			}

			// A positive recordTime wins; otherwise the current time in milliseconds is sent.
			if (sdkAdReportModel.getRecordTime() > 0) {
				builder.appendQueryParameter("time", sdkAdReportModel.getRecordTime() + "");
			} else {
				builder.appendQueryParameter("time", System.currentTimeMillis() + "");
			}

			if (sdkAdReportModel.getAppShadow() > 0) {
				builder.appendQueryParameter("appShadow", sdkAdReportModel.getAppShadow() + "");
			}

			if (sdkAdReportModel.isXmClick()) {
				builder.appendQueryParameter("xmClick", "true");
			}

			if (sdkAdReportModel.isVisibleParty()) {
				builder.appendQueryParameter("visibleParty", sdkAdReportModel.isVisibleParty() + "");
			}

			// Caller-supplied extras are appended last, with no check against keys already added,
			// so the same name can appear twice.
			Map<String, String> commonParams = sdkAdReportModel.getClickCommonReportParams();
			if (!AdCommonUtils.isMapEmpty(commonParams)) {
				for (Map.Entry<String, String> entry : commonParams.entrySet()) {
					builder.appendQueryParameter(entry.getKey(), entry.getValue());
				}
			}
			url = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			if (InstanceHolder.getInstance().config != null && InstanceHolder.getInstance().config.isDebug()) {
				throw new RuntimeException(e);
			}
		}

		return url;
	}

    /**
     * 构建上报url，替换url中的占位符并追加参数
     */
	public final String buildUrl(String url, AdSDKAdapterModel adSDKAdapterModel, SDKAdReportModel sdkAdReportModel) {
		// Passes isCreativeAs false, so any nonce comes from takeNonce(false).
		return buildClickUrl(url, adSDKAdapterModel, sdkAdReportModel, false);
	}

    /**
     * Returns null for empty input. Runs the brace, bracket and underscore patterns in that order,
     * then strips every space. Example: "?t=__TS__" with TS "12345" becomes "?t=12345".
     */
    private String replaceMacros(String src) {
		if (TextUtils.isEmpty(src)) {
			return null;
		}
		src = replaceParams(src, braceParamPattern, 1);
		src = replaceParams(src, bracketParamPattern, 1);
		src = replaceParams(src, underscoreParamPattern, 2);
		return src.replace(" ", "");
	}

	private void initParams() {
		// OS is stored before the context check, so it is the one entry present even without a
		// context.
		params.put("OS", "0");
		if (context == null) {
			return;
		}

		// If reading the IMEI throws or returns empty, the key is left absent and replaceParams
		// then substitutes an empty string for that macro.
		try {
			if (!TextUtils.isEmpty(DeviceUtils.getImei(context))) {
				params.put("IMEI", HashUtils.hashString(DeviceUtils.getImei(context)));
			}
		} catch (Exception e) {
			// ignore
		}

		// MAC1 hashes the address as returned and MAC hashes it with the colons removed; "aa:bb"
		// is hashed as "aabb".
		String mac = DeviceUtils.getMacAddress(context);
		if (!TextUtils.isEmpty(mac)) {
			String hashedMac = HashUtils.hashString(mac);
			params.put("MAC1", hashedMac);

			String hashMac = HashUtils.hashString(mac.replaceAll(":", ""));
			params.put("MAC", hashMac);
		}

		// ANDROIDID holds the hash and ANDROIDID1 holds the raw value.
		if (!TextUtils.isEmpty(DeviceUtils.getAndroidId(context))) {
			params.put("ANDROIDID", HashUtils.hashString(DeviceUtils.getAndroidId(context)));
			params.put("ANDROIDID1", DeviceUtils.getAndroidId(context));
		}

		params.put("UA", DeviceUtils.getUserAgent(context));

		params.put("OSVS", DeviceUtils.getOsVersion(context));
		params.put("TERM", Build.MODEL);
		params.put("APPID", "0");

		// The app label is URL-encoded once and stored under three keys. If encoding fails, none
		// of the three keys is set.
		String name = DeviceUtils.getAppLabel(context);
		try {
			String encodeName = URLEncoder.encode(name, "UTF-8");
			params.put("APPNAME", encodeName);
			params.put("APP", encodeName);
			params.put("ANAME", encodeName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Unlike the other entries, this value persists across launches (see getFirstOpenTime).
		params.put("FIRSTOPENTIME", getFirstOpenTime());
	}

	/**
	 * Appends by plain string concatenation, choosing "?" or "&" by whether url already contains
	 * "?". The android_id value is appended raw; if reading it throws, the key stays with an empty
	 * value. The clickToken key is always added: its value is empty when the token is null or
	 * empty and URL-encoded otherwise.
	 */
	private String appendDeviceInfo(String url, String clickToken) {
		if (context == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.contains("?")) {
			sb.append("&appId=");
		} else {
			sb.append("?appId=");
		}
		if (InstanceHolder.getInstance().config != null) {
			sb.append(InstanceHolder.getInstance().config.getAppId());
		} else {
			sb.append("0");
		}

		sb.append("&device=android");

		sb.append("&android_id=");
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			sb.append(androidId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String deviceId = DeviceUtils.getDeviceId(context);

		if (!TextUtils.isEmpty(deviceId)) {
			String uniqueId = HashUtils.hashString(deviceId);

			sb.append("&native_device_id=");
			sb.append(uniqueId);
		}

		sb.append("&clickToken=");
		if (!TextUtils.isEmpty(clickToken)) {
			try {
				clickToken = URLEncoder.encode(clickToken, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb.append(clickToken);
		}
		return sb.toString();
	}


	/**
	 * Empty urls are ignored. Only macros are replaced here: no device info or report parameters
	 * are appended, unlike buildClickUrl. The response is not read by this method.
	 */
	public final void sendReport(String url, AdSDKAdapterModel adSDKAdapterModel, SDKAdReportModel sdkAdReportModel) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		url = prepareUrl(adSDKAdapterModel, sdkAdReportModel, url);
		ApiClient.getInstance().getWithHeaders(url, createHeaders());
	}

	/**
	 * Returns "" for null models or an empty url. Steps: refresh the time params, replace macros
	 * in each query value, choose a click token, append device info, then append report params.
	 */
	@WorkerThread
	public final String buildClickUrl(String url,
									  AdSDKAdapterModel adSDKAdapterModel,
									  SDKAdReportModel sdkAdReportModel,
									  boolean isCreativeAs) {
		if (adSDKAdapterModel == null || sdkAdReportModel == null || TextUtils.isEmpty(url)) {
			return "";
		}
		try {
			String clickToken = null;
			putTimeParams(adSDKAdapterModel.getClientIp(), sdkAdReportModel);
			url = encodeUrlParams(url);
			NonceManager nonceManager = NonceManager.getInstance();
			if (adSDKAdapterModel != null) {
				// Click token precedence: the adapter's first pre-fetched token is removed from
				// its list, so each one is used only once. Failing that, if tokens are enabled, a
				// nonce from NonceManager is used, or "-2" when none is available. Otherwise the
				// token stays null and is sent empty.
				if (!AdCommonUtils.isCollectionEmpty(adSDKAdapterModel.getClickTokens())) {
					String remove = adSDKAdapterModel.getClickTokens().remove(0);
					if (!TextUtils.isEmpty(remove)) {
						clickToken = NonceManager.decodeToken(remove);
					}
				} else if (adSDKAdapterModel.isClickTokenEnable()) {
					String nonce = nonceManager.takeNonce(isCreativeAs);
					if (!TextUtils.isEmpty(nonce)) {
						clickToken = NonceManager.decodeToken(nonce);
					} else {
						clickToken = "-2";
					}
				}
			}

			url = appendDeviceInfo(url, clickToken);
			url = appendReportParams(url, adSDKAdapterModel, sdkAdReportModel);
		} catch (Exception e) {
			if (InstanceHolder.getInstance().isDebug()) {
				throw e;
			}
		}


		return url;
	}

	/**
	 * Only openlinkType 4 yields a game id, which is the "id" query parameter of the real link;
	 * any other type returns null.
	 */
	public static String getGameId(AdSDKAdapterModel adSDKAdapterModel) {
		if (adSDKAdapterModel == null || adSDKAdapterModel.getOpenlinkType() != 4) {
			return null;
		}
		return getQueryParam(adSDKAdapterModel.getRealLink(), "id");
	}

	/**
	 * Parse failures and missing parameters both give null.
	 */
	private static String getQueryParam(String url, String param) {
		String result = null;
		try {
			result = Uri.parse(url).getQueryParameter(param);
		} catch (Exception ignore) {

		}
		return result;
	}

	/**
	 * When the URL has a query, the part before the query and each decoded value are
	 * macro-replaced separately, and the values are then re-appended through Uri.Builder, which
	 * encodes them. A substituted value containing "&" or "=" therefore stays inside its own
	 * parameter. For a repeated name, only its first value is kept. Without a query, the whole URL
	 * is macro-replaced. Returns null on any exception.
	 */
	private String encodeUrlParams(String url) {
		String result = null;
		try {
			Uri uri = Uri.parse(url);
			if (uri == null) {
				return url;
			}
			Set<String> names = uri.getQueryParameterNames();
			if (!AdCommonUtils.isCollectionEmpty(names)) {
				Uri.Builder builder = uri.buildUpon();
				String noParamUrl = builder.clearQuery().build().toString();
				noParamUrl = replaceMacros(noParamUrl);
				builder = Uri.parse(noParamUrl).buildUpon();
				for (String name : names) {
					String encodeValue = uri.getQueryParameter(name);
					encodeValue = replaceMacros(encodeValue);
					builder.appendQueryParameter(name, encodeValue);
				}
				url = builder.build().toString();
			} else {
				url = replaceMacros(url);
			}
			result = url;
		} catch (Exception e) {
			Logger2.logThrowable(e);
			return null;
		}
		return result;
	}

	/**
	 * A null adapter only skips the IP refresh; the time and touch entries are still rewritten. An
	 * empty url returns null from replaceMacros.
	 */
	public final String prepareUrl(AdSDKAdapterModel adSDKAdapterModel, SDKAdReportModel sdkAdReportModel, String url) {
		String clientIp = null;
		if (adSDKAdapterModel != null) {
			clientIp = adSDKAdapterModel.getClientIp();
		}
		putTimeParams(clientIp, sdkAdReportModel);

		url = replaceMacros(url);
		return url;
	}

	/**
	 * pos is the delimiter width: 1 for braces and brackets, 2 for underscores. The key is
	 * uppercased before lookup, so "{ts}" looks up "TS". Because of this, the lowercase
	 * "timestamp" and "clicktime" entries are never matched: CLICKTIME becomes local time as
	 * yyyyMMddHHmmss, a missing IP falls back to the device IP address, a missing IMEI becomes "",
	 * and any other unknown key keeps its original macro text.
	 */
	private String replaceParams(String src, Pattern pattern, int pos) {
		StringBuffer sb = new StringBuffer();
		Matcher m = pattern.matcher(src);
		while (m.find()) {
			String grp = m.group();
			if (grp != null) {
				if (grp.length() > pos) {
					if (pos < grp.length() - pos) {
						String key = grp.substring(pos, grp.length() - pos);
						key = key.toUpperCase(Locale.getDefault());
						String value = params.get(key);
						if (!TextUtils.isEmpty(value)) {
							grp = value;
						} else if ("IMEI".equals(key)) {
							grp = "";
						} else if ("CLICKTIME".equals(key)) {
							Date date = new Date(System.currentTimeMillis());
							if (clickTimeFormat == null) {
								clickTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
							}
							grp = clickTimeFormat.format(date);
						} else if ("IP".equals(key)) {
							grp = DeviceUtils.getIpAddress(InstanceHolder.getInstance().context);
						}
					}

				}
				//grp 等于""的时候 也需要进行赋值操作
				m.appendReplacement(sb, grp);
			}
		}
		// Copies the text after the last match.
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Called before every macro replacement. Stores the same millisecond value under three keys.
	 * IP and OAID are overwritten only when non-empty, so a value from an earlier call otherwise
	 * stays.
	 */
	private void putTimeParams(String clientIp, SDKAdReportModel sdkAdReportModel) {
		long time = System.currentTimeMillis();
		params.put("TS", String.valueOf(time));
		params.put("timestamp", String.valueOf(time));
		params.put("clicktime", String.valueOf(time));

		if (!TextUtils.isEmpty(clientIp)) {
			params.put("IP", clientIp);
		}

		if (!TextUtils.isEmpty(InstanceHolder.getInstance().getCustomController().getDevOaid())) {
			params.put("OAID", InstanceHolder.getInstance().getCustomController().getDevOaid());
		}

		putDownUpParams(sdkAdReportModel);
	}

	/**
	 * Touch entries are either set from the model or removed, so coordinates from an earlier
	 * report never carry over. When they are removed, DOWN_X and similar macros stay as literal
	 * text.
	 */
	private void putDownUpParams(SDKAdReportModel sdkAdReportModel) {
		AdDownUpPositionModel model = null;
		if (sdkAdReportModel != null && sdkAdReportModel.getAdDownUpPositionModel() != null) {
			model = sdkAdReportModel.getAdDownUpPositionModel();
		}
		if (model != null) {
			params.put("DOWN_X", model.getDownX() + "");
			params.put("DOWN_Y", model.getDownY() + "");
			params.put("UP_X", model.getUpX() + "");
			params.put("UP_Y", model.getUpY() + "");
		} else {
			params.remove("DOWN_X");
			params.remove("DOWN_Y");
			params.remove("UP_X");
			params.remove("UP_Y");
		}
	}

	/**
	 * On the first call ever, stores the current local time as yyyyMMddHHmmss; every later call
	 * returns the stored value.
	 */
	private String getFirstOpenTime() {
		String openTime = AdSharedPreferencesUtil.getInstance(context).getString(FIRST_OPEN_TIME_KEY);
		if (TextUtils.isEmpty(openTime)) {
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			openTime = simpleDateFormat.format(date);
			AdSharedPreferencesUtil.getInstance(context).saveString(FIRST_OPEN_TIME_KEY, openTime);
		}

		return openTime;
	}

	public interface ReportCallback {
		void onComplete();
	}
}
