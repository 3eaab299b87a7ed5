/*
 * A Box that places up to five children in north, south, west, east and center regions, keeping
 * one reference per region. The add methods record the region and hand the view to Box, and remove
 * clears the matching reference. resetSize measures each region to get this box's size. onLayout
 * first places north and south across the full width, then west and east at the edges of the band
 * left between them, and then the center. spacing is the horizontal gap next to the center, and
 * crossSpacing is the vertical gap next to north and south. Both are converted with
 * AppContext.toPixels.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppContext;

public class BorderLayout extends Box {
	
	/**
	 * Each region holds one view. Adding to a region again overwrites its reference.
	 */
	protected Object centerView;
    protected Object eastView;
    protected Object northView;
    protected Object southView;
    protected Object westView;
    
    /**
     * When centerFill is true, the center is centered in the full width, with the wider side's
     * width reserved on both sides. The centered flags give a side view its measured height,
     * centered vertically, instead of the whole band.
     */
    public boolean centerFill;
    public boolean westCentered;
    public boolean eastCentered;

    public BorderLayout() {
        ;;
    }

    public BorderLayout(int spacing, int crossSpacing) {
        this.spacing = spacing;
        this.crossSpacing = crossSpacing;
    }
    
    public void setVerticalCentering(boolean centered) {
		westCentered = centered;
		eastCentered = centered;
	}
    
    /**
     * Goes through the overridden add so the center view gets FILL_PARAMS.
     */
    public void addCenter(Object view) {
        add(view);
    }

    /**
     * The side regions call super.add directly, so they do not get the FILL_PARAMS default.
     */
    public void addEast(Object view) {
        super.add(view);
        eastView = view;
    }

    public void addNorth(Object view) {
        super.add(view);
        northView = view;
    }

    public void addSouth(Object view) {
        super.add(view);
        southView = view;
    }

    public void addWest(Object view) {
        super.add(view);
        westView = view;
    }

    /**
     * Any plain add call, including addCenter, makes the view the center and replaces the previous
     * center reference.
     */
    @Override
    public void add(Object view) {
        setLayoutParamsIfAbsent(view, FILL_PARAMS);
        super.add(view);
        centerView = view;
    }

    @Override
    public void remove(Object view) {
        // Clears only the first region that matches, then lets Box detach the view.
        if (centerView == view) {
            centerView = null;
        } else if (eastView == view) {
            eastView = null;
        } else if (northView == view) {
            northView = null;
        } else if (southView == view) {
            southView = null;
        } else if (westView == view) {
            westView = null;
        }
        
        super.remove(view);
    }

    /**
     * Regions are placed in the order north, south, west, east, center. Each step narrows the band
     * of rows left for the next.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	
        int newLeft = left;
    	int newTop = top;
        int newRight = right;
        int newBottom = bottom;
        
        int _spacing = AppContext.toPixels(spacing);

        int _crossSpacing = AppContext.toPixels(crossSpacing);

        if (northView != null && isPresent(northView)) {
        	newBottom = newTop + measuredHeightOf(northView);
            layoutChild(northView, changed, newLeft, newTop, newRight, newBottom);

            // Moves the band below north plus the gap. For example, with top 0, north 30 and a gap
            // of 4 px, newTop becomes 34.
            newTop += newBottom - newTop + _crossSpacing;
            newBottom = bottom;
        }

        if (southView != null && isPresent(southView)) {
        	int southTop = newBottom - measuredHeightOf(southView);
            log("> > > left: ", left, ", top: ", southTop, ", right: ", right, ", bottom: ", newBottom);
            layoutChild(southView, changed, newLeft, southTop, newRight, newBottom);

            // The band now ends above south, less the gap.
            newBottom = southTop - _crossSpacing;
        }

        // w1 and w2 stay 0 for missing or absent sides, so the center then gets no spacing on that
        // side.
        int w1 = 0;

        if (westView != null && isPresent(westView)) {
            log("> > > west_top: ", newTop, ", west_bottom: ", newBottom);
        	
        	w1 = measuredWidthOf(westView);
        	
        	int westTop = newTop;
        	int westBottom = newBottom;
			
			if (westCentered) {
				int height = measuredHeightOf(westView);
				log("> > > west_height: ", height);
				// Centers the view in the band. With a band of 34 to 134 and a height of 40, the
				// view spans 64 to 104.
				westTop = newTop + (newBottom - newTop - height) / 2;
				westBottom = westTop + height;
				log("> > > west_top: ", westTop, ", west_bottom: ", westBottom);
			}

            layoutChild(westView, changed, left, westTop, left + w1, westBottom);
        }

        int w2;
        
        if (eastView != null && isPresent(eastView)) {
        	log("> > > east_top: ", newTop, ", east_bottom: ", newBottom);
        	
        	w2 = measuredWidthOf(eastView);
        	
        	int eastTop = newTop;
        	int eastBottom = newBottom;
			
			if (eastCentered) {
				int height = measuredHeightOf(eastView);
				log("> > > east_height: ", height);
				eastTop = newTop + (newBottom - newTop - height) / 2;
				eastBottom = eastTop + height;
				log("> > > east_top: ", eastTop, ", east_bottom: ", eastBottom);
			}

            // East is flush with the right edge at its measured width.
            layoutChild(eastView, changed, right - w2, eastTop, right, eastBottom);
        } else {
			w2 = 0;
		}

        if (centerView != null && isPresent(centerView)) {
        	
        	if (centerFill) {
				
        		log("left: ", left, ", right: ", right, ", top: ", newTop, ", bottom: ", newBottom);
 				
        		// The same margin is reserved on both sides so the center stays centered in the
        		// whole width. For example, with width 300, w1 40, w2 20 and spacing 10,
        		// side_extra is 50 and the maximum is 200. A 120-wide center then runs from
        		// left+90 to left+210.
        		int side_extra = Math.max(w1, w2);
    			if (side_extra > 0) {
    				side_extra += _spacing;
    			}
        		int width = right - left;
        		int height = newBottom - newTop;
        		int max_center_width = width - side_extra * 2;
        		log("width: ", width, ", height: ", height, ", max_center_width: ", max_center_width);

                int center_width = measuredWidthOf(centerView);
    			log("center_width: ", center_width);
    			// A center wider than the space left is clipped to that space.
    			if (center_width > max_center_width) {
    				center_width = max_center_width;
    			}
    			log("center_width: ", center_width);

    			int center_left = side_extra + left + (max_center_width - center_width) / 2;
    			int center_right = center_left + center_width;
    			
    			int center_height = measuredHeightOf(centerView);
                int center_top = newTop + (height - center_height) / 2;
                int center_bottom = center_top + center_height;
                
                log("center_left: ", center_left, ", center_top: ", center_top, ", center_height: ", center_height);

                layoutChild(centerView, changed, center_left, center_top, center_right, center_bottom);
        		
        	} else {
        		
        		// Without centerFill the center stretches between the sides. The gap is added only
        		// next to a side with non-zero width.
        		newLeft = w1 > 0 ? left + w1 + _spacing : left + w1;
                newRight = w2 > 0 ? right - w2 - _spacing : right - w2;
                
        		layoutChild(centerView, changed, newLeft, newTop, newRight, newBottom);
        	}
        }
    }

    @Override
    protected void resetSize(int widthSpec, int heightSpec) {
        int center_width = 0;
        int center_height = 0;
        int spec;
        
        // Each non-null region is measured with this box's own specs. The result is unpacked with
        // widthOf and heightOf.
        if (centerView != null) {
            spec = measureChild(centerView, widthSpec, heightSpec);
            center_width = widthOf(spec);
            center_height = heightOf(spec);
            log("center view size: ", center_width, " x ", center_height);
        }

        int east_width = 0;
        int east_height = 0;
        if (eastView != null) {
            spec = measureChild(eastView, widthSpec, heightSpec);
            east_width = widthOf(spec);
            east_height = heightOf(spec);
            log("  east view size: ", east_width, " x ", east_height);
        }

        int north_width = 0;
        int north_height = 0;
        if (northView != null) {
            spec = measureChild(northView, widthSpec, heightSpec);
            north_width = widthOf(spec);
            north_height = heightOf(spec);
            log(" north view size: ", north_width, " x ", north_height);
        }

        int south_width = 0;
        int south_height = 0;
        if (southView != null) {
            spec = measureChild(southView, widthSpec, heightSpec);
            south_width = widthOf(spec);
            south_height = heightOf(spec);
            log(" south view size: ", south_width, " x ", south_height);
        }

        int west_width = 0;
        int west_height = 0;
        if (westView != null) {
            spec = measureChild(westView, widthSpec, heightSpec);
            west_width = widthOf(spec);
            west_height = heightOf(spec);
            log("  west view size: ", west_width, " x ", west_height);
        }
        
        // The middle row is as tall as the tallest of west, center and east.
        int middle_height = Math.max(center_height, Math.max(west_height, east_height));
        
        int w = 0;
        int h = north_height + middle_height + south_height;

        if (crossSpacing != 0) {
            // 在横向布局时也使用上下spacing，决定spacing都不显示，还是都显示。
        	int _crossSpacing = AppContext.toPixels(crossSpacing);
        	
            // For example, with north 20, south 20 and a 4 px gap, h is 44 when the middle is
            // empty, and 98 when the middle is 50.
            if (middle_height > 0) {
                if (northView != null) {
                    h += _crossSpacing;
                }

                if (southView != null) {
                    h += _crossSpacing;
                }
            } else {
                // 即使中间没内容，也要留出横向的spacing。
                if (northView != null && southView != null) {
                    h += _crossSpacing;
                }
            }
        }
        
    	int _spacing = AppContext.toPixels(spacing);

    	// Matches the centerFill layout. A center of 120 with west 40, east 20 and spacing 10
    	// gives 120 + 80 + 20 = 220.
    	if (centerView != null && centerFill) {
    		int side_extra = Math.max(west_width, east_width);
    		w = center_width + side_extra * 2;
    		if (side_extra > 0) {
    			w += _spacing * 2;
    		}
    	} else {
        	// Side widths and the center add up, with one gap for each present side next to a
        	// non-empty center. For example, west 40, center 100, east 20 and spacing 10 give 180.
        	if (westView != null) {
        		w += west_width;
        	}
        	if (eastView != null) {
        		w += east_width;
        	}
        	
        	if (center_width > 0) {
        		if (westView != null) {
            		w += _spacing;
            	}
            	if (eastView != null) {
            		w += _spacing;
            	}
        	} else if (westView != null && eastView != null) {
                w += _spacing;
            }
        	
    		w += center_width;
    	}
    	// The box is never narrower than its north or south view.
    	w = Math.max(w, Math.max(north_width, south_width));

        measuredWidth = w;
        measuredHeight = h;
    }
}
