// Stand-in for the android-wheel WheelView: a vertical picker that shows setVisibleItems rows of its
// adapter around the current item (the middle row, drawn fully opaque). Dragging, flinging or tapping
// a row moves the current item, wrapping round when cyclic and clamped otherwise; every change of the
// current item, by touch or by setCurrentItem, is told to each changing listener.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private int rowHeight;
	private int touchSlop;
	private int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastY;
	private float dragged;
	private boolean moved;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		rowHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		rebuild();
	}

	/**
	 * Shows the items of adapter. The current item is kept when the new adapter still has it, and
	 * otherwise becomes its last item (0 when empty) without telling the listeners.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		rebuild();
	}

	/** Makes index the current item (wrapped round when cyclic, else clamped); ignored while there are no items. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// Replaces the rows with the visible window around the current item; a row without an item is left blank.
	private void rebuild() {
		removeAllViews();
		int count = itemsCount();
		int half = visibleItems / 2;
		boolean wrap = cyclic && count >= visibleItems;
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem - half + row;
			if (wrap) {
				index = ((index % count) + count) % count;
			}
			View view = null;
			if (index >= 0 && index < count) {
				view = adapter.getItem(index, null, this);
			}
			if (view == null) {
				view = new View(getContext());
			}
			view.setAlpha(row == half ? 1f : 0.4f);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			dragged = 0;
			moved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			dragged += y - lastY;
			lastY = y;
			if (Math.abs(y - downY) > touchSlop) {
				moved = true;
			}
			// Dragging down by one row shows the previous item.
			int steps = (int) (dragged / rowHeight);
			if (steps != 0) {
				dragged -= steps * rowHeight;
				setCurrentItem(currentItem - steps);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			dragged += event.getY() - lastY;
			if (moved || Math.abs(event.getY() - downY) > touchSlop) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				int steps = Math.round(dragged / rowHeight);
				// A fling goes on by the rows it would cover in a fifth of a second.
				if (Math.abs(velocity) > minFlingVelocity) {
					steps += (int) (velocity * 0.2f / rowHeight);
				}
				setCurrentItem(currentItem - steps);
			} else {
				// A tap on a row makes that row's item current.
				int row = Math.max(0, Math.min(visibleItems - 1, (int) (event.getY() / rowHeight)));
				setCurrentItem(currentItem + row - visibleItems / 2);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void endTouch() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
