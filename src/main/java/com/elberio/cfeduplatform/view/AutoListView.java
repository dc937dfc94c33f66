package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

/**
 * ListView with pull-to-refresh in its header and load-more in its footer. Pulling down from the
 * top past the header's height and letting go calls onRefresh; scrolling to the footer calls
 * onLoad, unless the last page has come in. Callers end each with onRefreshComplete and
 * onLoadComplete, and report the size of each page through setResultSize.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉刷新的状态
	private static final int NONE = 0; // 正常状态
	private static final int PULL = 1; // 下拉中，松开不刷新
	private static final int RELEASE = 2; // 下拉够远，松开即刷新
	private static final int REFRESHING = 3; // 刷新中

	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 2;

	private View header;
	private ImageView arrow;
	private ProgressBar refreshing;
	private TextView tip;
	private int headerHeight;

	private View footer;
	private ProgressBar loading;
	private TextView more;

	private int state = NONE;
	private boolean isRecorded; // 这次触摸是否已从列表顶部记下起点
	private int startY;
	private int firstVisibleItem;
	private boolean forbidTouch = false; // 禁止下拉刷新

	private boolean loadEnable = true; // 是否启用加载更多
	private boolean isLoading = false;
	private boolean isLoadFull = false; // 最后一页已加载
	private int resultSize = -1; // 上一页的数量，-1 表示还没有结果
	private int pageSize = 20;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private OnFirstVisibleItemListener onFirstVisibleItemListener;
	private OnAutoListViewInVisible onAutoListViewInVisible;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.autolistview_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		arrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		tip = (TextView) header.findViewById(R.id.tip);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		refreshHeader();
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.autolistview_footer, this, false);
		loading = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
		more = (TextView) footer.findViewById(R.id.load_more);
		refreshFooter();
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setOnFirstVisibleItemListener(OnFirstVisibleItemListener listener) {
		this.onFirstVisibleItemListener = listener;
	}

	public void setOnAutoListViewInVisible(OnAutoListViewInVisible listener) {
		this.onAutoListViewInVisible = listener;
	}

	/**
	 * With true, pulling down from the top shows no header and starts no refresh.
	 */
	public void setForbidTouch(boolean forbidTouch) {
		this.forbidTouch = forbidTouch;
	}

	/**
	 * Full pages hold this many rows; a shorter page is taken as the last one.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * With false the footer shows nothing and scrolling to it loads nothing.
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		refreshFooter();
	}

	/**
	 * The number of rows the last request brought: -1 before a reload, 0 for none, fewer than a
	 * page for the last page, a full page when more may follow.
	 */
	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
		isLoadFull = resultSize >= 0 && resultSize < pageSize;
		refreshFooter();
	}

	public void onRefreshComplete() {
		state = NONE;
		refreshHeader();
	}

	public void onLoadComplete() {
		isLoading = false;
		refreshFooter();
	}

	/**
	 * Shows the header as refreshing and calls onRefresh, as if the user had pulled.
	 */
	public void autoRefresh() {
		state = REFRESHING;
		refreshHeader();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动并且最后一项（底部）可见时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && !isLoading && !isLoadFull
				&& state != REFRESHING && onLoadListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			refreshFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (onFirstVisibleItemListener != null) {
			onFirstVisibleItemListener.OnFirstVisibleItem(firstVisibleItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == PULL) {
				state = NONE;
				refreshHeader();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void whenMove(MotionEvent ev) {
		if (forbidTouch || onRefreshListener == null || state == REFRESHING) {
			return;
		}
		int y = (int) ev.getY();
		if (!isRecorded) {
			if (firstVisibleItem != 0) {
				return;
			}
			isRecorded = true;
			startY = y;
		}
		int space = (y - startY) / RATIO;
		switch (state) {
		case NONE:
			if (space > 0) {
				state = PULL;
				refreshHeader();
			}
			break;
		case PULL:
		case RELEASE:
			if (space <= 0) {
				state = NONE;
			} else if (space >= headerHeight) {
				state = RELEASE;
			} else {
				state = PULL;
			}
			refreshHeader();
			if (state != NONE) {
				setHeaderTopPadding(space - headerHeight);
			}
			break;
		}
	}

	private void setHeaderTopPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	private void refreshHeader() {
		switch (state) {
		case NONE:
			setHeaderTopPadding(-headerHeight);
			// fall through
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			setHeaderTopPadding(0);
			arrow.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			tip.setText(R.string.refreshing);
			break;
		}
	}

	private void refreshFooter() {
		if (!loadEnable) {
			// 内容都隐藏后，footer 高度为 0
			loading.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			return;
		}
		more.setVisibility(View.VISIBLE);
		if (isLoading || resultSize < 0) {
			loading.setVisibility(View.VISIBLE);
			more.setText(R.string.loading_text);
		} else {
			loading.setVisibility(View.GONE);
			if (resultSize == 0) {
				more.setText(R.string.no_data);
			} else if (isLoadFull) {
				more.setText(R.string.nomore_data);
			} else {
				more.setText(R.string.more_data);
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility != View.VISIBLE && onAutoListViewInVisible != null) {
			onAutoListViewInVisible.invisible();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != View.VISIBLE && onAutoListViewInVisible != null) {
			onAutoListViewInVisible.invisible();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public interface OnFirstVisibleItemListener {
		public void OnFirstVisibleItem(int firstVisibleItem);
	}

	/**
	 * Called when the list stops being visible, itself, through a parent, or with its window.
	 */
	public interface OnAutoListViewInVisible {
		public void invisible();
	}

	/**
	 * The scroll callbacks of AbsListView.OnScrollListener, for a caller's own scroll handling.
	 */
	public interface OnSelfDefineCallBack {
		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
}
