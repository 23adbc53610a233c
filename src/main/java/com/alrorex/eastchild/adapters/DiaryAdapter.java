/*
 * Binds TaskBean entries to rows of a task list. Each row shows three star images set from the
 * bean's Star count, a sequence number or a placeholder background depending on whether the task
 * has details, and one inflated text line per TaskDetailBean, coloured by that detail's Status.
 * Beans flagged isFake render as an empty row with no number, no details and all stars set to
 * star_nomal. Rows reuse a ViewHolder kept in the view tag, and addAllItem appends more tasks to
 * the list the caller passed in.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrorex.eastchild.R;
import com.alrorex.eastchild.bean.TaskBean;
import com.alrorex.eastchild.bean.TaskDetailBean;

import java.util.ArrayList;
import java.util.List;

public class DiaryAdapter extends BaseAdapter {

	/**
	 * Refers to the constructor's list directly; getCount reports zero when it is null.
	 */
	private List<TaskBean> tasksBeanList;
	private Context mContext;
	private LayoutInflater mInflater;

	public DiaryAdapter(Context c, ArrayList<TaskBean> taskslist) {
		super();
		mContext = c;
		tasksBeanList = taskslist;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return tasksBeanList != null ? tasksBeanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tasksBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TaskBean bean = tasksBeanList.get(position);
		
		// Only a new row is inflated and has its child views looked up; a recycled row gets its
		// holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.diary_tree_view, null);

			holder.number01=(TextView)convertView.findViewById(R.id.number01);//第一层的序列号
			holder.numberbg=(ImageView) convertView.findViewById(R.id.numberbg);
		
			holder.star1=(ImageView)convertView.findViewById(R.id.star1);
			holder.star2=(ImageView)convertView.findViewById(R.id.star2);
			holder.star3=(ImageView)convertView.findViewById(R.id.star3);
			
			holder.rl_floor01=(RelativeLayout)convertView.findViewById(R.id.rl_floor01);
			holder.ll_typeinfo=(LinearLayout) convertView.findViewById(R.id.ll_typeinfo);//内容列表控件
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		 
		if(bean != null){
			boolean isfake = bean.isFake;
			if(!isfake){////判断是否是假数据，如果是假数据，则将其内容条去除				
				ArrayList<TaskDetailBean> mTaskDetails =  bean.TaskDetails;//条目任务明细集合		
				
				// All three stars are first reset to star_focuse so a recycled row does not keep
				// another task's stars. Star then sets how many leading stars get star_nomal: with
				// Star 2, star1 and star2 get star_nomal and star3 stays star_focuse. A value of
				// 0, or any value outside 1 to 3, leaves all three as star_focuse.
				int starTotal=bean.Star;//星级
				holder.star1.setBackgroundResource(R.drawable.star_focuse);
				holder.star2.setBackgroundResource(R.drawable.star_focuse);
				holder.star3.setBackgroundResource(R.drawable.star_focuse);
				if(starTotal!=0){
					if(starTotal==1){
						holder.star1.setBackgroundResource(R.drawable.star_nomal);
						holder.star2.setBackgroundResource(R.drawable.star_focuse);
						holder.star3.setBackgroundResource(R.drawable.star_focuse);
					}else if(starTotal==2){
						holder.star1.setBackgroundResource(R.drawable.star_nomal);
						holder.star2.setBackgroundResource(R.drawable.star_nomal);
						holder.star3.setBackgroundResource(R.drawable.star_focuse);
					}else if(starTotal==3){
						holder.star1.setBackgroundResource(R.drawable.star_nomal);
						holder.star2.setBackgroundResource(R.drawable.star_nomal);
						holder.star3.setBackgroundResource(R.drawable.star_nomal);
					}
				
				}
				
				int status = bean.Status; 
				// A recycled row still holds the detail lines added for its previous task, so
				// without this clearing the lines would pile up.
				holder.ll_typeinfo.removeAllViews();//移除内容列表控件的所有子控件
				// An empty detail list gives the plain round_rectangle background, hides the
				// number and shows the numberbg placeholder. One or more details switch to
				// round_rectangle_focuse and show TaskId instead.
				if(mTaskDetails.size() == 0){
					holder.rl_floor01.setBackgroundResource(R.drawable.round_rectangle);
				}
				else{
					holder.rl_floor01.setBackgroundResource(R.drawable.round_rectangle_focuse);
		        }			
				//序列号文本及背景处理
				//第一层的序列号
				if(mTaskDetails.size()==0){
					holder.number01.setVisibility(View.INVISIBLE);
					holder.number01.setText("");
					holder.numberbg.setVisibility(View.VISIBLE);
				}else{
					holder.number01.setVisibility(View.VISIBLE);
					holder.number01.setText(bean.TaskId+"");
					holder.numberbg.setVisibility(View.INVISIBLE);
				}
				/**
				 * 循环加载内容明细
				 */
				for(int i = 0;i<mTaskDetails.size();i++){
						TaskDetailBean tDetailBean = mTaskDetails.get(i);//得到第i个
						
						//将内容加载到内容条目上				
						int mdStatus=tDetailBean.Status;//任务明细状态
						LinearLayout typeView;
						// A fresh diary_content_type layout is inflated for each detail on every
						// getView call, so these detail views are never reused between rows.
						LayoutInflater typeInflater = LayoutInflater.from(mContext);
						typeView = (LinearLayout) typeInflater.inflate(R.layout.diary_content_type, null);//该linearlayout中封装了一个textview
						holder.ll_typeinfo.addView(typeView);
						TextView tvV=(TextView)typeView.findViewById(R.id.floortv);
						// Status 0 gives white text and 1 gives light grey; any other value keeps
						// the colour the newly inflated TextView starts with.
						if(mdStatus==0){//完成状态(0：未完成，1：完成)									
							tvV.setTextColor(Color.WHITE);							
						}else if(mdStatus==1){									
							tvV.setTextColor(Color.LTGRAY);							
						}
						// Joins the content type label and the title with a dash, e.g. type
						// "Reading" and title "Book A" give "Reading—Book A".
						tvV.setText(tDetailBean.ContentTypeStr + "—" +tDetailBean.ContentTitle);	
				}
			}
			else{
				//着色背景
				holder.rl_floor01.setBackgroundResource(R.drawable.round_rectangle);
				//序列号文本及背景处理
				holder.number01.setVisibility(View.INVISIBLE);
				holder.number01.setText("");
				holder.numberbg.setVisibility(View.VISIBLE);
				//移除任务明细控件
				holder.ll_typeinfo.removeAllViews();
				//设置星星为默认无星
				holder.star1.setBackgroundResource(R.drawable.star_nomal);
				holder.star2.setBackgroundResource(R.drawable.star_nomal);
				holder.star3.setBackgroundResource(R.drawable.star_nomal);
			}
		}
		return convertView;
	}
	
	/**
	 * Appends to the same list the adapter reads from. The list view only shows the new rows after
	 * notifyDataSetChanged is called.
	 */
	public void addAllItem(List<TaskBean> bean){//将传过来的数据加到总体数据的后面
		this.tasksBeanList.addAll(bean);
	}
	
	/**
	 * Caches one row's number, placeholder, star, detail container and row background views.
	 */
	static class ViewHolder{
		TextView number01;
		ImageView numberbg;

		ImageView star1;
		ImageView star2;
		ImageView star3;
		//内容列表控件
		LinearLayout ll_typeinfo;//内容列表控件
		//每行
		RelativeLayout rl_floor01;	
	}
	

}
