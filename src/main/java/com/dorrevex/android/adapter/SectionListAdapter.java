/*
 * Flattens sections, each a List of items with a matching title, into ListView rows: an optional
 * header view at position 0, then for each shown section a title row followed by its items.
 * packedIdAt maps a row position to a section index and an item index (negative for a title), and
 * getItem, getItemViewType, isEnabled and getView all build on it. setFilter narrows the sections
 * into reused filtered lists. As the list's scroll listener, onScroll lays a copy of the current
 * section's title over the top of the list and pushes it up as the next title arrives, using the
 * title and item views getView recorded in maps that notifyDataSetChanged empties.
 */
package com.dorrevex.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.Drawables;
import com.dorrevex.android.ViewHelper;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.RootLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 分章节显示的 <code>ListAdapter</code>，滚动时章节标题固定在列表顶部。
 */
public class SectionListAdapter extends ListItemAdapter implements AbsListView.OnScrollListener
{
  /**
   * headerPositions maps each title view made by getView to its list position, itemViews maps item
   * positions to their views, and stickyHeaders maps a title position to the overlay copy made for
   * it; onScroll reads all three, and notifyDataSetChanged empties them because positions shift
   * with the data.
   */
  private HashMap headerPositions = new HashMap(19), itemViews = new HashMap(37),
    stickyHeaders = new HashMap(19);

  /**
   * When false, sections with no items get no title row; getCount and packedIdAt apply the same
   * test so their row counts agree.
   */
  private boolean showEmptySections;

  private String filterText;

  /**
   * sectionTitles and sections run parallel by section index; visibleSections is either sections
   * itself or filteredSections, and every row lookup goes through it.
   */
  private List sectionTitles, sections, filteredSections, visibleSections;

  private ItemViewFactory itemFactory;

  private View headerView;

  /**
   * Makes this adapter the list's scroll listener so onScroll can drive the overlay, and returns a
   * RootLayout wrapping the list for the caller to add to its view tree.
   */
  public ViewGroup attachTo(ListView listView)
  {
    listView.setAdapter(this);
    // Lets focusable children inside rows take focus before the list itself does.
    listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    listView.setOnScrollListener(this);

    BorderLayout borders = new BorderLayout();
    borders.addCenter(listView);

    RootLayout rootLayout = new RootLayout(listView.getContext());
    rootLayout.setRootBox(borders);

    return rootLayout;
  }

  public void setData(
    List sectionTitles, List sections, ItemViewFactory itemFactory)
  {
    // A size mismatch is only logged, not rejected; getItem looks titles up by the same section
    // index as items.
    if (sectionTitles.size() != sections.size())
    {
      debugLog("! ! ! ! ! ! ! ! ! ! ! Section title and section data size mismatch.");
    }

    this.sectionTitles = sectionTitles;
    this.sections = sections;
    this.itemFactory = itemFactory;
    // Reapplying the stored filter rebuilds visibleSections from the new sections.
    setFilter(filterText);

    notifyDataSetChanged();
  }

  public void setFilter(String filter)
  {
    // The filter is trimmed and lower-cased, and an ItemFilter receives it in that form. A null or
    // blank filter shows the unfiltered sections; before any data it is kept for setData.
    filterText = (filter == null) ? null : filter.trim().toLowerCase();

    if (filterText == null || filterText.length() == 0 || sections == null)
    {
      visibleSections = sections;
    }
    else
    {
      int sectionCount = sections.size();

      List sourceItems;
      List targetItems;
      Object item;

      // The filtered lists are kept and cleared on each call rather than rebuilt, growing by one
      // list per new section.
      if (filteredSections == null)
      {
        filteredSections = new ArrayList(sectionCount);
      }

      for (int i = 0; i < sectionCount; i++)
      {
        sourceItems = (List)sections.get(i);

        if (filteredSections.size() <= i)
        {
          filteredSections.add(new ArrayList(sourceItems.size()));
        }

        targetItems = (List)filteredSections.get(i);
        targetItems.clear();

        for (Iterator it = sourceItems.iterator(); it.hasNext();)
        {
          item = it.next();
          // An itemFactory that implements ItemFilter decides matches; otherwise an item matches
          // when its lower-cased string contains the filter, so filter "ab" keeps "CAB", and null
          // items are dropped.
          if (itemFactory instanceof ItemFilter)
          {
            if (((ItemFilter)itemFactory).matches(item, filterText))
            {
              targetItems.add(item);
            }
          }
          else
          {
            if (item != null && String.valueOf(item).toLowerCase()
              .indexOf(filterText) != -1)
            {
              targetItems.add(item);
            }
          }
        }
      }
      // Lists left from earlier data with more sections are dropped.
      filteredSections.subList(sectionCount, filteredSections.size()).clear();
      // Sections keep their indexes, so a section with no matches still lines up with its title.
      visibleSections = filteredSections;
    }

    notifyDataSetChanged();
  }

