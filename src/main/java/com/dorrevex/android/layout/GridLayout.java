/*
 * A Box that puts its non-gone children into equal cells in order, left to right, and wraps when a
 * row is full. computeGridSize derives the column count from the child count and rows, or rows
 * from columns. resetSize uses the largest measured child as the cell size, and onLayout splits
 * the space it is given evenly, so both call computeGridSize first.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppContext;

public class GridLayout extends Box {
	
	/**
	 * With the default of one row, every child gets its own column.
	 */
	protected int rows = 1;
    protected int columns;

    public static GridLayout create() {
        return new GridLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	
    	int count = count();
 
    	// Returns early for an empty grid, where columns would be 0 and the divisions below would
    	// fail.
    	if (count != 0) {

    		computeGridSize();

        	int _spacing = AppContext.toPixels(spacing);
        	int _crossSpacing = AppContext.toPixels(crossSpacing);

        	// Gaps are removed before dividing. For example, 101 px with 3 columns and a 5 px gap
        	// leaves 91, so columns are 30 px with 1 px left over.
        	int w = right - left - _spacing * (columns - 1);
        	int column_width = w / columns;
        	int column_width_extra = w % columns;
        	
        	int h = bottom - top - _crossSpacing * (rows - 1);
        	int row_height = h / rows;
        	int row_height_extra = h % rows;
        	
        	int newTop = top;
        	int newLeft = left;
        	
        	int offset_column = 0;
        	int offset_row = 0;

        	for (Object view : children) {

        		if (isGone(view)) {
        			continue;
        		}
        		
        		// The leftover pixels go one each to the first columns and rows, so 91 px becomes
        		// 31, 30 and 30.
        		int width = offset_column < column_width_extra ? column_width + 1 : column_width;
                int height = offset_row < row_height_extra ? row_height + 1 : row_height;
                
                layoutChild(view, changed, newLeft, top, newLeft + width, top + height);
                log(view);
    			
        		// top is reassigned when a row is full, because the next row's layoutChild calls
        		// use it.
        		offset_column = (offset_column + 1) % columns;
        		if (offset_column == 0) {
        			offset_row++;
        			newTop += height + _crossSpacing;
        			top = newTop;
        			newLeft = left;
        		} else {
        			newLeft += width + _spacing;
        		}
        	}
    	}
    }

    @Override
    protected void resetSize(int widthSpec, int heightSpec) {
    	
        computeGridSize();

    	int w = 0;
    	int h = 0;
    	
    	int column_width = 0;
    	int row_height = 0;

    	for (Object view : children) {
    		
    		if (isGone(view)) {
    			continue;
    		}
    		
    		// Each cell takes the widest width and the tallest height found among the children.
    		int spec = measureChild(view, widthSpec, heightSpec);
    		log("view size: ", widthOf(spec), " x ", heightOf(spec));
    		
    		column_width = Math.max(column_width, widthOf(spec));
    		row_height = Math.max(row_height, heightOf(spec));
    	}

    	log("column_width = ", column_width, ", row_height = ", row_height);
    	
    	int _spacing = AppContext.toPixels(spacing);
    	int _crossSpacing = AppContext.toPixels(crossSpacing);
    	
    	// An empty grid has no columns, and no spacing between them.
    	w = column_width * columns + _spacing * Math.max(columns - 1, 0);
    	h = row_height * rows + _crossSpacing * (rows - 1);

        measuredWidth = w;
        measuredHeight = h;
    }
    
    /**
     * Uses ceiling division: 7 children in 2 rows need 4 columns. The columns branch needs columns
     * above 0. Once rows has been derived as positive, later calls take the first branch.
     */
    private void computeGridSize() {
    	
		int count = count();
    	
        if (rows > 0) {
        	columns = count / rows;
        	if (count % rows > 0) {
        		columns++;
        	}
        } else {
        	rows = count / columns;
        	if (count % columns > 0) {
        		rows++;
        	}
        }
	}
}
