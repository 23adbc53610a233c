/*
 * Binds shopping cart entries to list rows and keeps the host screen's checkout controls in step
 * with them. getView fills one row per ShopCarBean, reusing inflated rows through a tagged
 * ViewHolder, and wires per-row listeners. Toggling a checkbox changes the bean's CheckFlag and
 * calls CountPrice. The plus and minus buttons change Number locally and then send it to the
 * server. The delete link asks the server first and removes the row only when the server reports
 * success. CountPrice sums Money times Number over checked rows and pushes the select-all state,
 * button text, total and visibilities into the activity. The context must be a
 * ShoppingCarListActivity, since every callback casts it to that type.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrorex.eastchild.R;
import com.alrorex.eastchild.ShoppingCarListActivity;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class ShappingCarAdapter extends BaseAdapter {
	private int selectNumber;
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Caches one row's child views so a recycled row skips findViewById; one holder is created per
	 * inflated row and stored as its tag.
	 */
	public static class ViewHolder {
		public CheckBox cb;
		public ImageButton cut_num, add_num;
		public EditText num;
		public TextView delete, sc_number;
		public LinearLayout ll_sc_number;
		public RelativeLayout rl_number;// 修改数量的父布局
		ImageView imageUrl;// 商品图片
		TextView title;// 标题
		TextView type;// 类型
		TextView price;// 价钱
		TextView rowid;// 购物车id

	}

	/**
	 * The constructor keeps the caller's list reference, so removals here also change the caller's
	 * list.
	 */
	private List<ShopCarBean> shoppingcarsList;

	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;

	/**
	 * The total from the last CountPrice; add and sub also overwrite it as a side effect.
	 */
	private double mPrice = 0;
	private int checkNum = 0;// 记录选中的条目数量
	/**
	 * Visibility constants that CountPrice resets and recomputes on every call.
	 */
	private int visible = View.GONE;
	private int visibleP = View.INVISIBLE;
	private int visibleDelt = View.GONE;
	// 用来控制CheckBox的选中状况
	private boolean isCheckedAll = false;
	// 上下文
	private Context mContext;

	public ShappingCarAdapter(Context context,
			ArrayList<ShopCarBean> shoppingcarsList) {
		mContext = context;
		this.shoppingcarsList = shoppingcarsList;
		mInflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return shoppingcarsList != null ? shoppingcarsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return shoppingcarsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after removeItem.
		return position;
	}

	/**
	 * The position must be in range for the current list; notifyDataSetChanged makes the list view
	 * rebind every visible row.
	 */
	public void removeItem(int position) {
		shoppingcarsList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ShopCarBean shopCarBean = shoppingcarsList.get(position);

		// Only a new row is inflated and looked up; a recycled row gets its cached holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_card_item, null);

			holder.rowid = (TextView) convertView.findViewById(R.id.sc_rowid);
			holder.cb = (CheckBox) convertView.findViewById(R.id.sc_cb);
			holder.imageUrl = (ImageView) convertView.findViewById(R.id.sc_img);
			holder.title = (TextView) convertView.findViewById(R.id.sc_title);
			holder.type = (TextView) convertView.findViewById(R.id.ac_type);
			holder.price = (TextView) convertView.findViewById(R.id.sc_price);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.rl_number = (RelativeLayout) convertView
					.findViewById(R.id.rl_number);
			holder.cut_num = (ImageButton) convertView
					.findViewById(R.id.cut_num);
			holder.add_num = (ImageButton) convertView
					.findViewById(R.id.add_num);
			holder.num = (EditText) convertView.findViewById(R.id.num);
			holder.sc_number = (TextView) convertView
					.findViewById(R.id.sc_number);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (shopCarBean != null) {
			// 图片
			String imgurl = shopCarBean.RelationImgUrl;
			// A null or empty URL skips the image load.
			if (imgurl != null && !"".equals(imgurl)) {
				finalBitmap.display(holder.imageUrl, imgurl);
			}
			// 类型及其文字
			int RelationType = shopCarBean.RelationType;
			String strType = "";
			// Type codes 0 to 5 map to fixed labels; any other code leaves the label empty.
			if (RelationType == 0) {
				strType = "活动";
			} else if (RelationType == 1) {
				strType = "绘本";
			} else if (RelationType == 2) {
				strType = "科普";
			} else if (RelationType == 3) {
				strType = "手工";
			} else if (RelationType == 4) {
				strType = "小牛顿";
			} else if (RelationType == 5) {
				strType = "画册";
			}
			System.out.println(shopCarBean.Number + "");
			holder.title.setText(shopCarBean.RelationTitle);
			// The row id view stays hidden and holds the CarId as text.
			holder.rowid.setVisibility(View.GONE);
			holder.rowid.setText(shopCarBean.CarId + "");
			holder.type.setText(strType);
			holder.price.setText("￥" + shopCarBean.RelationPrice);
			// Check state, delete link and quantity controls are set from the bean on every bind,
			// because a recycled row still shows the previous item's state.
			if (shopCarBean.CheckFlag) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}

			if (shopCarBean.ShowFlag) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.INVISIBLE);
			}

			if (shopCarBean.ShowNumber) {
				holder.rl_number.setVisibility(View.VISIBLE);
			} else {
				holder.rl_number.setVisibility(View.GONE);
			}

			// 每个条目的购物车选中判定
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isChecked already reflects the toggle that has just happened, so the bean is
					// copied from the checkbox.
					if (((CheckBox) v).isChecked()) {
						shopCarBean.CheckFlag = true;
					} else {
						shopCarBean.CheckFlag = false;
					}

					// 每个条目的价钱计算，总价
					CountPrice();
				}
			});

			// 每个条目的删除
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String carid = shopCarBean.CarId + "";
					// The position captured at bind time is used later to remove the row once the
					// server confirms.
					DeleteShoppingCarByIds(carid, position);
				}
			});

			// 增加数量
			holder.add_num.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The new count comes from the bean, not the text field; for example Number 3
					// sends 4.
					int goodNum = shopCarBean.Number;
					goodNum++;
					modifyGoodNum(shopCarBean.CarId, goodNum);
				}
			});

			// 减少数量
			holder.cut_num.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int goodNum = shopCarBean.Number;
					goodNum--;
					// Number 1 would become 0 and is rejected with a toast, so the count never
					// drops below 1 through this button.
					if(goodNum > 0){
						modifyGoodNum(shopCarBean.CarId, goodNum);
					}else
						((ShoppingCarListActivity)mContext).showShortToast("商品数量不能为减为0");
				}
			});
			holder.sc_number.setText(String.valueOf(shopCarBean.Number));
			holder.num.setText(String.valueOf(shopCarBean.Number));
		}

		return convertView;
	}

	/**
	 * 修改商品数量
	 * 
	 * @param carId
	 *            商品ID
	 * @param goodNum
	 *            商品数量
	 */
	protected void modifyGoodNum(int carId, int goodNum) {
		// 更新界面显示
		for (int i = 0; i < shoppingcarsList.size(); i++) {
			// Every entry whose CarId matches is updated locally before the request goes out. The
			// failure callback only closes the dialog and shows a toast, so the local count keeps
			// the new value.
			ShopCarBean shopCarBean = shoppingcarsList.get(i);
			if (shopCarBean.CarId == carId) {
				shopCarBean.Number = goodNum;
				UpdateProductNumById(carId, goodNum);
			}
		}
	}

	/**
	 * 调用服务器接口更新商品数量
	 * 
	 * @param goodNum
	 *            更新后的商品数量
	 * @param carId
	 *            商品ID
	 */
	private void UpdateProductNumById(final int carId, final int goodNum) {
		// Api1 runs the callback around the request: onStart shows the progress dialog, and
		// onSuccess or onFailure closes it.
		Api1 api = new Api1(mContext, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				((ShoppingCarListActivity) mContext).closeProgressDialog();
				((ShoppingCarListActivity) mContext).showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				((ShoppingCarListActivity) mContext).showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("更新购物车数量：UpdateShoppingCarById--->" + t);
				((ShoppingCarListActivity) mContext).closeProgressDialog();
				try {
					Gson gson = new Gson();
					// A result of 1 means success; any other result shows the server's msg. A
					// parse exception is caught and ignored, so the dialog closes without a
					// message.
					BaseBean baseBean = gson.fromJson(t, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.result == 1) {
							// Redraws the rows so the new count appears, then recomputes the total
							// from the updated Number.
							notifyDataSetChanged();
							CountPrice();
							System.out.println("商品数量更新成功----------！");
						} else {
							((ShoppingCarListActivity) mContext)
									.showShortToast(baseBean.msg);
						}
					}
				} catch (Exception e) {
				}	
			}
		});
		// The user id string is parsed with Integer.valueOf, which throws NumberFormatException on
		// non-numeric text.
		api.UpdateShoppingCarById(
				Integer.valueOf(((ShoppingCarListActivity) mContext).mainApp.getUserIdStr()), carId, goodNum);
	}

	// 删除
	protected void DeleteShoppingCarByIds(String carid, final int position) {
		// Deletes one cart entry on the server, then removes it from the list.
		Api1 api = new Api1(mContext, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				((ShoppingCarListActivity) mContext).closeProgressDialog();
				((ShoppingCarListActivity) mContext).showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				((ShoppingCarListActivity) mContext).showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("删除购物车商品DeleteShoppingCarByIds--->" + t);
				((ShoppingCarListActivity) mContext).closeProgressDialog();
				try {
					Gson gson = new Gson();
					BaseBean baseBean = gson.fromJson(t, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.result == 1) {
							System.out.println("[删除方法中]行是-----" + position);

							// Removes by the position captured at bind time, while the server
							// deletes by CarId.
							removeItem(position);
							CountPrice();
						} else {
							((ShoppingCarListActivity) mContext)
									.showShortToast(baseBean.msg);
						}
					}
				} catch (Exception e) {
				}

				
			}
		});
		// The id is sent as a string.
		api.DeleteShoppingCarByIds(carid);
	}

	/**
	 * 计算价钱
	 */
	public double CountPrice() {
		// Counters and visibilities are reset, so each call reflects only the current list.
		mPrice = 0;
		// 初始化
		checkNum = 0;
		visible = View.GONE;
		visibleP = View.INVISIBLE;
		isCheckedAll = false;

		// 循环遍历 不断刷新
		for (int i = 0; i < shoppingcarsList.size(); i++) {
			ShopCarBean shopCarBean = shoppingcarsList.get(i);
			// The line amount is the unit Money times Number. For example, rows of 12.5×3 and
			// 10×2, both checked, give 37.5 + 20 = 57.5 and checkNum 2.
			double money = shopCarBean.Money;

			// 判断条目是否被选中
			if (shopCarBean.CheckFlag) {
				visible = View.VISIBLE;
				visibleP = View.VISIBLE;
				checkNum = checkNum + 1;
				// 将被选中的条目的价钱加起来
				int mnNmber = shopCarBean.Number;
				double nPrice = mul(money, mnNmber);
				// add already writes its sum into mPrice, and the assignment stores the same value
				// again.
				mPrice = add(mPrice, nPrice);
			}
		}

		// / 判断条目总数与被选中的总数相等 更新全选按钮与结算状态
		if (shoppingcarsList.size() == checkNum) {
			// In an empty cart select-all is cleared, the count shows 0, the total shows 0.0 and
			// the delete icon is hidden.
			if (shoppingcarsList.size() == 0) {
				System.out.println("---------------------------------01");
				isCheckedAll = false;
				((ShoppingCarListActivity) mContext).setCbSelectAll(isCheckedAll);
				visible = View.GONE;
				visibleDelt = View.GONE;

				((ShoppingCarListActivity) mContext).setmBuy(checkNum + "");
				((ShoppingCarListActivity) mContext).setTvTotalPrice(mPrice
						+ "");
				((ShoppingCarListActivity) mContext).setIv_delet(visibleDelt);

			} else {
				isCheckedAll = true;
				((ShoppingCarListActivity) mContext).setCbSelectAll(isCheckedAll);

				// The header reading 完成 marks edit mode. With all rows selected in edit mode, the
				// buy button reads 删除, the delete icon shows and the total is hidden.
				if (((ShoppingCarListActivity) mContext).getHead_edit().getText()
						.equals("完成")) {
					System.out.println("---------------------------------02");
					visible = View.GONE;
					visibleDelt = View.VISIBLE;
					visibleP = View.INVISIBLE;
					((ShoppingCarListActivity) mContext).setIv_delet(visibleDelt);
					((ShoppingCarListActivity) mContext).setmBuy("删除");
					((ShoppingCarListActivity) mContext).setLl_total(visibleP);
				} else {
					// Outside edit mode with all rows selected, the buy button shows the selected
					// count and the total is shown.
					System.out.println("---------------------------------03");
					visible = View.VISIBLE;
					((ShoppingCarListActivity) mContext).setmBuy(checkNum + "");
					((ShoppingCarListActivity) mContext).setTvTotalPrice(mPrice
							+ "");
				}
			}
		} else if (checkNum > 0) {
			((ShoppingCarListActivity) mContext).setCbSelectAll(isCheckedAll);
			// Some rows checked in edit mode: the total area is made visible and shows the sum,
			// and the delete icon is hidden.
			if (((ShoppingCarListActivity) mContext).getHead_edit().getText()
					.equals("完成")) {
				System.out.println("---------------------------------04");
				visible = View.GONE;
				visibleDelt = View.GONE;
				visibleP = View.VISIBLE;
				((ShoppingCarListActivity) mContext).setLl_total(visibleP);
				((ShoppingCarListActivity) mContext).setmBuy(checkNum + "");
				((ShoppingCarListActivity) mContext).setIv_delet(visibleDelt);
				((ShoppingCarListActivity) mContext).setTvTotalPrice(mPrice
						+ "");
			} else {
				System.out.println("---------------------------------05");
				visible = View.VISIBLE;
				((ShoppingCarListActivity) mContext).setmBuy(checkNum + "");
				((ShoppingCarListActivity) mContext).setTvTotalPrice(mPrice
						+ "");
			}
		} else {
			((ShoppingCarListActivity) mContext).setCbSelectAll(isCheckedAll);
			// With nothing checked, the count shows 0 and the total shows 0.0 in either mode.
			if (((ShoppingCarListActivity) mContext).getHead_edit().getText()
					.equals("完成")) {
				System.out.println("---------------------------------06");
				System.out.println("【list!=checknum】---【elseA】-------" + mPrice);
				visible = View.GONE;
				visibleDelt = View.GONE;

				((ShoppingCarListActivity) mContext).setmBuy(checkNum + "");
				((ShoppingCarListActivity) mContext).setTvTotalPrice(mPrice
						+ "");
				((ShoppingCarListActivity) mContext).setIv_delet(visibleDelt);
			} else {
				System.out.println("---------------------------------07");
				visible = View.GONE;
				((ShoppingCarListActivity) mContext).setmBuy(checkNum + "");
				((ShoppingCarListActivity) mContext).setTvTotalPrice(mPrice
						+ "");
			}
		}
		return mPrice;
	}

	// 乘法
	public static double mul(double v1, double v2) {
		// Double.toString gives the short decimal form, so 0.1 becomes exactly 0.1 instead of its
		// long binary expansion before the multiplication.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	// 加法
	public double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Besides returning the sum, this also overwrites mPrice.
		return this.mPrice = b1.add(b2).doubleValue();
	}

	// 减法
	public double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Like add, this stores its difference in mPrice.
		return this.mPrice = b1.subtract(b2).doubleValue();
	}

}
