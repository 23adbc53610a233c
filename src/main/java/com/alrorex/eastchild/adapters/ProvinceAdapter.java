/*
 * Binds a list of province name strings to list rows, each a provinces layout with one TextView.
 * Inflated rows are reused through a ViewHolder kept in the view tag.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrorex.eastchild.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份列表适配器
 *
 */
public class ProvinceAdapter extends BaseAdapter {

	private List<String> provList = new ArrayList<String>();
	private Context mContext;
	private LayoutInflater mInflater;
	public ProvinceAdapter(Context c, ArrayList<String> provincesList) {
		super();
		mContext = c;
		provList = provincesList;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return provList != null ? provList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return provList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id.
		return position;
	}

	/**
	 * 将省的集合绑定到listview
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;	
		String strvalue=provList.get(position);
		// Prints the list size to standard output each time a row is bound.
		System.out.println("省列表---" + provList.size());
		// Only a new row is inflated and has its TextView looked up; a recycled row returns its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.provinces, null);
			holder.name = (TextView) convertView.findViewById(R.id.provinces_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry leaves the TextView's current text unchanged.
		if(strvalue!=null){
			 holder.name.setText(provList.get(position));
		}

		return convertView;
	}

	
	/**
	 * Holds the name TextView, found once for each inflated row.
	 */
	static class ViewHolder {
		TextView name;
	}

}
