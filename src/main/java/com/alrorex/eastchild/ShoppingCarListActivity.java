/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh paged list and drives its footer:
 * a select-all box, a running total and one button that either checks out or deletes. onCreate
 * wires the views and loads page 1. Each successful load appends to shoppingcarsList, which the
 * adapter also reads, and advances pageIndex; loading page 1 clears the list first. The header
 * edit toggle sets ShowFlag and ShowNumber on every row and relabels the footer button 删除, so
 * clickListener chooses checkout or delete by reading that button's text. Whenever row flags
 * change, dataChanged redraws the list and asks the adapter to recompute the total.
 */
package com.alrorex.eastchild;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.eastchild.adapters.ShappingCarAdapter;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.PostageEntity;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.alrorex.eastchild.bean.ShopCarEntity;
import com.alrorex.eastchild.utils.AdvLog;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("CutPasteId")
public class ShoppingCarListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private String TAG = getClass().getSimpleName();
	private LinearLayout btn_return;
	private ImageView bar_icon;
	private Context context = null;
	private TextView activeinfo;
	private PullToRefreshListView mListView;
	private ShappingCarAdapter mAdapter = null;
	private TextView head_title;
	private TextView postage;
	private View loadmoreView;
	private LinearLayout teambuy_share;
	private TextView head_edit;
	/**
	 * False in checkout mode and true in delete mode; only a click on head_edit or teambuy_share
	 * flips it.
	 */
	private boolean isEdit = false;
	public ImageView iv_delet;
	private CheckBox cbSelectAll;
	
	/**
	 * The same list object is handed to ShappingCarAdapter, and rows are changed in place
	 * (CheckFlag, ShowFlag, ShowNumber), so each change needs notifyDataSetChanged before it
	 * shows.
	 */
	private ArrayList<ShopCarBean> shoppingcarsList = new ArrayList<ShopCarBean>();
	/**
	 * Rebuilt on each checkout tap from the checked rows and passed whole to MakeOrderActivity
	 * under the key "list".
	 */
	private ArrayList<ShopCarBean> selectItemList = new ArrayList<ShopCarBean>();
	/**
	 * Reset to 1 on pull-down and advanced only after a successful load, so it always names the
	 * next page to request.
	 */
	private int pageIndex = 1;// 分页索引
	private int pageSize = 10;// 每页条数
	private int mTotalSize = 0; // 总数据数
	
	private int checkNum=0; // 记录选中的商品数量

	/* 总价格 */
	private TextView tvTotalPrice;

	private LinearLayout ll_postage, ll_total, ll_choose_all;

	private TextView mBuy;

	/**
	 * Read from the launching Intent's "Province" extra and stays null if the extra is absent.
	 */
	private String reProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_carlist);
		
		Intent intent=getIntent();
		if(intent!=null){
			reProvince=intent.getStringExtra("Province");
			AdvLog.d(TAG, "ShoppingCarListActivity--->reProvince:"+reProvince);
		}

		head_title = (TextView) this.findViewById(R.id.head_title);
		bar_icon = (ImageView) this.findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) this.findViewById(R.id.btn_return);

		/* 初始化列表 */
		mListView = (PullToRefreshListView) this.findViewById(R.id.lvshoppingcar);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter gets this activity and the shared list, so rows added by later loads appear
		// after notifyDataSetChanged.
		mAdapter = new ShappingCarAdapter(this, shoppingcarsList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				/* 下拉刷新 */
				pageIndex = 1;
				GetShoppingCarList(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				/* 上拉加载更多 */
				GetShoppingCarList(pageIndex);
			}
		});

		head_title.setText("购物车");

		iv_delet = (ImageView) findViewById(R.id.iv_delet);
		cbSelectAll = (CheckBox) findViewById(R.id.sc_cball);
		ll_choose_all = (LinearLayout) findViewById(R.id.ll_choose_all);
		cbSelectAll.setChecked(false);
		tvTotalPrice = (TextView) findViewById(R.id.totalprice);
		mBuy = (TextView) findViewById(R.id.buy_btn);
		ll_postage = (LinearLayout) findViewById(R.id.ll_postage);
		ll_total = (LinearLayout) findViewById(R.id.ll_total);

		// 运费模板
		postage = (TextView) findViewById(R.id.tvshopcar_postage);
		activeinfo = (TextView) findViewById(R.id.tvshopcar_activeinfo);

		// The footer starts as 结算(0) with a total of 0.00 until rows are checked.
		checkNum=0;
		mBuy.setText("结算(" +checkNum + ")");
		tvTotalPrice.setText("0.00");

		mBuy.setOnClickListener(clickListener);
		cbSelectAll.setOnClickListener(clickListener);
		ll_choose_all.setOnClickListener(clickListener);
		btn_return.setOnClickListener(clickListener);
		bar_icon.setOnClickListener(clickListener);
		// setRightEditText is where head_edit and teambuy_share are looked up and given
		// clickListener, so head_edit stays null until this call runs.
		setRightEditText(View.VISIBLE);

		/* 获取购物车列表信息 */
		GetShoppingCarList(pageIndex);
		
	}
	
	/**
	 * 根据宝宝所在地区返回邮费
	 * @param areaStr
	 */
	private void GetPostageByArea(String areaStr)
	{
		// onStart shows a progress dialog. On failure the dialog closes, a toast appears and any
		// pull spinner stops; on result 1 with a postage object, the postage price and
		// free-shipping threshold labels are filled; any other result shows the server's msg.
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
				mListView.onRefreshComplete();
			}

			@Override
			public void onStart() {
				showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("根据宝宝所在地区返回邮费GetPostageByArea--->" + t);
				closeProgressDialog();

				// A parse error is swallowed, leaving the postage labels as they were.
				try {
					Gson gson = new Gson();
					PostageEntity pEntity = gson.fromJson(t,
							PostageEntity.class);
					if (pEntity != null) {
						if (pEntity.result == 1) {
							if (pEntity.postage!=null) {
								postage.setText("￥" + pEntity.postage.Price);
								activeinfo.setText("全场满￥"
										+ pEntity.postage.FreePrice + "包邮");
							}
						} else {
							showShortToast(pEntity.msg);
						}
					}

				} catch (Exception e) {
				}

			}

		});
		api.GetPostageByArea(areaStr);
	}
	
	
	
	public TextView getTvTotalPrice() {
		return tvTotalPrice;
	}

	public void setTvTotalPrice(String price) {
		this.tvTotalPrice.setText(price);
	}

	public TextView getmBuy() {
		return mBuy;
	}

	/**
	 * Any text other than exactly 删除 is treated as a count, so "3" gives 结算(3); clickListener
	 * later reads this label to choose delete or checkout.
	 */
	public void setmBuy(String number) {
		if (number.equals("删除")) {
			mBuy.setText("删除");
		} else {
			mBuy.setText("结算(" + number+")");
		}
	}

	public ImageView getIv_delet() {
		return iv_delet;
	}

	public void setIv_delet(int visibility) {
		System.out.println("删除图标是否可见-----》"+visibility);
		iv_delet.setVisibility(visibility);
	}

	public CheckBox getCbSelectAll() {
		return cbSelectAll;
	}

	public void setCbSelectAll(boolean isCheckedAll) {
		this.cbSelectAll.setChecked(isCheckedAll);
	}

	public TextView getHead_edit() {
		return head_edit;
	}

	public void setHead_edit(String str) {
		this.head_edit.setText(str);
	}

	public LinearLayout getLl_total() {
		return ll_total;
	}

	public void setLl_total(int visibility) {
		this.ll_total.setVisibility(visibility);
	}

	@Override
	public void setRightEditText(int visable) {
		super.setRightEditText(visable);
		// These are the only assignments of head_edit and teambuy_share; getHead_edit and
		// setHead_edit depend on this having run.
		teambuy_share = (LinearLayout) this.findViewById(R.id.teambuy_share);
		head_edit = (TextView) findViewById(R.id.head_edit);
		head_edit.setOnClickListener(clickListener);
		teambuy_share.setOnClickListener(clickListener);

	}

	/* 获取购物车列表信息 */
	private void GetShoppingCarList(final int pageNum)
	{
		// Signed out there is no cart to load; the buttons below open the login screen.
		if (Util.isEmpty(mainApp.getUserIdStr())) {
			mListView.onRefreshComplete();
			return;
		}

		// On result 1 the callback stores recordCount, clears the list if pageNum is 1, appends
		// the page, advances pageIndex and redraws the list.
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
				mListView.onRefreshComplete();
			}

			@Override
			public void onStart() {
				showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("购物车列表GetShoppingCarList--->" + t);
				closeProgressDialog();

				try {
					Gson gson = new Gson();
					ShopCarEntity shopCarEntity = gson.fromJson(t,
							ShopCarEntity.class);
					if (shopCarEntity != null) {
						if (shopCarEntity.result == 1) {

							mTotalSize = shopCarEntity.recordCount;

							// Example: pull-down sets pageIndex to 1, so the list is replaced; a
							// pull-up after two loaded pages requests page 3 and appends to the
							// list.
							if (pageNum == 1) {
								shoppingcarsList.clear();
							}
							shoppingcarsList.addAll(shopCarEntity.shoppingcars);
							pageIndex++;
							mAdapter.notifyDataSetChanged();

						} else if (pageNum == 1) {
							showShortToast("暂无数据");
						} else {
							showShortToast(shopCarEntity.msg);
						}

					}

				} catch (Exception e) {
				}
				// This runs after the try even if parsing threw, so the pull spinner stops on
				// every success callback.
				mListView.onRefreshComplete();

			}

		});
		// The user id string is parsed to an int, and the request uses the pageIndex field with
		// pageSize 10.
		api.GetShoppingCarList(Integer.valueOf(mainApp.getUserIdStr()),
				pageIndex, pageSize, 0);

	}

	/* 删除购物车商品数据 */
	protected void DeleteShoppingCarByIds(String ids)
	{
		// On failure there is only a toast, and the list keeps its rows.
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("批量删除--->" + t);
				closeProgressDialog();

				try {
					Gson gson = new Gson();
					BaseBean baseBean = gson.fromJson(t, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.result == 1) {

							// Delete mode sends the checked CarIds, so success drops those rows.
							for (int i = shoppingcarsList.size() - 1; i >= 0; i--) {
								// Walking from the last index means remove(i) shifts only the rows
								// that were already visited.
								if (shoppingcarsList.get(i).CheckFlag) {
									shoppingcarsList.remove(i);
								}
							}
							// dataChanged also recomputes the total, since the removed rows were
							// checked ones.
							dataChanged();

						} else {
							showShortToast(baseBean.msg);
						}
					}

				} catch (Exception e) {
				}

			}

		});
		api.DeleteShoppingCarByIds(ids);

	}

	/* 删除购物车商品按钮和结算按钮事件 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// One listener serves the back buttons, the footer button, the edit toggle, and the
			// select-all row and box.
			switch (v.getId()) {
			case R.id.btn_return:
			case R.id.bar_icon:
				onBackPressed();
				break;
			case R.id.buy_btn:
				// When signed out, the footer button opens LoginActivity instead of checking out
				// or deleting.
				if(Util.isEmpty(mainApp.getUserIdStr())){
					Intent intent=new Intent(ShoppingCarListActivity.this,LoginActivity.class);
					startActivity(intent);
					break;
				}
				StringBuilder ids = new StringBuilder();
				// The mode comes from the label: 删除 after the edit toggle, 结算(n) otherwise.
				if (mBuy.getText().toString().contains("删除")) {// 删除
					for (int i = 0; i < shoppingcarsList.size(); i++) {
						ShopCarBean shopCarBean = shoppingcarsList.get(i);
						if (shopCarBean.CheckFlag) {
							String id = String.valueOf(shopCarBean.CarId);
							ids.append(id).append(",");
						}
					}
					
					// 购物车为空时没有可删除的商品
					if (ids.length() > 0) {
						// Drops the trailing comma, so CarIds 12 and 15 become "12,15".
						DeleteShoppingCarByIds(ids.toString().substring(0, ids.toString().length() - 1));
					}

				} else if (mBuy.getText().toString().contains("结算")) {// 结算

					System.out.println("结算------>");
					// Cleared first so rows from an earlier tap are not carried into this order.
					selectItemList.clear();
					for (int i = 0; i < shoppingcarsList.size(); i++) {
						ShopCarBean shopCarBean = shoppingcarsList.get(i);
						if (shopCarBean.CheckFlag) {
							selectItemList.add(shopCarBean);
						}
					}
					if (selectItemList.size() == 0) {
						showShortToast("请选择要结算的商品");
					} else {
						Intent intent = new Intent(ShoppingCarListActivity.this, MakeOrderActivity.class);// 跳转到提交订单
						Bundle bundleObject = new Bundle();
						bundleObject.putSerializable("list", selectItemList);
						intent.putExtras(bundleObject);
						startActivity(intent);
					}

				}

				break;
			case R.id.teambuy_share:
			case R.id.head_edit:
				// Entering edit mode hides the total and postage rows, relabels the button 删除 and
				// marks every row for editing; leaving edit mode restores the total row and the
				// 结算(checkNum) label and clears the row flags.
				if (!isEdit) {
					head_edit.setText("完成");
					ll_total.setVisibility(View.INVISIBLE);
					mBuy.setText("删除");
					ll_postage.setVisibility(View.GONE);
					iv_delet.setVisibility(View.GONE);
					for (int i = 0; i < shoppingcarsList.size(); i++) {
						ShopCarBean shopCarBean = shoppingcarsList.get(i);
						shopCarBean.ShowFlag=true;
						shopCarBean.ShowNumber=true;
					}

					isEdit = true;
				} else {
					head_edit.setText("编辑");
					ll_total.setVisibility(View.VISIBLE);
					mBuy.setText("结算(" + checkNum+ ")");
					iv_delet.setVisibility(View.GONE);
					
					for (int i = 0; i < shoppingcarsList.size(); i++) {
						ShopCarBean shopCarBean = shoppingcarsList.get(i);
						shopCarBean.ShowFlag=false;
						shopCarBean.ShowNumber=false;
					}

					isEdit = false;
				}
				dataChanged();

				break;

			case R.id.ll_choose_all:
			case R.id.sc_cball:

				// The total is blanked here and refilled by ShowTotalPrice through dataChanged.
				tvTotalPrice.setText("");

				// For the checkbox itself, isChecked already holds the new state when onClick
				// runs; a tap on the rest of the row toggles it here.
				if (v.getId() == R.id.ll_choose_all) {
					cbSelectAll.toggle();
				}
				// Every row's CheckFlag is set to the box's state; checking the box with 4 rows
				// marks all 4.
				if (cbSelectAll.isChecked()) { // 选中了全选的checkbox，则所有items均置为选中状态
					for (int i = 0; i < shoppingcarsList
							.size(); i++) {
						ShopCarBean shopCarBean = shoppingcarsList
								.get(i);
						shopCarBean.CheckFlag = true;

					}
				} else {
					for (int i = 0; i < shoppingcarsList.size(); i++) {// 全选checkbox处于未选中状态，则所有items均取消选中

						ShopCarBean shopCarBean = shoppingcarsList.get(i);
						shopCarBean.CheckFlag = false;
						
					}
				}

				
				dataChanged();

				break;

			default:
				break;
			}

		}
	};
	/**
	 * Shared refresh step: redraw the rows, then have the adapter recompute the total.
	 */
	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
		ShowTotalPrice();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
	}

	private static double mTotalPrice = 0;

	/* 在ShoppingAdapter中实时更新总选中的价格 */
	public void ShowTotalPrice() {
		// The activity only delegates; the adapter computes the price from the rows' state.
		mAdapter.CountPrice();
	}

}
