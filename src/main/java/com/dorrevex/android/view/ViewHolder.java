package com.dorrevex.android.view;

import android.view.View;

/**
 * Plain holder pairing a page's view with its title and the loosely typed views its bar shows; only
 * the view is set by every constructor.
 */
public class ViewHolder {
	public View view;
	public String backTitle;
	public String title;
	
	public Object centerView;
	public Object backView;
	public Object toolView;
	public Object leftView;
	public Object rightView;
	public View secondaryView;
	
	public ViewHolder(View view){
		this.view = view;
	}

	public ViewHolder(View view, String title){
		this.view = view;
		this.title = title;
	}
}
