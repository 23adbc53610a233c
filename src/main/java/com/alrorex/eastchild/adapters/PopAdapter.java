/*
 * Lists filter choices for a pop-up, one text row per BaseBean with a mark view. A bean whose
 * selectFlag is true is drawn in COLOR_SELECTED with its mark visible; every other bean is drawn
 * in COLOR_NORMAL with the mark hidden. The adapter only reads the flags, so the caller sets them
 * and then calls notifyDataSetChanged.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrorex.eastchild.R;
import com.alrorex.eastchild.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城筛选弹出框的列表适配器，selectFlag为true的条目高亮并显示对勾
 *
 */
public class PopAdapter extends BaseAdapter {
	// 选中/未选中的文字颜色
	private static final int COLOR_SELECTED = 0xFFFF6600;
	/**
	 * Both colours carry a full alpha byte (0xFF), because setTextColor takes an ARGB value.
	 */
	private static final int COLOR_NORMAL = 0xFF333333;

	private List<BaseBean> popList = new ArrayList<BaseBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * The caller's list is kept by reference, so refilling it in place and calling
	 * notifyDataSetChanged shows the new rows. A null list gives zero rows.
	 */
	public PopAdapter(Context c, ArrayList<BaseBean> list) {
		super();
		mContext = c;
		popList = list;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return popList != null ? popList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return popList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		BaseBean bean = popList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.popup_list_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.tv);//名称
			holder.mark = convertView.findViewById(R.id.tag);//选中对勾
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (bean != null) {
			holder.text.setText(bean.Text);
			// 选中项变色并显示对勾
			if (bean.selectFlag) {
				// Both branches set the colour and the visibility. Rows are reused, so setting
				// only one state would carry the previous row's look into this one.
				holder.text.setTextColor(COLOR_SELECTED);
				holder.mark.setVisibility(View.VISIBLE);
			} else {
				holder.text.setTextColor(COLOR_NORMAL);
				// INVISIBLE, unlike GONE, keeps the mark's space, so a row has the same layout
				// whether or not it is selected.
				holder.mark.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		View mark;
	}

}
