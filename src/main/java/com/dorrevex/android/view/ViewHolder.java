package com.dorrevex.android.view;

import android.view.View;

/**
 * Plain holder pairing a view with text and loosely typed attachments; only the view is set by
 * every constructor.
 */
public class ViewHolder {
	public View view;
	public String title;
	public String text;
	
	public Object data;
	public Object tag;
	public Object value;
	public Object extra;
	public Object payload;
	public View secondaryView;
	
	public ViewHolder(View view){
		this.view = view;
	}

	public ViewHolder(View view, String text){
		this.view = view;
		this.text = text;
	}
}
