/*
 * Binds a list of BookBean items to grid cells, each showing an image loaded by FinalBitmap from
 * the bean's ImageUrl, the title, and the price after a ￥ sign. Cells are reused through a
 * ViewHolder kept in the view's tag, so each cell's child views are looked up only once, when it
 * is inflated. UserCenterGridAdapter reuses this class unchanged.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorex.eastchild.R;
import com.alrorex.eastchild.bean.BookBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 图书网格适配器（书城、个人中心）：每格显示图片、标题和价格
 *
 */
public class BookGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;

	private List<BookBean> bookList = new ArrayList<BookBean>();

	/**
	 * The caller's list is kept by reference; the caller refills it and calls
	 * notifyDataSetChanged. A null list gives zero cells.
	 */
	public BookGridViewAdapter(Context c, ArrayList<BookBean> list) {
		super();
		mContext = c;
		bookList = list;
		mInflater = LayoutInflater.from(c);
		// A single FinalBitmap per adapter, created from the same context, loads and displays the
		// image of every cell.
		finalBitmap = FinalBitmap.create(c);
	}

	@Override
	public int getCount() {
		return bookList != null ? bookList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null entry skips the binding below, so a reused cell then keeps whatever its views
		// already hold.
		BookBean bean = bookList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the item's root element in the
			// XML are not applied against the grid.
			convertView = mInflater.inflate(R.layout.book_grideitem, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);//图片
			holder.name = (TextView) convertView.findViewById(R.id.name);//标题
			holder.price = (TextView) convertView.findViewById(R.id.price);//价格
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (bean != null) {
			String imgurl = bean.ImageUrl;
			// 复用的格子先清掉旧图，没有图片地址时就留空
			holder.image.setImageBitmap(null);
			if (imgurl != null && !"".equals(imgurl)) {
				finalBitmap.display(holder.image, imgurl);
			}
			holder.name.setText(bean.Title);
			// TotalPrice is appended in its plain string form, with no number formatting.
			holder.price.setText("￥" + bean.TotalPrice);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
	}

}
