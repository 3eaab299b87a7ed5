package com.dorrevex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 创建项目视图的工厂。
 */
public interface ItemViewFactory
{
  /**
   * 创建项目视图。
   * @param index 项目在列表中的索引。
   * @param item 项目数据。
   * @param convertView 一个需要被重新绑定的被废弃视图。
   * @param parent 项目视图的父视图。
   * @return 项目视图。
   */
  View createView(int index, Object item, View convertView, ViewGroup parent);
}
