/*
 * Shows an order confirmation for the cart entries passed in the "list" extra and hands a
 * CreateOrderBean to BuyGoodsActivity. initGoods adds one row per entry plus a closing summary row
 * and sums the goods total. When an entry has RelationType 3, it also shows the address section,
 * and onCreate fetches the delivery address. That address's location drives a postage request,
 * which adds the fee to the shown totals. totalMoney and postFeeTemp feed both the summary views
 * and the order built when the order button is pressed. A payment-success broadcast closes the
 * screen.
 */
package com.alrorex.eastchild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.eastchild.adapters.ShappingCarAdapter;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.AddressBean;
import com.alrorex.eastchild.bean.AddressModel;
import com.alrorex.eastchild.bean.CreateOrderBean;
import com.alrorex.eastchild.bean.CreateOrderItem;
import com.alrorex.eastchild.bean.PostageEntity;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class MakeOrderActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Holds one inflated row per selected entry, with sumItem appended last.
	 */
	private LinearLayout mGoodLayout;
	private FinalBitmap fb;
	private TextView totalPrice;
	/**
	 * Sum of each entry's RelationPrice × Number, built with add() to keep decimal results exact.
	 */
	private double totalMoney;
	private ArrayList<ShopCarBean> selectItemList;
	private TextView received_address;
	private TextView received_user;
	private AddressBean addressBean;
	private TextView postFee,totalFee,goodNum;
	/**
	 * Summary row created at the end of initGoods; the address and postage callbacks use it and
	 * its fee views, so they must not run before initGoods.
	 */
	private View sumItem;
	/**
	 * True when any selected entry has RelationType 3. It switches on the address section, the
	 * postage fetch and the address check before ordering.
	 */
	private boolean hasHandGood;
	/**
	 * Last postage fetched for the delivery location. It stays 0.0 until a postage reply arrives,
	 * so until then the totals equal the goods sum alone.
	 */
	private double postFeeTemp;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_makeorder);
		setHeadTitle("确认订单");
		fb=FinalBitmap.create(MakeOrderActivity.this);
		totalPrice=(TextView)findViewById(R.id.totalPrice);
		received_address=(TextView)findViewById(R.id.received_address);
		received_user=(TextView)findViewById(R.id.received_user);
		mGoodLayout=(LinearLayout)findViewById(R.id.good_lay);
		findViewById(R.id.makeOrder).setOnClickListener(this);
		findViewById(R.id.addr_modify).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		Bundle bundle=getIntent().getExtras();
		// Entries chosen in the cart, read from the "list" extra; the row building and the order
		// building both iterate this list.
		selectItemList=(ArrayList<ShopCarBean>)bundle.getSerializable("list");
		
		// Must run first: it sets hasHandGood and creates sumItem, which the reply to getAddress
		// shows or hides.
		initGoods();
		if(hasHandGood){
			showProgressDialog("加载中...");
			getAddress();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrorex.eastchild.Pay_SUCCESS");
		registerReceiver(mBroadcastReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Fetches the user's saved delivery address. With a non-empty location, it shows the summary
	 * row, stores addressBean, fills the receiver and address lines, and requests postage for that
	 * location. Otherwise it hides the summary row and asks for an address. A result other than 1
	 * changes nothing on screen.
	 */
	private void getAddress(){
		Api2 api2=new Api2(MakeOrderActivity.this,new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				closeProgressDialog();
				try {
					AddressModel am = new Gson().fromJson(t, AddressModel.class);
					if(am!=null){
						if(am.result==1){
							if(am.deliver!=null&&Util.isNotEmpty(am.deliver.location)){
								sumItem.setVisibility(View.VISIBLE);
								addressBean=am.deliver;
								getPostageByArea(addressBean.location);
								received_user.setText("收货人:"+addressBean.parents+"  "+addressBean.mobile);
								received_address.setText("地址:"+addressBean.location+addressBean.address);
							}else{
								sumItem.setVisibility(View.GONE);
								received_address.setText("请完善收货地址~");
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		api2.getDeliverInfo(mainApp.getUserIdStr());
	}
	
	//获取运费
	public void getPostageByArea(String area){
		// Requests postage for the given area and, on success, stores it in postFeeTemp. Both the
		// bottom bar and the summary row then show goods plus postage; for example, goods 25.5 and
		// postage 8 give ￥33.5. It is called again whenever a new address is chosen, replacing the
		// earlier fee.
		Api1 api1=new Api1(MakeOrderActivity.this,new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					PostageEntity pEntity = gson.fromJson(t, PostageEntity.class);

					if (pEntity != null) {
						if (pEntity.result == 1) {
							if (pEntity.postage != null) {
								postFeeTemp=pEntity.postage.Price;
								postFee.setText("￥"+postFeeTemp);
								double tempPrice=add(totalMoney, postFeeTemp);
								totalPrice.setText("￥"+tempPrice);
								totalFee.setText("￥"+tempPrice);
							}
						} else {
							// A result other than 1 shows the server's message and keeps the
							// previous fee.
							showShortToast(pEntity.msg);
						}
					}
				} catch (Exception e) {

				}

			}
		});
		api1.GetPostageByArea(area);
	}
	
	/**
	 * Builds the goods rows and the summary row and adds each entry into totalMoney without
	 * resetting it first, so it runs once, from onCreate.
	 */
	private void initGoods(){
		hasHandGood=false;
		for(int i=0;i<selectItemList.size();i++){
			final ShopCarBean mgb=selectItemList.get(i);
			final View goodItem=LayoutInflater.from(MakeOrderActivity.this).inflate(R.layout.makeorder_gooditem, null);
			ImageView goodImg=(ImageView)goodItem.findViewById(R.id.sc_img);
			TextView goodName=(TextView)goodItem.findViewById(R.id.sc_title);
			TextView goodAttr=(TextView)goodItem.findViewById(R.id.ac_type);
			TextView goodNum=(TextView)goodItem.findViewById(R.id.sc_number);
			TextView goodPrice=(TextView)goodItem.findViewById(R.id.sc_price);
			
			if(mgb!=null){
				goodName.setText(mgb.RelationTitle);
				// RelationType picks the label: 0 to 5 have labels, other values leave it blank,
				// and only 3 marks the order as needing delivery.
				switch (mgb.RelationType) {
				case 0:
					goodAttr.setText("--活动--");
					break;
				case 1:
					goodAttr.setText("--绘本--");
					break;
				case 2:
					goodAttr.setText("--科普--");
					break;
				case 3:
					goodAttr.setText("--手工--");
					hasHandGood=true;
					break;
				case 4:
					goodAttr.setText("--小牛顿--");
					break;
				case 5:
					goodAttr.setText("--画册--");
					break;
				default:
					break;
				}
				goodNum.setText(mgb.Number+"");
				goodPrice.setText("￥"+mgb.RelationPrice);
				fb.display(goodImg, mgb.RelationImgUrl);
			}
			goodItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			// Adds this entry's line amount, price with Number as computed by
			// ShappingCarAdapter.mul, through the decimal add below.
			totalMoney=add(totalMoney, ShappingCarAdapter.mul(mgb.RelationPrice, mgb.Number));
			mGoodLayout.addView(goodItem);
		}
		sumItem=LayoutInflater.from(MakeOrderActivity.this).inflate(R.layout.makeorder_item_totalprice, null);
		postFee=(TextView)sumItem.findViewById(R.id.postFee);
		totalFee=(TextView)sumItem.findViewById(R.id.totalFee);
		goodNum=(TextView)sumItem.findViewById(R.id.goodNum);
		
		totalPrice.setText("￥"+totalMoney);
		totalFee.setText("￥"+totalMoney);
		// Counts entries, not units: two entries with Number 3 each read as 2.
		goodNum.setText("共"+selectItemList.size()+"件商品,合计 ");
		// Without a delivery entry, the postage line and address section stay hidden and onCreate
		// fetches no address.
		if(hasHandGood){
			sumItem.findViewById(R.id.postFeeLay).setVisibility(View.VISIBLE);
			findViewById(R.id.adddress_root_lay).setVisibility(View.VISIBLE);
		}else{
			sumItem.findViewById(R.id.postFeeLay).setVisibility(View.GONE);
			findViewById(R.id.adddress_root_lay).setVisibility(View.GONE);
		}
		mGoodLayout.addView(sumItem);
	}
	
	/**
	 * Adds through the decimal strings of both doubles. For example, 0.1 and 0.2 give 0.3 rather
	 * than the binary sum 0.30000000000000004.
	 */
	public double add(double v1,double v2){     
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));     
        return b1.add(b2).doubleValue();
    } 
	
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.makeOrder:
			// Delivery orders need an address with a location; break leaves the switch without
			// building an order.
			if(hasHandGood){
				if(addressBean==null||Util.isEmpty(addressBean.location)){
					showShortToast("请完善收货地址");
					break;
				}
			}
			StringBuilder ids=new StringBuilder();
			ArrayList<CreateOrderItem> selectItemsArrayList=new ArrayList<CreateOrderItem>();
			for(int i=0;i<selectItemList.size();i++){
				ShopCarBean sitemBean = selectItemList.get(i);
				CreateOrderItem coi=new CreateOrderItem();
				coi.Money=ShappingCarAdapter.mul(sitemBean.RelationPrice, sitemBean.Number);
				coi.RelationId=sitemBean.RelationId;
				coi.Type=sitemBean.Type;
				coi.goodName=sitemBean.RelationTitle;
				selectItemsArrayList.add(coi);
				// Only entries with a non-zero CarId are listed. For example, CarIds 12, 0 and 7
				// give "12,7," with a trailing comma.
				if(sitemBean.CarId!=0){
					String id=String.valueOf(sitemBean.CarId);
					ids.append(id+",");
				}
			}
			intent=new Intent(MakeOrderActivity.this,BuyGoodsActivity.class);
			CreateOrderBean cBean=new CreateOrderBean();
			// Order money is goods plus the current postage, and postFeeTemp is 0.0 when no
			// postage was fetched.
			double tempPrice=add(totalMoney, postFeeTemp);
			cBean.money=tempPrice;
			// A single entry names the order after its title; several entries leave the name
			// empty.
			if(selectItemsArrayList.size()==1){
				cBean.orderName=selectItemsArrayList.get(0).goodName;
			}else{
				cBean.orderName="";
			}
			cBean.details = selectItemsArrayList;
			// addressBean is non-null here, since delivery orders passed the address check above.
			if(hasHandGood){
				cBean.adress = addressBean.location + addressBean.address;
				cBean.postage=postFeeTemp;
			}else{
				cBean.adress="";
				cBean.postage=0.0;
			}
			
			cBean.shopCarIds = ids.toString();
			intent.putExtra("bean", cBean);
			startActivity(intent);
			break;
		case R.id.addr_modify:
			intent=new Intent(MakeOrderActivity.this,ModifyAddressActivity.class);
			// Passes the current address for editing, null if none was loaded; the reply arrives
			// as request code 4.
			intent.putExtra("bean", addressBean);
			startActivityForResult(intent, 4);
			break;
		case R.id.btn_return:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned address is read only for RESULT_OK. Case 4 accepts it only with a non-empty
		// location, then shows it and fetches postage again for it.
		if(resultCode==RESULT_OK){
			AddressBean ab=(AddressBean)data.getSerializableExtra("bean");
			switch (requestCode) {
			case 4:
				if(ab!=null&&Util.isNotEmpty(ab.location)){
					addressBean=ab;
					sumItem.setVisibility(View.VISIBLE);
					getPostageByArea(ab.location);
					received_user.setText("收货人:"+ab.parents+"  "+ab.mobile);
					received_address.setText("地址:"+ab.location+ab.address);
				}
				break;

			default:
				break;
			}
		}
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the confirmation once a payment-success action is broadcast; other actions
			// are ignored.
			if ("com.alrorex.eastchild.Pay_SUCCESS".equals(intent.getAction())) {
				finish();
			}
		}
	};
}
