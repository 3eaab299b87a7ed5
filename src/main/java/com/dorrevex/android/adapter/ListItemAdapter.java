/*
 * Adapts a List into ListView rows of one view type, using each row's position as both its item id
 * and its view id. getView asks the optional ItemViewFactory for the row view, or else reuses a
 * ListCellView showing the item's string form, then copies the ListView's checked state onto the
 * row. When the factory also implements ItemEnabledChecker, it decides which rows are enabled.
 * setItems must come before getItem or getView, which read the list directly.
 */
package com.dorrevex.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.ListCellView;

import java.util.List;

/**
 * <code>ListAdapter</code> 适配器基类。
 */
public class ListItemAdapter extends BaseAdapter
{
  /**
   * debugLog writes only when this is set and AppContext.debugMode is on.
   */
  public String logTag;

  /**
   * Null until setItems; getCount and isEmpty treat null as an empty list.
   */
  List items;

  ItemViewFactory factory;

  public void setItems(List items)
  {
    this.items = items;
    notifyDataSetChanged();
  }

  public boolean areAllItemsEnabled()
  {
    // A factory that also implements ItemEnabledChecker may disable rows.
    return !(factory instanceof ItemEnabledChecker);
  }

  public boolean isEnabled(int position)
  {
    return factory instanceof ItemEnabledChecker
      ? ((ItemEnabledChecker)factory).isEnabled(position) : true;
  }


  public int getViewTypeCount()
  {
    return 1;
  }

  public boolean isEmpty()
  {
    return (items == null || items.isEmpty());
  }

  public int getCount()
  {
    return (items == null) ? 0 : items.size();
  }

  public long getItemId(int position)
  {
    return position;
  }

  public boolean hasStableIds()
  {
    return false;
  }

  public int getItemViewType(int position)
  {
    return 0;
  }

  public Object getItem(int position)
  {
    return items.get(position);
  }

  public View getView(int position, View v, ViewGroup parent)
  {
    Object item = items.get(position);
    if (factory == null)
    {
      if (v == null)
      {
        // With a single view type, any convertView passed back in this branch is a ListCellView
        // made here, so the cast below holds.
        v = new ListCellView(parent.getContext());
      }
      ((ListCellView)v).setText(String.valueOf(item));
    }
    else
    {
      v = factory.createView(position, item, v, parent);
    }

    applyCheckedState(position, v, parent);

    // 项目单元 ID 即是其在列表项目列表中的位置索引。
    v.setId(position);

    return v;
  }

  protected void applyCheckedState(int position, View v, ViewGroup parent)
  {
    // Outside a ListView there is no checked state to copy, so the view is left unchanged.
    if (parent instanceof ListView)
    {
      ListView list = (ListView)parent;
      boolean isItemChecked = list.isItemChecked(position);
      if (v instanceof Checkable)
      {
        ((Checkable)v).setChecked(isItemChecked);
      }
      else
      {
        v.setActivated(isItemChecked);
      }
    }
  }

  public void debugLog(Object... messages)
  {
    if (AppContext.debugMode && logTag != null)
    {
      AppContext.logAt(1, logTag, messages);
    }
  }
}
