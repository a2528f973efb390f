/*
 * Builds a tab cell by inflating a layout into a vertical, centred LinearLayout and picking out
 * its text and image. The selected and pressed states are forwarded to those children. When
 * selected, the text colour switches between two colours read once in the constructor. pagerIndex
 * and tabItem are plain holders that callers set.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import com.smart.app.jijia.novel.TabItem;

public class TabItemView extends LinearLayout {
  public TextView textView;
  public ImageView imageView;
  /**
   * Stays -1 until setPagerIndex is called.
   */
  public int pagerIndex = -1;
  private int selectedColor;
  private int normalColor;

  public TabItem tabItem;
  public TabItemView(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    setOrientation(LinearLayout.VERTICAL);
    // With attachToRoot set to true, the inflated children become children of this view, so the
    // findViewById calls below can find them.
    LayoutInflater.from(context).inflate(2131427622, this, true);

    textView = findViewById(R.id.text);

    imageView = findViewById(com.bun.miitmdid.R.id.image);

    selectedColor = getResources().getColor(2131034902);
    normalColor = getResources().getColor(2131034901);
  }

  public TabItem getTabItem() {
    return tabItem;
  }

  public void setName(String name) {
    textView.setText(name);
  }

  public void setPagerIndex(int pagerIndex) {
    this.pagerIndex = pagerIndex;
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Forwarding the pressed state lets the children's state-based drawables reflect a press on
    // the whole tab.
    imageView.setPressed(pressed);
    textView.setPressed(pressed);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    imageView.setSelected(selected);
    // The image gets the selected state, but the text colour is set directly from the two stored
    // colours.
    textView.setTextColor(selected? selectedColor : normalColor);
  }

  public void setTabItem(TabItem tabItem) {
    this.tabItem = tabItem;
  }
}
