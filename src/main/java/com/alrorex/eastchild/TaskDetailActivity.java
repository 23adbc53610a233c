/*
 * Shows one day's task as three tabs (drawing, science and handwork), each a fragment placed in
 * tab_content. onCreate reads the TaskBean extra "bean"; initFragment builds the three fragments
 * and takes the detail id for each content type; showFirstFragment then adds the drawing tab. Tab
 * taps go through channgeSelectTab, which refuses a tab that has no detail id and otherwise hides
 * the current fragment and shows or adds the chosen one. The three ids are exposed through public
 * getters and setters.
 */
package com.alrorex.eastchild;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.eastchild.bean.TaskBean;
import com.alrorex.eastchild.bean.TaskDetailBean;
import com.alrorex.eastchild.fragments.BaseFragment;
import com.alrorex.eastchild.fragments.DrawFragment;
import com.alrorex.eastchild.fragments.HandFragment;
import com.alrorex.eastchild.fragments.ScienceFragment;
import com.alrorex.eastchild.utils.Util;

import java.util.ArrayList;

/**
 * 单日任务详情页面
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView head_title;
	private ImageView bar_icon;
	private LinearLayout btn_return;
	
	private BaseFragment mTab1Fragment,mTab2Fragment,mTab3Fragment;
	private Fragment mContent;
	/**
	 * Index into fragmentsList: 0 is drawing, 1 is science and 2 is handwork.
	 */
	private int tabPosition = 0;
	
	private TextView hui_text,ke_text,hand_text;
	/**
	 * Each is true when the task has no detail id of that type; channgeSelectTab checks it before
	 * switching.
	 */
	private boolean huiNotEnable,keNotEnable,handNotEnable;
	private TaskBean tb;
	private ArrayList<BaseFragment> fragmentsList;
	private String drawId,scienceId,handId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew below, so none is restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_task_detail);
		head_title = (TextView) this.findViewById(R.id.head_title);
		bar_icon = (ImageView) this.findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) this.findViewById(R.id.btn_return);
		
		head_title.setText("单日任务");
		
		hui_text = (TextView) findViewById(R.id.hui_text);
		ke_text = (TextView) findViewById(R.id.ke_text);
		hand_text = (TextView) findViewById(R.id.hand_text);
		
		findViewById(R.id.hui_lay).setOnClickListener(this);
		findViewById(R.id.ke_lay).setOnClickListener(this);
		findViewById(R.id.hand_lay).setOnClickListener(this);
		findViewById(R.id.bar_icon).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		
		// tb is null when the extra is missing; initFragment then leaves every id null, which
		// disables all three tabs.
		tb=(TaskBean) getIntent().getSerializableExtra("bean");
		initFragment();
		// Must follow initFragment, because it reads fragmentsList.
		showFirstFragment();
	}
	
	public void showFirstFragment() {
		// This only adds a fragment; later tab changes go through switchContent, which hides the
		// current fragment.
		mContent = fragmentsList.get(tabPosition);
		FragmentTransaction tx = getSupportFragmentManager()
				.beginTransaction();
		tx.add(R.id.tab_content,mContent);
		tx.commit();
	}

	public void switchContent(Fragment from, Fragment to) {
		// Tapping the current tab does nothing. Fragments are hidden rather than replaced, so each
		// one keeps its state after it is first added.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from)
						.add(R.id.tab_content,to)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	
	private void initFragment() {
		if(fragmentsList==null){
			fragmentsList=new ArrayList<BaseFragment>();
		}
		// Cleared so the list holds exactly the three new fragments, in tab order.
		fragmentsList.clear();
		mTab1Fragment=new DrawFragment();
		mTab2Fragment=new ScienceFragment();
		mTab3Fragment=new HandFragment();
		if(tb!=null){
			if(tb.TaskDetails!=null){
				// If several details share a content type, the id of the last one wins.
				for (int i = 0; i < tb.TaskDetails.size(); i++) {
					TaskDetailBean td=tb.TaskDetails.get(i);
					// 内容类型：1 绘画，2 科学，3 手工
					if(1==td.ContentType){
						drawId=td.DetailsId+"";
						System.out.println("drawId="+drawId);
					}
					if(2==td.ContentType){
						scienceId=td.DetailsId+"";
						System.out.println("scienceId="+scienceId);
					}
					if(3==td.ContentType){
						handId=td.DetailsId+"";
						System.out.println("handId="+handId);
					}
				}
			}
		}

		fragmentsList.add(mTab1Fragment);
		fragmentsList.add(mTab2Fragment);
		fragmentsList.add(mTab3Fragment);
		// A type missing from TaskDetails leaves its id null, which disables that tab.
		if(Util.isEmpty(drawId))
			huiNotEnable=true;
		else
			huiNotEnable=false;

		if(Util.isEmpty(scienceId))
			keNotEnable=true;
		else
			keNotEnable=false;

		if(Util.isEmpty(handId))
			handNotEnable=true;
		else
			handNotEnable=false;

	}

	public void channgeSelectTab(int id){
		// An enabled tab shows its own _sel marker, hides the other two markers and switches to
		// its fragment; a disabled tab only shows a toast.
		switch (id) {
		case R.id.hui_lay:
			if(!huiNotEnable){
				findViewById(R.id.hui_sel).setVisibility(View.VISIBLE);
				findViewById(R.id.ke_sel).setVisibility(View.INVISIBLE);
				findViewById(R.id.hand_sel).setVisibility(View.INVISIBLE);
				tabPosition = 0;
				switchContent(mContent, fragmentsList.get(tabPosition));
			}else{
				showShortToast("暂无该分类");
			}
			break;
		case R.id.ke_lay:
			if(!keNotEnable){
			findViewById(R.id.hui_sel).setVisibility(View.INVISIBLE);
			findViewById(R.id.ke_sel).setVisibility(View.VISIBLE);
			findViewById(R.id.hand_sel).setVisibility(View.INVISIBLE);
			tabPosition = 1;
			switchContent(mContent, fragmentsList.get(tabPosition));
			}else{
				showShortToast("暂无该分类");
			}
			break;
		case R.id.hand_lay:
			if(!handNotEnable){
			findViewById(R.id.hui_sel).setVisibility(View.INVISIBLE);
			findViewById(R.id.ke_sel).setVisibility(View.INVISIBLE);
			findViewById(R.id.hand_sel).setVisibility(View.VISIBLE);
			tabPosition = 2;
			switchContent(mContent, fragmentsList.get(tabPosition));
			}else{
				showShortToast("暂无该分类");
			}
			break;
		default:
			break;
		}
	}

	public String getDrawId() {
		return drawId;
	}

	public void setDrawId(String drawId) {
		this.drawId = drawId;
	}

	public String getScienceId() {
		return scienceId;
	}

	public void setScienceId(String scienceId) {
		this.scienceId = scienceId;
	}

	public String getHandId() {
		return handId;
	}

	public void setHandId(String handId) {
		this.handId = handId;
	}

	@Override
	public void onClick(View v) {
		// Back buttons leave the screen; the three tab rows all go through channgeSelectTab.
		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.hui_lay:
		case R.id.ke_lay:
		case R.id.hand_lay:
			channgeSelectTab(v.getId());
			break;
		default:
			break;
		}
	}
}
