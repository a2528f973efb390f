/*
 * Data of a private FM module, parsed from its data object: scene id, name and introduction.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

public class HomePagePrivateFMItem {
    //场景id
    public int sceneId;
    //场景名称
    public String sceneName;
    //场景介绍
    public String sceneIntro;

}
