/*
 * Reports whether the list row at a given position is enabled.
 */
package com.dorrevex.android.adapter;

/**
 * 项目激活状态检测类。
 */
public interface ItemEnabledChecker
{
  boolean isEnabled(int itemIndex);
}
