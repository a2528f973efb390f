/*
 * Works out labels, badges, price-area text and analytics status codes for albums and tracks, and
 * starts purchase flows. Each result depends on the item's paid, VIP-free, VIP-exclusive and
 * authorized flags and on whether the current user is VIP (LoginManager2.isVip2). bindAlbumButton
 * stores the album as the button's tag, picks an action code and runs handlePurchaseAction
 * straight away, and that method reads the tag back. Code 1 buys a single track and code 2 buys
 * album access, both through purchaseAlbum's cashier request; code 3 opens the VIP purchase web
 * page. Every navigation happens only when ActivityHolder's top activity is a MainActivity;
 * otherwise nothing opens.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.NativeHybridFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.album.AlbumFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import analytics.trace.core.event.builder.StatEventBuilder;

/**
 * AlbumPurchaseHelper
 * <p>
 * 专辑/声音 购买专用
 */
public class AlbumPurchaseHelper {

    /**
     * 专辑付费状态（埋点用）
     *
     * @param album
     * @return
     */
    public static int getAlbumPayStatus(Album album) {
        // For logged-in users only paid albums give a non-zero code. A VIP user on a VIP-free or
        // VIP-exclusive album falls through to 0, while a non-VIP user gets 6 or 7. Album must not
        // be null, because it is dereferenced without a check.
        if (AccessTokenManager.getInstanse().hasLogin()) {
            if (album.isPaid()) {
                // 专辑已付费
                if (album.isVipFree()) {
                    // VIP免费
                    if (!LoginManager2.isVip2()) {
                        // 普通用户
                        return 6;
                    }
                } else if (album.isVipExclusive()) {
                    if (!LoginManager2.isVip2()) {
                        // 普通用户
                        return 7;
                    }
                } else {
                    // 单独购买
                    if (LoginManager2.isVip2()) {
                        // vip用户
                        return 4;
                    } else {
                        // 普通用户
                        return 5;
                    }
                }
            }
        } else {
            // 未登陆
            if (album.isPaid()) {
                // 专辑已付费
                if (album.isVipFree()) {
                    // VIP免费
                    return 2;
                } else if (album.isVipExclusive()) {
                    return 3;
                } else {
                    return 1;
                }
            }
        }
        // Reached for unpaid albums in both login states, and for logged-in VIP users on VIP-free
        // or VIP-exclusive albums.
        return 0;
    }

    /**
     * 专辑 - 付费标识
     *
     * @param album
     * @return
     */
    public static String getAlbumPriceLabel(Album album) {
        // A null album is labelled the same as an unpaid one.
        if (album == null) {
            return "免费";
        }
        // Flags are checked in the order VIP-free, VIP-exclusive, individual purchase, and the
        // first match wins. An authorized album always gets a purchased label chosen by the user's
        // current VIP status, not by how access was obtained.
        if (album.isPaid()) {
            // 专辑已付费
            if (album.isVipFree()) {
                // VIP免费
                if (album.isAuthorized()) {
                    // 权限
                    return LoginManager2.isVip2() ? "VIP已购" : "付费已购";
                }
                return "VIP免费";

            } else if (album.isVipExclusive()) {
                // VIP独享
                if (album.isAuthorized()) {
                    // 权限
                    return LoginManager2.isVip2() ? "VIP已购" : "付费已购";
                }
                return "VIP专享";
            } else {
                // 单独购买
                if (album.isAuthorized()) {
                    // 权限
                    return LoginManager2.isVip2() ? "VIP已购" : "付费已购";
                } else {
                    return "付费";
                }
            }
        }
        return "免费";
    }

    public static void bindAlbumButton(TextView button, Album album) {

        // The tag must be set before handlePurchaseAction runs, because that method gets the album
        // from the view's tag.
        button.setTag(album);

        // Example: a non-VIP user on the red button for an album with an empty VIP price that is
        // neither VIP-exclusive nor VIP-free gets action 2 (buy album). If any of those is set,
        // the user gets 3 (VIP page). VIP users and every other button always get 2.
        if (button.getId() == R.id.bottom_tv_red) {
            if (LoginManager2.isVip2()) {
                handlePurchaseAction(button, 2);
            } else {
                if (TextUtils.isEmpty(album.getVipPrice()) && !album.isVipExclusive() && !album.isVipFree()) {
                    handlePurchaseAction(button, 2);
                } else {
                    handlePurchaseAction(button, 3);
                }
            }
        } else {
            handlePurchaseAction(button, 2);
        }

        // The click event is built and sent after the action, even when handlePurchaseAction only
        // triggered a login. The button text is read at this point.
        StatEventBuilder trace = new StatEventBuilder();
        trace.click(37432);
        trace.put("item", button.getText().toString());
        trace.put("status", "" + getAlbumPayStatus(album));
        trace.put("currPage", "album");
        trace.put("currAlbumId", "" + album.getId());
        trace.put("currAlbumName", album.getAlbumTitle());
        trace.put("albumType", getAlbumPriceLabel(album));
        trace.send();
    }