  public boolean areAllItemsEnabled()
  {
    return false;
  }

  public int getViewTypeCount()
  {
    return 3;
  }

  public boolean isEmpty()
  {
    return getCount() == 0;
  }

  public int getCount()
  {
    // The header view takes one row, and each shown section adds its item count plus one title
    // row, so sizes 2, 0 and 3 with empty sections hidden give 3 + 4 = 7.
    int count = (headerView == null) ? 0 : 1;

    if (visibleSections != null)
    {
      int len = visibleSections.size();
      List section;
      int sectionSize;
      for (int i = 0; i < len; i++)
      {
        section = (List)visibleSections.get(i);
        sectionSize = section.size();
        if (showEmptySections || sectionSize > 0)
        {
          count += sectionSize + 1;
        }
      }
    }

    return count;
  }

  /**
   * Walks the shown sections, subtracting each one's rows from the position until it falls inside
   * a section; offset 0 there is the title, packed with item index -1. With sizes 2, 0 and 3, no
   * header view and empty sections hidden, position 4 becomes 1 after the first section, skips the
   * empty one and yields section 2, item 0, while position 3 yields section 2, item -1. Positions
   * past the end give -1.
   */
  public long packedIdAt(int index)
  {
    if (headerView != null)
    {
      // Position 0 is the header view, so later rows shift down by one.
      index--;
    }
    int len = visibleSections.size();
    int sectionSize;
    for (int sectionIndex = 0; sectionIndex < len; sectionIndex++)
    {
      sectionSize = ((List)visibleSections.get(sectionIndex)).size();

      if (!showEmptySections && sectionSize == 0)
      {
        continue;
      }
      if (index < sectionSize + 1)
      {
        return AppContext.packIds(sectionIndex, index - 1);
      }
      else
      {
        index -= sectionSize + 1;
      }
    }
    return -1;
  }

  public int getItemViewType(int position)
  {
    // Type 2 is the header view, 1 a section title and 0 an item, matching getViewTypeCount so
    // ListView recycles each kind only into rows of the same kind.
    return (headerView != null && position == 0)
      ? 2 : (AppContext.unpackItem(packedIdAt(position)) < 0) ? 1 : 0;
  }

  public Object getItem(int index)
  {
    debugLog("index: ", index);
    long packedIds = packedIdAt(index);
    int sectionIndex = AppContext.unpackSection(packedIds);
    int itemIndex = AppContext.unpackItem(packedIds);
    debugLog("section_index: ", sectionIndex, ", item_index: ", itemIndex);

    // A negative item index marks a title row, answered from sectionTitles.
    return itemIndex < 0
      ? sectionTitles.get(sectionIndex)
      : ((List)(visibleSections.get(sectionIndex))).get(itemIndex);
  }

  public boolean isEnabled(int position)
  {
    // The header view is always enabled and titles never are; for item rows an ItemEnabledChecker
    // factory is asked with the list position, not the index within the section.
    return (position != 0 || headerView == null)
      ? !isHeader(position) && ((itemFactory instanceof ItemEnabledChecker)
      ? ((ItemEnabledChecker)itemFactory).isEnabled(position) : true) : true;
  }

  protected boolean isHeader(int position)
  {
    return AppContext.unpackItem(packedIdAt(position)) < 0;
  }

  protected int headerIndexOf(int listIndex)
  {
    // Subtracting the item index plus one steps back to the section's title row: position 5
    // holding item 1 gives 3, and a title row gives its own position.
    return listIndex - (AppContext.unpackItem(packedIdAt(listIndex)) + 1);
  }

  protected int sectionIndexOf(int listIndex)
  {
    return AppContext.unpackSection(packedIdAt(listIndex));
  }

  public View getView(int itemIndex, View v, ViewGroup parent)
  {
    return getRowView(itemIndex, v, parent, headerPositions);
  }

