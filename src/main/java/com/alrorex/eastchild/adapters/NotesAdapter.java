/*
 * Binds NotesBean messages to rows that show the title, publish time and content, with a type view
 * that stays hidden. Each getView call inflates a new center_message row and ignores convertView,
 * so each row keeps its own listener and state. When the content is longer than 48 characters, an
 * extend button switches the content between full multi-line text and a two-line view cut off with
 * an ellipsis.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrorex.eastchild.R;
import com.alrorex.eastchild.bean.NotesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息适配器
 *
 */
public class NotesAdapter extends BaseAdapter {
	private List<NotesBean> notesBeansList = new ArrayList<NotesBean>();// 申明清单对象
	private Context mContext;
	private LayoutInflater mInflater;

	public NotesAdapter(Context c, ArrayList<NotesBean> noteslist){
		super();
		mContext = c;
		notesBeansList = noteslist;
		mInflater = LayoutInflater.from(c);
	}
	@Override
	public int getCount() {
		return notesBeansList != null ? notesBeansList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notesBeansList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	private int lines;
	/**
	 * 显示消息标题、时间和内容，内容较长时可展开/收起
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotesBean nBean = notesBeansList.get(position);
		
		View view=LayoutInflater.from(mContext).inflate(R.layout.center_message, null);
		TextView title=(TextView) view.findViewById(R.id.message_name);
		TextView type=(TextView) view.findViewById(R.id.message_type);
		TextView time=(TextView) view.findViewById(R.id.message_time);
		final TextView content=(TextView) view.findViewById(R.id.message_content);
		final TextView extend=(TextView) view.findViewById(R.id.tv_extend);
		type.setVisibility(View.GONE);//预留类型

		if (nBean != null) {
			title.setText(nBean.Title);
			type.setText(nBean.Title);//预留类型
			time.setText(nBean.PublishTimeStr);

			content.setText(nBean.Content);
			// 48 counts characters, not lines: a 49-character message shows the button however
			// many lines it wraps to.
			final int len = nBean.Content.length();
			lines = content.getLineCount();
			if(len > 48){
				extend.setVisibility(View.VISIBLE);
			} else {
				extend.setVisibility(View.GONE);
			}
			extend.setOnClickListener(new View.OnClickListener() {
				// flag belongs to the listener made for this row, so each row toggles on its own.
				// The first click expands the content and the next click collapses it back to two
				// lines.
				boolean flag = true;//默认状态：ture=收起，false=展开
				@Override
				public void onClick(View v) {
					if (flag) {
						flag = false;
						content.setEllipsize(null);
						content.setSingleLine(false);
						extend.setText("收起");
					} else {
						flag = true;
						content.setEllipsize(TextUtils.TruncateAt.END);
						content.setLines(2);
						extend.setText("展开");
					}
				}
			});
		}

		return view;
	}
}