    /**
     * 声音 - 付费标识
     *
     * @param sound
     * @return
     */
    public static String getTrackPriceLabel(Track sound) {

        if (sound == null) {
            return "免费";
        }

        // Same precedence as the album label. The difference is that a free track under individual
        // purchase is labelled before authorization is checked.
        if (sound.isPaid()) {
            // 声音已付费
            if (sound.getVipFreeListen()) {
                // VIP免费
                if (sound.isAuthorized()) {
                    // 权限
                    return LoginManager2.isVip2() ? "VIP已购" : "付费已购";
                }
                return "VIP免费";

            } else if (sound.getVipUniqueListen()) {
                // VIP独享
                if (sound.isAuthorized()) {
                    // 权限
                    return LoginManager2.isVip2() ? "VIP已购" : "付费已购";
                }
                return "VIP专享";
            } else {
                // 单独购买
                if (sound.isFree()) {
                    // A track flagged free inside a paid, individually sold album gets this label
                    // whether or not the user is authorized.
                    return "整条试听";
                } else {
                    if (sound.isAuthorized()) {
                        // 权限
                        return LoginManager2.isVip2() ? "VIP已购" : "付费已购";
                    } else {
                        return "付费";
                    }
                }
            }
        }
        return "免费";
    }

    /**
     * The overloads differ only in defaults: page type 0, not from the play page, empty click
     * label.
     */
    public static void openAlbum(long albumId) {
        if (ActivityHolder.getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityHolder.getTopActivity();
            activity.startFragment(AlbumFragment.newInstance(albumId, 0, false, ""));
        }
    }

    public static void openAlbum(long albumId, boolean isFromPlayPage, String clickLabel) {
        if (ActivityHolder.getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityHolder.getTopActivity();
            activity.startFragment(AlbumFragment.newInstance(albumId, 0, isFromPlayPage, clickLabel));
        }
    }

    public static void openAlbum(long albumId, int openPageType, boolean isFromPlayPage, String clickLabel) {
        if (ActivityHolder.getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityHolder.getTopActivity();
            activity.startFragment(AlbumFragment.newInstance(albumId, openPageType, isFromPlayPage, clickLabel));
        }
    }

