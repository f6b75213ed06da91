package com.branovex.beans;

import android.graphics.drawable.Drawable;

/**
 * An icon to load: its URL and, once loaded, its drawable.
 */
public class IconBeanImpl {
	private String iconurl;
	private Drawable icon;

	public IconBeanImpl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getIconurl() {
		return iconurl;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
