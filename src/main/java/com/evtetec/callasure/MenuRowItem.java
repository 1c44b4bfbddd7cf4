package com.evtetec.callasure;

/**
 * One row of the navigation drawer: a title and the resource id of its icon.
 */
public class MenuRowItem {
	private String title;
	private int icon;

	public MenuRowItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}
}