    public static void setPaidBadge(TextView textView, Album album) {
        if (album.isPaid()) {
            textView.setVisibility(View.VISIBLE);
            if (album.isVipFree() || album.isVipExclusive()) {
                textView.setText("VIP");
                textView.setBackgroundResource(R.drawable.main_bg_e6ba90_d2935a_radius_4);
            } else {
                textView.setText("付费");
                textView.setBackgroundResource(R.drawable.main_bg_5090f7_4fb2fb_radius_4);
            }
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its layout space for unpaid albums.
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 专辑价格区域
     *
     * @param album
     * @param priceLayout 价格区域容器
     * @param originView  购买/原价
     * @param priceView   VIP价格或提示
     */
    public static void updatePriceViews(Album album, View priceLayout, TextView originView, TextView priceView) {

        // Price types 1 and 5 always hide the whole area, before any flag or VIP check.
        int priceType = album.getPriceType();
        if (priceType == 1 || album.getPriceType() == 5) {
            priceLayout.setVisibility(View.GONE);
            return;
        }

        // Types 2 and 6 hide the area only once the album is authorized. Other types go on to the
        // flag branches below.
        if ((album.getPriceType() == 2 || album.getPriceType() == 6) && album.isAuthorized()) {
            // 已经有权限了，不显示
            priceLayout.setVisibility(View.GONE);
            return;
        }

        // Branches are tried in order and the first match wins. Example: price "30", VIP price
        // "20", paid and not VIP-free. A non-VIP user sees "购买 | 30元" and "VIP尊享价 20元". A VIP user
        // sees only the VIP price line.
        if (!album.isVipFree() && album.isPaid() && !TextUtils.isEmpty(album.getVipPrice())) {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            originView.setVisibility(!LoginManager2.isVip2() ? View.VISIBLE : View.GONE);

            originView.setText("购买 | " + album.getPrice() + "元");
            priceView.setText("VIP尊享价 " + album.getVipPrice() + "元");
        } else if (!LoginManager2.isVip2() && album.isVipFree() && album.isPaid()) {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            originView.setVisibility(View.VISIBLE);

            originView.setText("购买 | " + album.getPrice() + "元");
            priceView.setText("加入VIP免费听");
        } else if (LoginManager2.isVip2() && album.isVipFree() && album.isPaid()) {
            priceLayout.setVisibility(View.GONE);
        } else if (LoginManager2.isVip2() && !album.isVipFree() && album.isPaid()) {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            originView.setVisibility(View.GONE);

            if (NumberFormatUtil.isZero(album.getVipPrice())) {
                priceView.setText("购买 | " + album.getPrice() + "元");
            } else {
                priceView.setText("VIP尊享价 " + album.getVipPrice() + "元" + "   原价" + album.getPrice() + "元");
            }
        } else if (!LoginManager2.isVip2() && album.isVipExclusive()) {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            originView.setVisibility(View.GONE);
            priceView.setText("VIP专享，加入VIP免费听");
        } else if (album.isPaid()) {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            originView.setVisibility(View.GONE);
            priceView.setText("购买 | " + album.getPrice() + "元");
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * liftCycle selects the action: 1 buy the tagged track, 2 buy album access, 3 open the VIP
     * purchase page. Any other value does nothing.
     */
    public static void handlePurchaseAction(View view, int liftCycle) {
        if (view == null) {
            return;
        }
        // A user who is not logged in gets no purchase request; login is called and the method
        // returns before the view's tag is read.
        if (!LoginManager2.isLoggedIn()) {
            LoginManager2.login();
            return;
        }
        // 专辑
        Album album = null;
        // 声音
        PlayingSoundInfo sound = null;

        // A PlayingSoundInfo tag is checked first. A tag of any other type leaves both album and
        // sound null.
        if (view.getTag() instanceof PlayingSoundInfo) {
            sound = (PlayingSoundInfo) view.getTag();
        } else if (view.getTag() instanceof Album) {
            album = (Album) view.getTag();
        }

        // A single-track purchase needs a sound tag and sends its trackId. An Album tag alone
        // returns without doing anything.
        if (liftCycle == 1) {
            // 单独购买
            if (sound == null) {
                return;
            }

            AlbumPurchaseHelper.purchaseAlbum(true, String.valueOf(sound.trackId));
        } else if (liftCycle == 2) {
            // 专辑权限
            long albumId = 0;
            if (album != null) {
                albumId = album.getId();
            } else if (sound != null) {
                albumId = sound.albumId;
            }

            // The id stays 0 when neither tag type is present, or when the tagged id is itself 0.
            // The user then sees an error toast and no request is sent.
            if (albumId == 0) {
                ToastUtil.showLongToast("购买专辑失败，参数错误");
            } else {
                AlbumPurchaseHelper.purchaseAlbum(false, String.valueOf(albumId));
            }
        } else if (liftCycle == 3) {
            // The page address comes from the system property listen.vip.url, or a default base,
            // plus the site id and app key. If a CommonRequest getter throws XimalayaException,
            // the trace is printed and no page opens.
            if (ActivityHolder.getTopActivity() instanceof MainActivity) {
                try {
                    ((MainActivity) ActivityHolder.getTopActivity())
                            .startFragment(NativeHybridFragment.newInstance(System.getProperty("listen.vip.url", "https://open.ximalaya.com/new-site/") + "#/middle/vip/buy?c_xm_id="
                                    + CommonRequest.getInstanse().getSiteId()
                                    + "_" + CommonRequest.getInstanse().getAppKey()
                                    + "&from=http://open_ui_sdk_scheme/open_sdk/com.example.miyataopensdkdemo/pay_success"));
                } catch (XimalayaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isForTrack tells the cashier request whether source is a track id (true) or an album id
     * (false).
     */
    private static void purchaseAlbum(boolean isForTrack, String source) {
        ApiRequests.getCashier(isForTrack, source, new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                // Assumes the callback object is a ResponseData; a null is passed on and then
                // ignored.
                onPurchaseResponse((ResponseData) object);
            }

            @Override
            public void onError(int code, String message) {
                // Every error code and message is shown as the same generic toast.
                ToastUtil.showLongToast("购买失败，请联系客服");
            }

            public void onPurchaseResponse(@Nullable ResponseData data) {
                // A null response or a non-zero code is dropped silently. On success, getMsg() is
                // passed to the hybrid fragment as the cashier page to open.
                if (data == null || data.getCode() != 0) {
                    return;
                }
                // 拉起收银台
                if (ActivityHolder.getTopActivity() instanceof MainActivity) {
                    ((MainActivity) ActivityHolder.getTopActivity()).startFragment(NativeHybridFragment.newInstance(data.getMsg()));
                }
            }
        });
    }
}
