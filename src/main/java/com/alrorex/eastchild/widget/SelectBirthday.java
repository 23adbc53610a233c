/*
 * Shows a pop-up with year, month and day wheels. On confirm it writes the chosen date back to the
 * BabyInfoActivity as yyyy-MM-dd through setBirth. The wheels start at a date parsed from the
 * activity's birth field, or at today. The year wheel's index is an offset from minYear, while the
 * month and day wheels are zero-based. Every change of year or month rebuilds the day wheel, so it
 * never offers more days than the month has.
 */
package com.alrorex.eastchild.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alrorex.eastchild.BabyInfoActivity;
import com.alrorex.eastchild.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * @说明：出生日期选择弹出框（年、月、日三个滚轮），确定后把yyyy-MM-dd写回BabyInfoActivity
 * 
 */
public class SelectBirthday extends PopupWindow implements OnClickListener {

	// 年份滚轮的最小年份
	private static final int MIN_YEAR = 1950;

	private BabyInfoActivity mContext;
	private View mMenuView;
	private WheelView wvYear, wvMonth, wvDay;
	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;
	private int minYear, maxYear;

	public SelectBirthday(BabyInfoActivity context) {
		super(context);
		mContext = context;
		mMenuView = LayoutInflater.from(context).inflate(
				R.layout.popwindow_data_picker, null);
		wvYear = (WheelView) mMenuView.findViewById(R.id.wv_year);
		wvMonth = (WheelView) mMenuView.findViewById(R.id.wv_month);
		wvDay = (WheelView) mMenuView.findViewById(R.id.wv_day);
		mMenuView.findViewById(R.id.btn_sure).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(this);

		// 默认今天；页面上已有生日时从那天开始
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		minYear = MIN_YEAR;
		maxYear = curYear;
		int[] birth = parseBirth();
		if (birth != null) {
			curYear = birth[0];
			curMonth = birth[1];
			curDay = birth[2];
			// Widening the range keeps a stored year outside it selectable. For example, a stored
			// 1948 makes minYear 1948, so its index curYear - minYear is 0 rather than -2.
			minYear = Math.min(minYear, curYear);
			maxYear = Math.max(maxYear, curYear);
		}

		yearAdapter = new NumericWheelAdapter(context, minYear, maxYear);
		yearAdapter.setTextSize(18);
		wvYear.setViewAdapter(yearAdapter);
		wvYear.setCyclic(false);
		wvYear.setVisibleItems(5);
		// The index is an offset: with minYear 1950 and curYear 2015, the wheel starts at item 65.
		wvYear.setCurrentItem(curYear - minYear);

		monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthAdapter.setTextSize(18);
		wvMonth.setViewAdapter(monthAdapter);
		// Months and days wrap around; years do not.
		wvMonth.setCyclic(true);
		wvMonth.setVisibleItems(5);
		wvMonth.setCurrentItem(curMonth - 1);

		wvDay.setCyclic(true);
		wvDay.setVisibleItems(5);
		// This has to come after the year and month wheels are set, because updateDays reads their
		// current items to size the day wheel.
		updateDays(curDay - 1);

		// 年或月变化时，按该月天数重新设置日
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Passing the current day index keeps the selected day across changes, clamped to
				// the new month. For example, day 31 (index 30) becomes 30 in April, as min(30,
				// 29) is index 29.
				updateDays(wvDay.getCurrentItem());
			}
		};
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 设置背景后点外面或返回键才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 按当前年、月的天数重建日滚轮，dayIndex超过当月天数时取最后一天
	 */
	private void updateDays(int dayIndex) {
		int year = minYear + wvYear.getCurrentItem();
		int month = wvMonth.getCurrentItem() + 1;
		int maxDays = getDaysOfMonth(year, month);
		// A new adapter is built each time, because NumericWheelAdapter's range is fixed when it
		// is constructed.
		dayAdapter = new NumericWheelAdapter(mContext, 1, maxDays, "%02d");
		dayAdapter.setTextSize(18);
		wvDay.setViewAdapter(dayAdapter);
		if (dayIndex < 0) {
			dayIndex = 0;
		}
		wvDay.setCurrentItem(Math.min(dayIndex, maxDays - 1));
	}

	/**
	 * 某年某月的天数（考虑闰年）
	 */
	private static int getDaysOfMonth(int year, int month) {
		switch (month) {
		case 2:
			// Gregorian rule: 2016 and 2000 are leap years, 1900 is not.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * 读取页面上已选的生日（如2015-03-08），读不出时返回null
	 */
	private int[] parseBirth() {
		if (mContext.getBirth() == null || mContext.getBirth().getText() == null) {
			return null;
		}
		String text = mContext.getBirth().getText().toString().trim();
		// find() accepts the date anywhere in the text, with any non-digit separators, such as
		// "2015年3月8日" or "2015/3/8".
		Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(text);
		if (!m.find()) {
			return null;
		}
		int year = Integer.parseInt(m.group(1));
		int month = Integer.parseInt(m.group(2));
		int day = Integer.parseInt(m.group(3));
		// A date such as 2015-02-29 is rejected here, because 2015 is not a leap year, and the
		// wheels then start at today.
		if (month < 1 || month > 12 || day < 1 || day > getDaysOfMonth(year, month)) {
			return null;
		}
		return new int[] { year, month, day };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:// 确定：写回生日
			int year = minYear + wvYear.getCurrentItem();
			int month = wvMonth.getCurrentItem() + 1;
			int day = wvDay.getCurrentItem() + 1;
			// Month and day are padded by hand; for example, 2015, 3 and 8 give "2015-03-08".
			mContext.setBirth(year + "-" + (month < 10 ? "0" : "") + month + "-"
					+ (day < 10 ? "0" : "") + day);
			dismiss();
			break;
		case R.id.btn_cancel:// 取消
			dismiss();
			break;
		default:
			break;
		}
	}
}
