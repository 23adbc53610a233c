/*
 * Binds a list of ContentsBean items to list rows. Each row shows the item's id and title, an
 * image loaded from its URL through FinalBitmap, and labelled text for author, press, number,
 * price, type, area and age. Rows are reused through a ViewHolder stored as the view tag. The
 * adapter keeps a reference to the list passed to its constructor, not a copy.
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
import com.alrorex.eastchild.bean.ContentsBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动详细内容清单适配器
 *
 */
public class ActivityContentsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;

	/**
	 * The initial empty list is replaced by whatever the constructor receives, which may be null;
	 * getCount then reports zero rows.
	 */
	private List<ContentsBean> contentsBeanList = new ArrayList<ContentsBean>();// 申明清单对象

	public ActivityContentsAdapter(Context c, ArrayList<ContentsBean> contentslist) {
		super();
		mContext = c;
		contentsBeanList = contentslist;
		mInflater = LayoutInflater.from(c);
		// One FinalBitmap instance per adapter loads and displays every row image from its URL.
		finalBitmap = FinalBitmap.create(c);
	}

	@Override
	public int getCount() {
		return contentsBeanList != null ? contentsBeanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contentsBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id only matches an item while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ContentsBean cBean = contentsBeanList.get(position);
		// Only a new row is inflated and has its child views looked up; a recycled convertView
		// brings its holder back through getTag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_contentslist_item, null);
			holder.contentId = (TextView) convertView.findViewById(R.id.tvc_id);//内容ID
			holder.title = (TextView) convertView.findViewById(R.id.tvc_title);//标题文本
			holder.imageUrl = (ImageView) convertView.findViewById(R.id.ivc_imageurl);//图像
			holder.author = (TextView) convertView.findViewById(R.id.tvc_author);//作者
			holder.press = (TextView) convertView.findViewById(R.id.tvc_press);//出版社
			holder.number = (TextView) convertView.findViewById(R.id.tvc_number);//书号
			holder.totalPrice = (TextView) convertView.findViewById(R.id.tvc_totalprice);//实际价格
			holder.contentType = (TextView) convertView.findViewById(R.id.tvc_contenttype);//类别ID
			holder.contentTypeStr = (TextView) convertView.findViewById(R.id.tvc_content_typestr);//类别文本
			holder.area = (TextView) convertView.findViewById(R.id.tvc_area);//区域ID
			holder.areaStr = (TextView) convertView.findViewById(R.id.tvc_areastr);//区域文本
			holder.age = (TextView) convertView.findViewById(R.id.tvc_age);// 适合年龄阶段
			holder.ageStr = (TextView) convertView.findViewById(R.id.tvc_agestr);// 适合年龄阶段文本						
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(cBean != null){
			holder.contentId.setText(cBean.ContentId+"");
			holder.title.setText(cBean.Title);
			
			String imgurl = cBean.ImageUrl;
			// A null or empty URL leaves the ImageView as it is.
			if(imgurl != null && !"".equals(imgurl)){
				finalBitmap.display(holder.imageUrl,imgurl);
			}
			
			holder.author.setText("作者    :"+cBean.Author);
			holder.press.setText("出版社  :"+cBean.Press);
			holder.number.setText("书号    :"+cBean.Number);
			// TotalPrice is an object, not a primitive, and is turned into text with toString, so
			// each bean needs a non-null price.
			holder.totalPrice.setText("实际价格  :"+cBean.TotalPrice.toString());
			holder.contentType.setText("品类id  :"+cBean.ContentType);	
			holder.contentTypeStr.setText("品类文本:"+cBean.ContentTypeStr);	
			holder.area.setText("区域id  :"+cBean.Area);		
			holder.areaStr.setText("区域文本:"+cBean.AreaStr);	
			holder.age.setText("适合年龄id:"+cBean.Age);	
			holder.ageStr.setText("适合文本: "+cBean.AgeStr);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views, looked up once at inflation, with one field per view in the
	 * row layout.
	 */
	static class ViewHolder{
		TextView contentId;
		TextView title;
		ImageView imageUrl;
		TextView author;
		TextView press;
		TextView number;
		TextView totalPrice;
		TextView contentType;
		TextView contentTypeStr;
		TextView area;
		TextView areaStr;
		TextView age;
		TextView ageStr;
	}

}
