package com.dorrevex.android.adapter;

/**
 * 项目过滤器接口。
 */
public interface ItemFilter
{
  /**
   * 测试指定项目是否与指定过滤条件相匹配。
   * @param item 项目。
   * @param filterText 过滤文本。
   * @return 真，如果项目与过滤器相匹配。
   */
  boolean matches(Object item, String filterText);
}
