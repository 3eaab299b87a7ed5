package com.dorrevex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 用于得到章节标题文本内容的接口。
 */
public interface HeaderTextProvider
{
  /**
   * 返回章节标题文本。
   * @param index 标题在列表中的索引。
   * @param header 标题数据。
   * @param convertView 封装标题数据的废弃视图。
   * @param parent 标题父组件。
   * @return 标题文本。
   */
  String getHeaderText(int index, Object header, View convertView, ViewGroup parent);
}
