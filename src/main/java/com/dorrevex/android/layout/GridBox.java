/*
 * Arranges children in a grid, filling rows left to right with `columns` children per row.
 * `resetSize` measures every non-gone child and builds the natural size from the widest child in
 * each column and the tallest child in each row, joined by spacing. `onLayout` rebuilds the column
 * widths and row heights from the children's stored measured sizes, so a measure pass must come
 * before layout. It then shares the leftover width among the columns whose pattern entry is 1.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppContext;

public class GridBox extends Box {
	/**
	 * Entry 1 marks a column that takes a share of the extra width; any other value keeps the
	 * column at its measured width.
	 */
	private int[] columnPattern;
	private int columns;

	public GridBox() {
		this.columns = 2;
	}

	public GridBox(int[] columnPattern) {
		this.columns = 2;
		this.setColumnPattern(columnPattern);
	}

	/**
	 * A value of 1 or less is ignored, so the grid keeps at least two columns.
	 */
	public void setColumns(int columns) {
		if (columns > 1) {
			this.columns = columns;
		}
	}

	public void setColumnPattern(int[] columnPattern) {
		this.columnPattern = columnPattern;
		// An empty pattern asks for 0 columns, which `setColumns` ignores, so the previous column
		// count stays.
		this.setColumns(columnPattern == null ? 2 : columnPattern.length);
	}

	private int patternAt(int i) {
		// Without a pattern, or past its end, odd columns stretch (pattern 1) and even ones keep
		// their measured width.
		return this.columnPattern == null || i >= this.columnPattern.length ? (i % 2 == 0 ? 0 : 1) : this.columnPattern[i];
	}

	@Override
	protected void resetSize(int measureWidthSpec, int measureHeightSpec) {
		int count = children.size();
		int[] columnWidth = new int[this.columns];
		int spacing = AppContext.toPixels(this.spacing);
		int crossSpacing = AppContext.toPixels(this.crossSpacing);
		int sum = 0;
		int i = 0;
		while (i < count) {
			// measure row
			int height = 0;
			// `i` moves forward inside this inner loop, so each outer pass takes exactly one row
			// of children.
			for (int j = 0; j < this.columns && i < count; j++, i++) {
				Object child = children.get(i);
				if (!isGone(child)) {
					int size = measureChild(child, measureWidthSpec, measureHeightSpec);
					int width = widthOf(size);
					int childHeight = heightOf(size);
					log("(", width, " x ", childHeight, ")\t", child);
					columnWidth[j] = Math.max(columnWidth[j], width);
					height = Math.max(height, childHeight);
				}
			}
			// Rows with no visible height add neither height nor crossSpacing. With row heights
			// 20, 0 and 30 and crossSpacing 4, the sum is 20 + 4 + 30 = 54.
			if (height > 0) {
				sum += (sum > 0 ? crossSpacing : 0);
				sum += height;
			}
		}
		// sum horizontal sizes
		int horizontalSum = 0;
		for (i = 0; i < columnWidth.length; i++) {
			if (columnWidth[i] == 0) {
				continue;
			}
			horizontalSum += (horizontalSum > 0 ? spacing : 0);
			horizontalSum += columnWidth[i];
		}
		this.measuredWidth = horizontalSum;
		this.measuredHeight = sum;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = children.size();
		int[] columnWidth = new int[this.columns];
		// Rounds up, so 5 children in 2 columns give 3 rows.
		int[] rowHeight = new int[(count + this.columns - 1) / this.columns];
		int[] rowTop = new int[count];
		int spacing = AppContext.toPixels(this.spacing);
		int crossSpacing = AppContext.toPixels(this.crossSpacing);
		// measure rows and columns, record the top of each child
		int i = 0, row = 0;
		for (int k = 0; i < count; k++) {
			for (int j = 0; j < this.columns && i < count; j++, i++) {
				Object child = children.get(i);
				if (isGone(child)) {
					continue;
				}
				columnWidth[j] = Math.max(columnWidth[j], measuredWidthOf(child));
				rowHeight[k] = Math.max(rowHeight[k], measuredHeightOf(child));
				rowTop[i] = top;
			}
			top += (rowHeight[k] > 0 ? rowHeight[k] + crossSpacing : 0);
		}
		// sum horizontal sizes
		int widthSum = 0, increaseCount = 0;
		for (i = 0; i < columns; i++) {
			widthSum += (i > 0 && columnWidth[i] > 0) ? spacing : 0;
			widthSum += columnWidth[i];
			if (this.patternAt(i) == 1) {
				increaseCount++;
			}
		}
		// The residue can be negative when the box is narrower than its content, and then the
		// stretched columns shrink.
		int residue = (right - left) - widthSum;
		int eachIncrease = (increaseCount == 0 ? 0 : (residue / increaseCount));
		int residualCount = (increaseCount == 0 ? 0 : (residue % increaseCount));
		// This is +1 or -1 and follows the sign of the remainder. With a residue of 10 over 3
		// stretched columns, each gets 3 and the first stretched column gets 1 more.
		int residualIncrease = (residualCount == 0 ? 0 : (residualCount / Math.abs(residualCount)));
		int childLeft, childWidth, remainder;
		// layout children
		for (i = 0, row = 0; i < count; row++) {
			childLeft = left;
			// The remainder is reset on every row, so stretched columns get the same widths in
			// every row.
			remainder = residualCount;
			for (int j = 0; j < this.columns && i < count; j++, i++) {
				Object child = children.get(i);
				if (isGone(child)) {
					continue;
				}
				childWidth = columnWidth[j];
				if (this.patternAt(j) == 1) {
					childWidth += eachIncrease;
					if (remainder != 0) {
						childWidth += residualIncrease;
						remainder -= residualIncrease;
					}
				}
				layoutChild(child, changed, childLeft, rowTop[i], childLeft + childWidth, rowTop[i] + rowHeight[row]);
				// Gone children skip this step, so the cells after them in that row shift left.
				childLeft += childWidth + spacing;
			}
		}
	}
}
