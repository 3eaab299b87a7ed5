package com.dorrevex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 用于创建章节标题视图的工厂。
 */
public interface HeaderViewFactory
{
  /**
   * 创建章节标题视图。
   * @param index 标题在列表中的索引。
   * @param header 标题数据。
   * @param convertView 封装标题数据的废弃视图。
   * @param parent 标题父组件。
   * @return 设定了数据的章节标题视图。
   */
  View createHeaderView(int index, Object header, View convertView, ViewGroup parent);
}