  private View getRowView(
    int index, View convertView, ViewGroup parent, HashMap sectionHeaderToIndex)
  {
    View v;

    if (index == 0 && headerView != null)
    {
      v = headerView;
    }
    else
    {
      Object item = getItem(index);
      if (isHeader(index))
      {
        // Title rows come from a HeaderViewFactory when itemFactory implements one; otherwise a
        // theme-styled TextView shows text from a HeaderTextProvider or the title's string form.
        if (itemFactory instanceof HeaderViewFactory)
        {
          v = ((HeaderViewFactory)itemFactory).createHeaderView(index, item,
            convertView, parent);
        }
        else
        {
          // The cast holds because titles have their own view type, so ListView passes back only
          // title views here, and onScroll passes null.
          TextView tv = (TextView)convertView;
          if (tv == null)
          {
            tv = new TextView(parent.getContext());
          }
          tv.setBackgroundResource(Drawables.section_header);

          String headerText;
          if (itemFactory instanceof HeaderTextProvider)
          {
            headerText = ((HeaderTextProvider)itemFactory).getHeaderText(index, item, convertView, parent);
          }
          else
          {
            headerText = String.valueOf(item);
          }
          tv.setText(headerText);
          tv.setTextSize(ViewHelper.theme.getSectionHeaderTextSize());
          tv.setTypeface(null, ViewHelper.theme.headerTextStyle());
          tv.setTextColor(ViewHelper.theme.headerTextColor());
          ViewHelper.setBlackShadow(tv);
          ViewHelper.setScaledPadding(tv,
            ViewHelper.theme.headerPaddingLeft(), ViewHelper.theme.headerPaddingTop(),
            ViewHelper.theme.headerPaddingRight(), ViewHelper.theme.headerPaddingBottom());
          v = tv;
        }
        // onScroll passes a null map for its overlay copies, so only titles inside the list are
        // tracked; a reused view keeps one entry, updated to its new position.
        if (sectionHeaderToIndex != null)
        {
          sectionHeaderToIndex.put(v, new Integer(index));
        }
      }
      else
      {
        // Item rows need an itemFactory; each view is recorded by position so onScroll can find
        // the bottom of a section's last item.
        v = itemFactory.createView(index, item, convertView, parent);
        itemViews.put(new Integer(index), v);

        applyCheckedState(index, v, parent);

        v.setId(index);
      }
    }
    return v;
  }

  public void notifyDataSetChanged()
  {
    // Clearing the maps drops stale positions, and each overlay is taken out of the parent it was
    // added to in onScroll, so later scrolls build fresh ones.
    headerPositions.clear();
    itemViews.clear();
    ViewGroup parent;
    View view;
    for (Iterator it = stickyHeaders.values().iterator(); it.hasNext();)
    {
      view = (View)it.next();
      parent = (ViewGroup)view.getParent();
      parent.removeView(view);
    }
    stickyHeaders.clear();
    super.notifyDataSetChanged();
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // do nothing
  }

