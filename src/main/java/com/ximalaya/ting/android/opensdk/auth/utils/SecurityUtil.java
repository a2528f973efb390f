/*
 * Decides whether another app can be trusted for authorization by checking its signing
 * certificates against one fixed digest, and whether its versionCode is high enough for SSO.
 * validateResponseLegality takes the package name from a response Intent extra and passes it to
 * validateXMLYAppSignature. validateAppSignatureForIntent instead resolves the Intent's target
 * activity and checks that package. Both signature paths load signatures with GET_SIGNATURES and
 * delegate the comparison to containAppSignature.
 */
package com.ximalaya.ting.android.opensdk.auth.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

public class SecurityUtil {

	/**
	 * Lowest versionCode accepted for SSO; the check is inclusive, so 118 passes and 117 fails.
	 */
	private static final int XMLY_APP_SUPPORT_SSO_AUTH_VERSION_CODE_MIN = 118;

	/**
	 * 检测签名是否存在
	 */
	public static boolean containAppSignature(Signature[] signatures, String appSig) {
		// Null inputs return false at once; an empty signatures array also yields false because
		// the loop finds nothing.
		if(null == signatures || null == appSig) {
			return false;
		}
		for (Signature signature : signatures) {
			// Each signature's bytes go through MD5.hexdigest, and the result must equal appSig
			// exactly, so letter case matters; the first match returns true.
			String sha = MD5.hexdigest(signature.toByteArray());
			if (sha.equals(appSig)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the package's versionCode, or 0 when it is not installed.
	 */
	public static int getXMLYAPPVersionCode(Context context, String xmlyAppPackageName) {
		PackageInfo pi = null;
		int xmlyAPPVersionCode = 0;

		try {
			pi = context.getPackageManager().getPackageInfo(xmlyAppPackageName, 0);
			xmlyAPPVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return xmlyAPPVersionCode;
	}

	public static boolean validateAppSignatureForIntent(Context context,
			Intent intent) {
		PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        // Resolution is limited to activities accepting the default category; null means nothing
        // handles the Intent, so validation fails.
        ResolveInfo resolveInfo = packageManager
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            return false;
        }
        // The checked signatures belong to whichever package the Intent resolves to, not to a
        // package named by the caller.
        String packageName = resolveInfo.activityInfo.packageName;
        String ting_app_sig = "22a001357629de32518a24508149689f";

        
        try {
			PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			
			return containAppSignature(signatures, ting_app_sig);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
        return false;
	}
	
	

	/**
	 * 校验授权返回数据的合法性
	 */
	public static boolean validateResponseLegality(Context context, Intent intent) {
		String xmlyAppPackageName = null;
		// A null Intent or a missing "_xmly_ting_app_package" extra fails validation; otherwise
		// the package the response names is the one whose signature is checked.
		if (null != intent) {
			xmlyAppPackageName = intent.getStringExtra("_xmly_ting_app_package");
		}
		if (null != xmlyAppPackageName) {
			boolean previousAPPAuthResult =  SecurityUtil.validateXMLYAppSignature(context, xmlyAppPackageName);
			return previousAPPAuthResult;
		} else {
			return false;
		}
	}

	public static boolean validateXMLYAPPSupportSsoAuth(Context context, String xmlyAppPackageName) {
		// Example: an absent app gives versionCode 0, so the result is false; versionCode 120
		// gives true.
		int xmlyAPPVersionCode = SecurityUtil.getXMLYAPPVersionCode(context, xmlyAppPackageName);
		return xmlyAPPVersionCode >= XMLY_APP_SUPPORT_SSO_AUTH_VERSION_CODE_MIN;
	}
	
	public static boolean validateXMLYAppSignature(Context context, String xmlyAppPackage) {

		// Null or empty package names fail before PackageManager is queried.
		if (TextUtils.isEmpty(xmlyAppPackage)) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return false;
		}
		 String ting_app_sig = "22a001357629de32518a24508149689f";

		try {
			// GET_SIGNATURES is required for info.signatures to be filled; without it the array
			// would be null and containAppSignature would return false.
			PackageInfo info = packageManager.getPackageInfo(
					xmlyAppPackage, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;

			return containAppSignature(signatures, ting_app_sig);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
