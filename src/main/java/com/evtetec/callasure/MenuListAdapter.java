package com.evtetec.callasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The drawer's adapter: a row with the icon and the title of each MenuRowItem. The rows are read
 * on every bind, so notifyDataSetChanged shows a changed title.
 */
public class MenuListAdapter extends BaseAdapter {
	Context ctx;
	ArrayList<MenuRowItem> menuRowItems;

	public MenuListAdapter(Context context, ArrayList<MenuRowItem> menuRowItems) {
		this.ctx = context;
		this.menuRowItems = menuRowItems;
	}

	@Override
	public int getCount() {
		return menuRowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuRowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.menurowitem, parent, false);
		}
		MenuRowItem rowItem = menuRowItems.get(position);
		((ImageView) convertView.findViewById(R.id.menuRowIcon)).setImageResource(rowItem.getIcon());
		((TextView) convertView.findViewById(R.id.menuRowTitle)).setText(rowItem.getTitle());
		return convertView;
	}
}
