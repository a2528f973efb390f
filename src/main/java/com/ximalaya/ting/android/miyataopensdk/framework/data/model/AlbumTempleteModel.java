/*
 * Holds text sections for an album detail page, plus a service-notes module that
 * useDefaultSupportService builds from an Album's flags. The string sections start empty.
 * buyNotes, introRich, outline and personalDescription start null and change only through their
 * setters. useDefaultSupportService gathers SupportServiceItem entries in order and, when the list
 * is not empty, wraps them in a SupportService stored in supports.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑详情页内容组装使用的部分bean
 */
public class AlbumTempleteModel {

    private String detailCoverPath    = "";          // 图文流中头图路径
    private String other_content      = "";          // 其它

    private String industryRecommend  = "";          // 行业推荐
    private String staff              = "";         //制作工作人员数据
    private String copyrightInfo      = "";         //版权信息
    private String campServiceIntro   = "";         //Camp服务内容

    /**
     * Null until useDefaultSupportService runs; each later call replaces it with a freshly built
     * module.
     */
    private SupportService supports;                 // 对外组装后的模块数据
    private boolean expandAll         = false;       // 是否展开所有内容

    /**
     * 当前专辑 购买须知
     */
    private String buyNotes;

    /**
     * 当前专辑 富文本简介
     */
    private String introRich;

    private String outline;

    /***
     * 个人说明
     */
    private String personalDescription;


    public String getBuyNotes() {
        return buyNotes;
    }

    public String getIntroRich() {
        return introRich;
    }

    public String getOutline() {
        return outline;
    }

    public String getPersonalDescription() {
        return personalDescription;
    }

    public void setBuyNotes(String buyNotes) {
        this.buyNotes = buyNotes;
    }

    public void setIntroRich(String introRich) {
        this.introRich = introRich;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public void setPersonalDescription(String personalDescription) {
        this.personalDescription = personalDescription;
    }

    //服务说明模块数据
    private class SupportService {

        /**
         * Module heading; useDefaultSupportService always passes the same fixed heading.
         */
        String title;

        /**
         * Entries in the order they were appended; the list passed in is stored by reference.
         */
        List<SupportServiceItem> items;

        SupportService(String title, List<SupportServiceItem> items) {
            this.title = title;
            this.items = items;
        }
    }

    //服务说明模块每个子项目数据
    private class SupportServiceItem {

        String itemName;

        /**
         * Holds an empty string for entries without a button label, as the refund and coupon
         * entries have.
         */
        String itemButton;

        String itemDetail;

        SupportServiceItem(String itemName, String itemButton, String itemDetail) {
            this.itemName = itemName;
            this.itemButton = itemButton;
            this.itemDetail = itemDetail;
        }
    }

    /**
     * Rebuilds the service-notes module from the album's VIP, refund and price flags. A
     * VIP-exclusive album gets exactly one entry; any other album gets up to four, in a fixed
     * order.
     */
    public void  useDefaultSupportService(@NonNull Resources resources,@NonNull Album album){
        List<SupportServiceItem> supportServiceItems = new ArrayList<>();
        String title;
        String button;
        String content;

        // The exclusive case takes precedence: none of the else-branch checks run, so such an
        // album never lists refund, coupon or discount entries.
        if (album.isVipExclusive()) {
            //专辑特有字段
            title = "VIP专享专辑";
            button = "更多免费";
            content = "本专辑仅供VIP会员收听。VIP会员可畅听千张付费专栏、有声书专辑，月省百元买专辑钱~";
            supportServiceItems.add(new SupportServiceItem(title, button, content));
        } else {
            // For a non-exclusive album the four checks are independent. For example, a VIP-free
            // album with refund type 1 gets two entries, VIP free then refund, because the coupon
            // and discount checks both require the album not to be VIP free.
            if (album.isVipFree()) {
                //专辑特有字段
                title = "VIP免费畅听";
                button = "更多免费";
                content = "本专辑支持VIP会员免费畅听。VIP会员可畅听千张付费专栏、有声书专辑，月省百元买专辑钱~";
                supportServiceItems.add(new SupportServiceItem(title, button, content));
            }
            // Only the exact value 1 adds the refund entry; any other value adds nothing.
            if (album.getRefundSupportType() ==  1) {
                //专辑特有字段
                title = "7天无忧退";
                button = "";
                content = "您在购买后的7天内，且收听声音数与下载声音数之和不超过2条（总课程>50集则“不超过5条”），可通过示例APP【账号】-【我的订单】申请退款。";
                supportServiceItems.add(new SupportServiceItem(title, button, content));
            }
            // In this branch exactly one of this check and the VIP-free check above passes.
            if (!album.isVipFree()) {
                title = "支持优惠券";
                button = "";
                content = "本专辑支持使用平台通用优惠券，详情可参见优惠券使用规则。";
                supportServiceItems.add(new SupportServiceItem(title, button, content));
            }

            // Needs a non-null, non-empty VIP price on an album that is not VIP free. A paid album
            // with refund type 1 and a VIP price ends with refund, coupon and discount entries in
            // that order.
            if (!TextUtils.isEmpty(album.getVipPrice()) && !album.isVipFree()) {
                //专辑特有字段
                title = "会员折扣";
                button = "查看会员8大特权";
                content = "VIP会员购买本专辑可享受会员折扣价，还可享受免费听热门小说、口碑好课和免广告等特权。";
                supportServiceItems.add(new SupportServiceItem(title, button, content));
            }
        }
        // Every path above appends at least one entry (the exclusive entry, or one of VIP free and
        // coupon), so with these branches supports is set on every call.
        if (!CommonUtil.isEmpty(supportServiceItems)) {
            supports = new SupportService("服务说明", supportServiceItems);
        }
    }
}