  public void onScroll(AbsListView list, int firstVisible,
    int visibleCount, int totalCount)
  {
    debugLog("");
    debugLog("list_view: ", list);
    debugLog("first_visible_item: ", firstVisible,
      ", visible_item_count: ", visibleCount,
      ", total_item_count: ", totalCount);

    // Nothing is laid out yet, so there is no title to pin.
    if (visibleCount == 0 || totalCount == 0)
    {
      return;
    }

    View currentStickyView = null;
    View clone = null;

    // At the top the header view shows; passing nulls hides every overlay and shows every tracked
    // title.
    if (firstVisible == 0 && headerView != null)
    {
      showStickyHeader(currentStickyView, clone);
      return;
    }

    int listLeft = list.getLeft();
    int listTop = list.getTop();
    int listTopPadding = list.getPaddingTop();

    debugLog("list_view_left: ", listLeft,
      ", list_view_top: ", listTop,
      ", list_top_padding: ", listTopPadding);

    // sectionHeaderIndex is the title row of the section holding the first visible row; adding the
    // section size gives that section's last item, so title 3 with 3 items ends at 6, and
    // lastSectionCellIndex is the later of the two still on screen.
    int sectionHeaderIndex = headerIndexOf(firstVisible);
    Integer index = new Integer(sectionHeaderIndex);

    debugLog("section_header_index: ", sectionHeaderIndex);

    int sectionIndex = sectionIndexOf(firstVisible);
    List section = (List)visibleSections.get(sectionIndex);
    int lastSectionHeaderIndex = sectionHeaderIndex + section.size();
    int lastVisibleIndex = firstVisible + visibleCount - 1;
    int lastSectionCellIndex =
      Math.min(lastSectionHeaderIndex, lastVisibleIndex);

    // An empty section, or one showing only its title, gets no overlay.
    if (lastSectionCellIndex == sectionHeaderIndex)
    {
      showStickyHeader(currentStickyView, clone);
      return;
    }

    debugLog("_sectionHeaderToIndex: ", headerPositions);

    // Looks for a tracked title view whose recorded position is this section's title; if none
    // matches, currentStickyView stays null.
    for (Iterator it = headerPositions.keySet().iterator(); it.hasNext();)
    {
      View headerView = (View)it.next();
      if (sectionHeaderIndex == ((Integer)headerPositions.get(headerView))
        .intValue())
      {
        currentStickyView = headerView;
        break;
      }
    }

    debugLog("section_header: ", currentStickyView);

    // A title already sitting at the list top, below its top padding, needs no overlay.
    if (sectionHeaderIndex == firstVisible && currentStickyView != null
      && currentStickyView.getTop() == listTopPadding)
    {
      showStickyHeader(null, null);
      return;
    }

    // Overlays are cached per title position, built with no convertView and no map, and added to
    // the list's parent so they draw over the list.
    clone = (View)stickyHeaders.get(index);
    int sectionHeaderHeight;

    if (clone == null)
    {
      clone = getRowView(sectionHeaderIndex, null, list, null);
      stickyHeaders.put(index, clone);
      ((ViewGroup)list.getParent()).addView(clone);
      debugLog("1. clone: ", clone);

      // Without a matching title view, the overlay is measured with unspecified size and spans the
      // list's width; otherwise it copies that view's height and horizontal bounds, shifted by
      // listLeft because the overlay lives in the list's parent.
      if (currentStickyView == null)
      {
        clone.measure(0, 0);
        sectionHeaderHeight = clone.getMeasuredHeight();
        clone.setLeft(listLeft);
        clone.setRight(list.getRight());
      }
      else
      {
        sectionHeaderHeight = currentStickyView.getBottom()
          - currentStickyView.getTop();
        clone.setLeft(currentStickyView.getLeft() + listLeft);
        clone.setRight(listLeft + currentStickyView.getRight());
      }
    }
    else
    {
      sectionHeaderHeight = clone.getBottom() - clone.getTop();
    }

    debugLog("2. clone: ", clone);

    // The overlay's bottom, measured from the list top, normally sits one title height below the
    // top padding.
    int sectionHeaderYAtBottom = sectionHeaderHeight + listTopPadding;

    // When the section's last item is on screen, the overlay may not reach below that item's
    // bottom, so it slides up as the next title arrives: height 40, padding 0 and a last-item
    // bottom of 25 put the overlay's top 15 above the list top.
    if (lastSectionCellIndex == lastSectionHeaderIndex)
    {
      index = new Integer(lastSectionCellIndex);
      View view = (View)itemViews.get(index);
      int sectionLastItemAtBottom = view.getBottom();
      debugLog("* * * * * * * * * * last_cell_in_section_bottom = ",
        sectionLastItemAtBottom);
      sectionHeaderYAtBottom = Math.min(sectionHeaderYAtBottom,
        sectionLastItemAtBottom);
    }

    debugLog("section_header_height: ", sectionHeaderHeight,
      ", section_header_bottom: ", sectionHeaderYAtBottom);

    // Bounds are set directly in the parent's coordinates by adding the list's top.
    clone.setTop(listTop + sectionHeaderYAtBottom - sectionHeaderHeight);
    clone.setBottom(listTop + sectionHeaderYAtBottom);

    showStickyHeader(currentStickyView, clone);
  }

  /**
   * Shows the given overlay, hides every other overlay and the title view it stands in for so that
   * title is not drawn twice, and makes all other tracked titles visible again; nulls hide every
   * overlay and show every title.
   */
  private void showStickyHeader(View currentSectionHeader,
    View sectionHeaderClone)
  {
    debugLog("section_header: ", sectionHeaderClone);
    debugLog("clone: ", sectionHeaderClone);

    if (sectionHeaderClone != null)
    {
      sectionHeaderClone.setVisibility(View.VISIBLE);
    }
    debugLog("_indexToClone: ", stickyHeaders);
    for (Iterator it = stickyHeaders.values().iterator(); it.hasNext();)
    {
      View v = (View)it.next();
      if (v != sectionHeaderClone)
      {
        // INVISIBLE leaves the overlay in its parent so a later scroll can show it again without
        // adding it back.
        v.setVisibility(View.INVISIBLE);
      }
    }

    if (currentSectionHeader != null)
    {
      currentSectionHeader.setVisibility(View.INVISIBLE);
    }
    for (Iterator it = headerPositions.keySet().iterator(); it.hasNext();)
    {
      View header = (View)it.next();
      if (header != currentSectionHeader)
      {
        header.setVisibility(View.VISIBLE);
      }
    }
  }
}
