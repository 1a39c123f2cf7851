/*
 * Builds the search landing page as a fixed three-row RecyclerView: a history header with a clear
 * button, then either the search history tags or an empty placeholder, then a strip of hot-search
 * and hot-topic cards. getItemViewType maps positions to view types, createHolder inflates one
 * layout per type, and bindHolder dispatches on the holder subclass to the matching bind method.
 * State arrives through setters: setHistory supplies the list read at bind time, and setSearchKey
 * stores the hot data and refreshes the last row. Tapping a card opens the search result for its
 * keyword and records it in SearchHistory.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SearchTag;
import com.dortabex.center.bean.SearchkeyBean;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.ExLessInterceptionHorizontalScrollView;
import com.dortabex.center.ui.widget.LinearLayoutContainer;
import com.dortabex.center.ui.widget.SearchTagBinder;
import com.dortabex.center.ui.widget.WordWrapLayout;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Activity activity;
    private EditText searchEdit;
    /**
     * Read by getItemViewType and bindHistoryHolder; when it is null or empty, the second row
     * becomes the empty placeholder.
     */
    private List<String> historyList;
    private List<SearchTag> hotTags = new ArrayList<>();
    private int hotTagsFlag = 0;
    private int searchType = 0;
    /**
     * Source of both card strips in the hot row; while it is null, that row shows no cards.
     */
    private SearchkeyBean searchKeyBean;
    /**
     * Holds the binder created at the latest history bind; each bind replaces it.
     */
    private SearchTagBinder tagBinder;

    public SearchAdapter(Activity activity, int searchType) {
        this.activity = activity;
        this.searchType = searchType;
    }

    public void setSearchEdit(EditText searchEdit) {
        this.searchEdit = searchEdit;
    }

    public void setHistory(List<String> history) {
        // The previous list is emptied in place before the reference is replaced, so any other
        // code still holding that list object also sees it empty; no refresh is triggered, and the
        // new list shows at the next bind.
        if (historyList != null) {
            historyList.clear();
        }
        this.historyList = history;
    }


    public void setHotTags(List<SearchTag> tag) {
        hotTags.clear();
        hotTags.addAll(tag);
        // With three rows, getItemCount() - 2 is position 1, the history or empty row.
        notifyItemChanged(getItemCount() - 2);
    }

    public void setSearchKey(SearchkeyBean searchKeyBean) {
        this.searchKeyBean = searchKeyBean;
        // getItemCount() - 1 is position 2, the hot row, so only that row is rebound with the new
        // data.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Header row holder; its clear view is wired to this adapter's onClick.
     */
    static class ClearHolder extends EmptyHolder {
        public View clearView;

        public ClearHolder(View itemView) {
            super(itemView);
            clearView = ViewFinder.findView(itemView, R.id.ll_history_clear);
        }
    }

    /**
     * Holds the word-wrapping layout that the history tags go into.
     */
    static class HistoryHolder extends EmptyHolder {
        public WordWrapLayout historyLayout;

        public HistoryHolder(View itemView) {
            super(itemView);
            historyLayout = ViewFinder.findView(itemView, R.id.llSearchHistotyLayout);
        }
    }

    /**
     * Base of every holder here; used on its own, it holds the empty-history placeholder, which
     * bindHolder leaves unbound.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the hot row's horizontal scroll view and the two card containers filled in
     * bindHotHolder.
     */
    static class HotHolder extends EmptyHolder {
        public LinearLayoutContainer container;
        public LinearLayout hotSubjectContainer;
        public LinearLayout everyoneSearchContainer;
        public ExLessInterceptionHorizontalScrollView scrollView;

        public HotHolder(View itemView) {
            super(itemView);
            container = ViewFinder.findView(itemView, R.id.layout_container);
            everyoneSearchContainer = ViewFinder.findView(itemView, R.id.layout_everyone_searching_container);
            hotSubjectContainer = ViewFinder.findView(itemView, R.id.layout_hot_subject_container);
            scrollView = ViewFinder.findView(itemView, R.id.exLessInterceptionHorizontalScrollView);
        }
    }

    /**
     * Maps view types to layouts: 1 is the clear header, 2 the history, 3 the empty placeholder
     * and 0 the hot cards; any other type returns null.
     */
    public EmptyHolder createHolder(ViewGroup parent, int viewType) {
        EmptyHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_clear, parent, false);
            holder = new ClearHolder(view);
        }


        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_empty, parent, false);
            holder = new EmptyHolder(view);
        }


        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
            holder = new HistoryHolder(view);
        }

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seaech_hot_and_like, parent, false);
            holder = new HotHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with an empty history: positions 0, 1 and 2 give types 1, 3 and 0. With history
        // present, position 1 fails the empty test and is not 2, so it falls through to type 2,
        // the history row.
        if (position == 0)
            return 1;
        else if ((historyList == null || historyList.size() == 0) && position == 1) {
            return 3;
        } else if (position == 2)
            return 0;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * The holder subclasses don't extend each other, so at most one of these branches runs, and a
     * plain EmptyHolder matches none.
     */
    public void bindHolder(EmptyHolder _holder, final int position) {
        if (_holder instanceof HistoryHolder) {
            HistoryHolder holder = (HistoryHolder) _holder;
            bindHistoryHolder(holder, position);
        }
        if (_holder instanceof ClearHolder) {
            ClearHolder holder = (ClearHolder) _holder;
            bindClearHolder(holder);
        }
        if (_holder instanceof HotHolder) {
            final HotHolder holder = (HotHolder) _holder;
            bindHotHolder(holder);
        }
    }

    private void bindClearHolder(ClearHolder holder) {
        holder.clearView.setOnClickListener(this);
    }

    private void bindHistoryHolder(HistoryHolder holder, final int position) {
        // Old tag views are removed first so that a rebind does not add a second set.
        holder.historyLayout.removeAllViews();
        if (historyList != null && historyList.size() > 0) {
            // The layout, list and row position are handed to a new SearchTagBinder each time the
            // row is bound.
            tagBinder = new SearchTagBinder(activity, holder.historyLayout
                    , historyList, position);
        }
    }

    /**
     * Rebuilds the hot row: it resets the swipe handling, then clears and refills both card
     * containers from searchKeyBean.
     */
    private void bindHotHolder(final HotHolder holder) {
        // Snap the horizontal cards either back to the start or to the right edge after a swipe
        holder.scrollView.setExLessInterceptionHorizontalScrollListener(new ExLessInterceptionHorizontalScrollView.SwipeListener() {
            @Override
            public void onSwipe(boolean scrollViewLeft) {
                int scrollX = holder.scrollView.getScrollX();
                LogUtils2.logDebug("scrollX", "" + scrollX);
                // For a swipe that is not to the left, a scroll below the px140 dimension snaps
                // back to 0 and anything else snaps to px384; exactly px140 goes to px384 because
                // the test is strict.
                if (!scrollViewLeft) {
                    if (scrollX < activity.getResources().getDimensionPixelSize(R.dimen.px140)) {
                        // The scroll is posted to the view's queue so it runs after the current
                        // touch event is handled rather than inside the swipe callback.
                        holder.scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    } else {
                        holder.scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                int rightDistence = activity.getResources().getDimensionPixelSize(R.dimen.px384);
                                holder.scrollView.smoothScrollTo(rightDistence, 0);
                            }
                        });
                    }

                } else {
                    // A left swipe uses the opposite strict test: beyond px140 it snaps to px384,
                    // and at or below it, including exactly px140, it goes back to 0.
                    int l = activity.getResources().getDimensionPixelSize(R.dimen.px140);
                    final int r = activity.getResources().getDimensionPixelSize(R.dimen.px384);
                    if (scrollX > l) {
                        holder.scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.scrollView.smoothScrollTo(r, 0);
                            }
                        });
                    } else {
                        holder.scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }

                }

            }

        });

        // Both containers are cleared before refilling so that rebinding the row doesn't duplicate
        // cards.
        holder.everyoneSearchContainer.removeAllViews();
        holder.hotSubjectContainer.removeAllViews();
        if (searchKeyBean != null) {
            final List<SearchTag> hotSearchKey = searchKeyBean.getHotSearchKey();
            if (hotSearchKey != null && hotSearchKey.size() != 0) { //大家都在搜索
                for (int i = 0; i < hotSearchKey.size(); i++) {
                    final SearchTag tag = hotSearchKey.get(i);
                    View everyOneSearchView = LayoutInflater.from(activity).inflate(R.layout.search_card_itemview, null);
                    RelativeLayout rankingBg = everyOneSearchView.findViewById(R.id.rankingBg);
                    // The first three cards get distinct rank images chosen by loop index; the
                    // rest share one drawable.
                    if (i == 0) {
                        rankingBg.setBackgroundResource(R.mipmap.icon_search_card_first);
                    } else if (i == 1) {
                        rankingBg.setBackgroundResource(R.mipmap.icon_search_card_second);
                    } else if (i == 2) {
                        rankingBg.setBackgroundResource(R.mipmap.icon_search_card_third);
                    } else {
                        rankingBg.setBackgroundResource(R.drawable.bg_soild_d8d8d8_vol);
                    }
                    TextView ranking = everyOneSearchView.findViewById(R.id.ranking);
                    // The number shown is the tag's own index from the data, not the loop
                    // position.
                    ranking.setText(String.valueOf(tag.getIndex()));
                    TextView tagText = everyOneSearchView.findViewById(R.id.tagText);
                    tagText.setText(tag.getKeyword());
                    everyOneSearchView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens the result page for the keyword and also adds the
                            // keyword to the search history.
                            FragmentLauncher.openSearchResult(activity, tag.getKeyword(), 0);
                            SearchHistory.getInstance().addHistory(tag.getKeyword());
                        }
                    });
                    holder.everyoneSearchContainer.addView(everyOneSearchView);
                }
            }


            List<SearchTag> hotTopic = searchKeyBean.getHotTopic();
            if (hotTopic != null && hotTopic.size() != 0) { //热点话题
                for (int i = 0; i < hotTopic.size(); i++) {
                    final SearchTag tag = hotTopic.get(i);
                    View hotSubjectView = LayoutInflater.from(activity).inflate(R.layout.search_card_itemview, null);
                    RelativeLayout rankingBg = hotSubjectView.findViewById(R.id.rankingBg);
                    if (i == 0) {
                        rankingBg.setBackgroundResource(R.mipmap.icon_search_card_first);
                    } else if (i == 1) {
                        rankingBg.setBackgroundResource(R.mipmap.icon_search_card_second);
                    } else if (i == 2) {
                        rankingBg.setBackgroundResource(R.mipmap.icon_search_card_third);
                    } else {
                        rankingBg.setBackgroundResource(R.drawable.bg_soild_d8d8d8_vol);
                    }
                    TextView ranking = hotSubjectView.findViewById(R.id.ranking);
                    ranking.setText(String.valueOf(tag.getIndex()));
                    TextView tagText = hotSubjectView.findViewById(R.id.tagText);
                    // Topic keywords are shown between # marks but searched without them.
                    tagText.setText("#" + tag.getKeyword() + "#");
                    hotSubjectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentLauncher.openSearchResult(activity, tag.getKeyword(), 0);
                            SearchHistory.getInstance().addHistory(tag.getKeyword());
                        }
                    });
                    holder.hotSubjectContainer.addView(hotSubjectView);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder that createHolder builds for types 0 to 3 extends EmptyHolder, so this cast
        // holds for all three rows.
        bindHolder((EmptyHolder) viewHolder, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_history_clear:
                // Clearing goes through SearchHistory and then rebinds all three rows; the
                // historyList field itself is not replaced here.
                SearchHistory.getInstance().clearHistory();
                notifyDataSetChanged();
                break;
            case R.id.search_hot_refresh_layout:
                // The refresh request is posted to the event bus as a CommonEvent instead of being
                // handled inside the adapter.
                BusProvider.post(new CommonEvent(6));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at three whatever the data: header, history or placeholder, and
        // hot cards.
        return 3;
    }
}
