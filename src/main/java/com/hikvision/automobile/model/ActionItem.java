package com.hikvision.automobile.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 *
 */
public class ActionItem {
	public   Drawable mDrawable;
	public   CharSequence mTitle;




	/**
	 * Constructor
	 *
	 * @param title The action item title
	 * @param icon  The icon to display
	 */
	public ActionItem(Drawable icon,CharSequence title) {
		mDrawable = icon;
		mTitle = title;
	}


	/**
	 * Constructor
	 *
	 * @param context      Context
	 * @param titleId      Action item title resource id
	 * @param iconId       Action item icon resource id
	 */
	public ActionItem(Context context, int titleId, int iconId) {
		mTitle      = context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(iconId);
	}

	public ActionItem(Context context,CharSequence mtitle, int iconId) {
		mTitle      = mtitle;
		mDrawable = context.getResources().getDrawable(iconId);
	}

	/**
	 * Get action title
	 *
	 * @return action title
	 */
	public String getTitle() {
		return mTitle.toString();
	}


}
