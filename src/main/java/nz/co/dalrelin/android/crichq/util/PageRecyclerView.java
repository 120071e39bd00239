/*
 * Wraps a vertical RecyclerView in a frame that switches between list, full-screen progress, error
 * and empty states, and asks for further pages as the user nears the end. Construction reads
 * optional styled attributes, then inflates and binds the layout, fills the empty and header stubs
 * and sets up the list. setAdapter registers an observer so that every adapter change runs update.
 * update clears the loading flag, shows the list and reveals the empty view when there are no
 * items. The error setters and retryClicked swap the list for an error message or the progress
 * bar.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import android.support.v7.widget.DividerItemDecoration;
import com.android.volley.VolleyError;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.networking.ClaimTokenListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;

public class PageRecyclerView extends FrameLayout {

    /**
     * Zero means no custom header or empty layout was given; only initAttrs sets these fields.
     */
    private int headerId;
    private int emptyId;
    private String emptyText;
    /**
     * Stays false with the one-argument constructor, because only initAttrs supplies the default
     * of true.
     */
    private boolean addDividers;

    @Bind(R.id.header)
    ViewStub headerViewStub;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(android.R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.page_progress)
    ProgressBar pageProgressBar;
    @Bind(R.id.empty)
    ViewStub emptyViewStub;
    @Bind(R.id.layout_error)
    LinearLayout errorLayout;
    @Bind(R.id.tv_error)
    TextView errorTextView;

    private View emptyView;
    private View headerView;

    /**
     * Load threshold: a page is requested once the item count minus the last visible position is
     * at most this.
     */
    private final int itemLeftToLoadMore = 10;
    private PageListener pageListener;
    private RecyclerView.OnScrollListener externalOnScrollListener;
    private RecyclerView recyclerView;

    private MatchActivity matchActivity;
    /**
     * Stops repeated page requests while one is pending. The scroll listener sets it, and update
     * clears it.
     */
    private boolean isLoadingMore;

    public PageRecyclerView(Context context) {
        super(context);
        initView();
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttrs must run before initView, because initView reads the header, empty and divider
        // settings that initAttrs fills in.
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageRecyclerView);
        try {
            // Indices into R.styleable.PageRecyclerView
            emptyId = a.getResourceId(1, 0);
            headerId = a.getResourceId(0, 0);
            emptyText = a.getString(2);
            addDividers = a.getBoolean(3, true);
        } finally {
            a.recycle();
        }
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_page_recycler_view, this);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this, view);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        if (emptyId == 0) {
            // With no custom empty layout, the default one is used and its root is cast to
            // TextView to show the configured text, so that root must be a TextView.
            emptyViewStub.setLayoutResource(R.layout.layout_empty_page_recycler_view);
            emptyView = emptyViewStub.inflate();
            if (emptyText != null) {
                ((TextView) emptyView).setText(emptyText);
            }
        } else {
            emptyViewStub.setLayoutResource(emptyId);
            emptyView = emptyViewStub.inflate();
        }
        // Once a ViewStub is inflated, setVisibility on it is passed on to the inflated view. This
        // hides emptyView here and lets updateEmptyView show it later through the stub.
        emptyViewStub.setVisibility(View.GONE);

        headerViewStub.setLayoutResource(headerId);
        // With a zero id nothing is inflated, so headerView and getHeader stay null.
        if (headerId != 0) {
            headerView = headerViewStub.inflate();
        }

        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (addDividers) {
            // 1 = vertical list orientation
            RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), 1);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = lm.getChildCount();
                int totalItemCount = lm.getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                // Example: with 50 items and position 41 last visible this gives 9. That is within
                // the threshold of 10, so a page is requested if the listener agrees and no load
                // is pending.
                int itemLeftToScroll = totalItemCount - lastVisibleItemPosition;


                if ((itemLeftToScroll <= itemLeftToLoadMore || (itemLeftToScroll == 0 && (totalItemCount > visibleItemCount))) && !isLoadingMore) {
                    if (pageListener != null && pageListener.shouldGetNextPage()) {
                        // The flag is raised before getPage, so scroll events during the request
                        // do not start a second one.
                        isLoadingMore = true;

                        if (pageListener != null) {
                            // The small page progress bar stays visible until hideAll runs, for
                            // example through update.
                            pageProgressBar.setVisibility(VISIBLE);
                            pageListener.getPage();
                        }
                    }
                }


                // Callers' own scroll handling goes through this forwarding, which runs after the
                // paging check.
                if (externalOnScrollListener != null) {
                    externalOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (externalOnScrollListener != null) {
                    externalOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);

        // Every kind of change, including moves and in-place updates, runs update, so any adapter
        // notification ends a pending page load.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                update();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                update();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                update();
            }
        });
        // Runs once at once, so the initial state matches the adapter's current item count.
        update();
    }

    private void update() {
        isLoadingMore = false;
        hideAll();
        recyclerView.setVisibility(VISIBLE);
        // The pull-to-refresh indicator is also stopped whenever the adapter reports a change.
        swipeRefreshLayout.setRefreshing(false);

        updateEmptyView();
    }
    public void updateEmptyView() {

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // This method only shows the empty view; hiding it is left to hideAll, which update calls
        // first.
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyViewStub.setVisibility(VISIBLE);
        }
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        // Pull-to-refresh stays disabled from initView until a listener is set here.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private void setError(String error) {
        hideAll();
        errorLayout.setVisibility(VISIBLE);
        errorTextView.setText(error);
    }

    public void setError(VolleyError v) {
        setError(VolleyErrorHelper.getMessage(v, getContext()));
    }

    public void setError(VolleyError v, LoginListener loginListener) {
        // The context must be a FragmentActivity here, or the cast throws ClassCastException.
        setError(VolleyErrorHelper.getMessageAndDisplayLogin(v, (FragmentActivity) getContext(), loginListener));
    }

    public void setFeedError(VolleyError error, ClaimTokenListener claimTokenListener) {
        String authErrorMessage = VolleyErrorHelper.getMessageAndClaimToken(error, (FragmentActivity)getContext(), claimTokenListener);
        // The helper is called for every error, but the error layout is shown only for
        // non-authentication failures. For those failures, the current view state is left
        // unchanged.
        if(!VolleyErrorHelper.isAuthFailure(error)) {
            setError(authErrorMessage);
        }
    }

    @OnClick(R.id.btn_retry)
    public void retryClicked() {
        // Replaces the error with the full-screen progress bar; the list returns when the adapter
        // next reports a change and update runs.
        showProgress();
        pageListener.getPage();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setExternalOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.externalOnScrollListener = onScrollListener;
    }

    public View getHeader() {
        return headerView;
    }

    public void addOnItemTouchListener(Context context, RecyclerItemClickListener.OnItemClickListener onClickListener
    ) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, onClickListener)
        );
    }

    public void showProgress() {
        hideAll();
        progressBar.setVisibility(VISIBLE);
    }

    private void hideAll() {
        // Sets every state view to gone, after which callers show the state they need.
        progressBar.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        pageProgressBar.setVisibility(GONE);
    }
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }
}
