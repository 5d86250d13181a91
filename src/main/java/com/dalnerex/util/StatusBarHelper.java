package com.dalnerex.util;

import android.app.Activity;
import android.view.View;

/**
 * Keeps an activity's content below the translucent status bar: the content gets a top padding
 * of the bar's height.
 */
public class StatusBarHelper {
	private final Activity activity;
	private int barHeight;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		barHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public void apply() {
		View content = activity.findViewById(android.R.id.content);
		content.setPadding(content.getPaddingLeft(), barHeight, content.getPaddingRight(), content.getPaddingBottom());
	}
}
