/*
 * Adds a pull-to-refresh header to a ListView and drives paged loading of orders. The header
 * starts hidden behind a negative top padding equal to its measured height. Dragging down from the
 * top moves it in by half the finger distance and steps through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, and setState keeps the header text and spinner in step.
 * Releasing past full height calls the refresh listener, and onRefreshComplete returns to DONE.
 * Paging writes the next page number into the attached OrdersActivity and calls its requestOrders.
 * It is attempted on a release in DONE and on every scroll of an enclosing ScrollView.
 */
package com.dornenor.client.postbank.androidext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.OrdersActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的列表：在顶部下拉超过表头高度后松开即刷新；最后一行滚入屏幕（或松开时已显示）时，请求订单的下一页。
 * 列表可按全部行设高、放在 ScrollView 里，这时由外层滚动。
 */
public class MyPullListView extends ListView {

	/** 下拉距离与表头位移之比 */
	private static final int RATIO = 2;

	/**
	 * Rows per page. Paging treats a row count that is not a multiple of this as a partial last
	 * page and stops loading.
	 */
	private static final int PAGE_SIZE = 10;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private View arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once at construction; all header padding math uses it.
	 */
	private int headHeight;

	/**
	 * Only setState writes this field, so the header views always match it.
	 */
	private int state = DONE;
	/**
	 * True while a gesture that began at the top, or reached it while moving, is being tracked. It
	 * is cleared on up or cancel.
	 */
	private boolean recording;
	/**
	 * startY is where tracking began and sets the pull distance. downY is where the finger went
	 * down and only tells whether a move is downward.
	 */
	private float startY;
	private float downY;

	private OnRefreshListener refreshListener;
	/**
	 * The target of paging; while it is null, requestNextPage does nothing.
	 */
	private OrdersActivity activity;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with 0, 0 (unspecified) gives the header's natural height before it is
		// attached.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// It is added as a non-selectable header, so getCount includes it and row counts must
		// subtract it.
		addHeaderView(headView, null, false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 放在 ScrollView 里时由外层滚动：滚到最后一行进入屏幕时请求下一页
		for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
			// Every ancestor is checked, not just the parent, so each enclosing ScrollView gets
			// the listener. setOnScrollChangeListener replaces any listener that view already had.
			if (parent instanceof ScrollView) {
				((View) parent).setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						requestNextPage();
					}
				});
			}
		}
	}

	/** 第一行及列表的顶边（top），或最后一行及底边，在屏幕内 */
	private boolean edgeShown(boolean top) {
		Rect shown = new Rect();
		// At the top edge, the first position (the header) must be visible and the visible
		// rectangle must start at the list's top. At the bottom edge, the last position must be
		// visible and the rectangle must reach the full height.
		boolean row = top ? getFirstVisiblePosition() == 0 : getLastVisiblePosition() >= getCount() - 1;
		return row && isShown() && getLocalVisibleRect(shown) && (top ? shown.top <= 0 : shown.bottom >= getHeight());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setActivity(OrdersActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The start of each gesture is recorded before the list handles the event.
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > downY && edgeShown(true)) {
			// 在顶部下拉：由列表处理，外层的 ScrollView 不截取
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts on down only if the list is already at the top. Otherwise the move
			// branch can start it later, measuring the pull from that point.
			if (edgeShown(true)) {
				recording = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && edgeShown(true)) {
				recording = true;
				startY = event.getY();
			}
			if (recording && state != REFRESHING) {
				// The pull is halved. For example, a 200 px drag with a 60 px header gives an
				// offset of 100, which is past headHeight, so release will refresh. The padding
				// becomes 100 - 60 = 40, showing the whole header plus a 40 px gap.
				int offset = (int) ((event.getY() - startY) / RATIO);
				// Moving back above the start point leaves the last state and padding unchanged.
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, offset - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// While refreshing, the header stays fully shown until onRefreshComplete hides it.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				headView.setPadding(0, 0, 0, 0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
				headView.setPadding(0, -headHeight, 0, 0);
			} else if (state == DONE) {
				// A release with no pull in progress checks for a next page. A release while
				// refreshing does nothing.
				requestNextPage();
			}
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 最后一行已显示且已取得的都是整页时，请求下一页
	 */
	private void requestNextPage() {
		// Only data rows are counted. For example, getCount 21 with one header gives 20 rows.
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// A page is loaded only when the rows form whole pages and the page already asked for is
		// covered. With 20 rows and page 2, 2*10 = 20 is not above 20, so page becomes 3 and
		// orders are requested. A repeat call before the new rows arrive sees 30 > 20 and stops,
		// and 25 rows fail the modulo test.
		if (activity == null || rows == 0 || rows % PAGE_SIZE != 0 || activity.page * PAGE_SIZE > rows
				|| !edgeShown(false)) {
			return;
		}
		activity.page = rows / PAGE_SIZE + 1;
		activity.requestOrders(activity.status);
	}

	public void onRefreshComplete() {
		setState(DONE);
		headView.setPadding(0, -headHeight, 0, 0);
		// The time shown is the local HH:mm at which the refresh completed.
		lastUpdatedTextView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	private void setState(int newState) {
		state = newState;
		// The spinner and the arrow are never shown together. The pull text serves both DONE and
		// PULL_TO_REFRESH.
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText(R.string.release_to_refresh);
		} else if (state == REFRESHING) {
			tipsTextView.setText(R.string.refreshing);
		} else {
			tipsTextView.setText(R.string.pull_to_refresh);
		}
	}
}
