/*
 * Shows one user's forum activity in five tabs that share a single item list: posts (1), replies
 * (2), collections (3), browse history (4) and liked posts (5). initViews wires the tab headers
 * and calls switchTab, which styles the chosen header, clears the list when the tab changes,
 * resets pageIndex to 1 and calls that tab's loader. Each loader requests a page of 20 rows and
 * stamps every row with a view type from 2002 to 2006, so the adapter's factory can pick the
 * matching item view; it drops any response that arrives after currentTab has moved on.
 * Collections and history have a manage mode in which each row's select status is 0 outside the
 * mode, 1 on entering it and 2 when checked, and the checked ids go to a delete request that
 * reloads page 1 and the per-tab counts. User detail decides which optional tabs are shown:
 * collections and history when isSelf is 1, liked posts otherwise.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BbsUserPostStatisticsData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PersonalHomePageEntity;
import com.dortabex.center.bean.PersonalHomepageUserInfoBean;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.MessageCenterCommonItemView;
import com.dortabex.center.ui.widget.PersonalCollectItemView1;
import com.dortabex.center.ui.widget.PersonalEmptyItemView;
import com.dortabex.center.ui.widget.PersonalPostItemView1;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * The base class supplies items, pageIndex and applyPageData. Every tab writes into the same items
 * list, so switchTab must clear it whenever the tab really changes.
 */
public class PersonalPostListFragment extends RecyclerFragment<PersonalHomePageEntity, RecyclerView.Adapter> {

	private LinearLayout  postTabLayout;
	private LinearLayout  replyTabLayout;
	private LinearLayout  collectionTabLayout;
	private LinearLayout  browseHistoryTabLayout;
	private LinearLayout  praiseTabLayout;
	private TextView      postTabTextView;
    private TextView      replyTabTextView;
	private TextView      collectionTabTextView;
	private TextView      browseHistoryTabText;
	private TextView      praiseTabText;
    private TextView      postCountView;
    private TextView      replyCountView;
    private TextView      collectionCountView;
	private TextView      browseHistoryCountView;
	private TextView      praiseCountView;
    private TextView      editView;
	private View		  postTabLine;
	private View		  replyTabLine;
	private View		  collectionTabLine;
	private View		  browseHistoryTabLine;
	private View		  praiseTabLine;
	/**
	 * Its background doubles as the select-all state: gou when every row is checked and
	 * gou_unselected otherwise. toggleItemSelect, the select-all click and closing manage mode set
	 * it.
	 */
	private ImageView     selectAllImageView;
	private TextView      selectSizeText;
	private TextView      cancelAllButton;
	/**
	 * The visibility of this layout is the manage-mode flag. The loaders, switchTab and
	 * toggleManageMode all test it for VISIBLE rather than keeping a separate boolean.
	 */
	private View		  delAllLayout;
	/**
	 * The target user's id from the "uid" argument. It is sent with the post, reply, liked-post,
	 * detail and statistics requests but not with collections or history, which carry only the
	 * stored account name.
	 */
	private String 		  userId;
	/**
	 * Holds a tab number from 1 to 5. Only switchTab changes it, after the old value has been used
	 * to close manage mode. Every loader callback compares against it to throw away a page that
	 * belongs to a tab no longer shown.
	 */
	private int    		  currentTab;
	/**
	 * Assigned only in createPostAdapter, which runs through createAdapter. The item factory and
	 * all selection code reach the adapter through this field.
	 */
	private CommonAdapter adapter;
	private Handler 	  mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the first bbsUserDetail success. Later responses are merged into this same object
	 * through notifyData rather than replacing it.
	 */
	private PersonalHomepageUserInfoBean userInfo;
	private boolean isFirstLoad = true;

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createPostAdapter();
	}

	protected CommonAdapter createPostAdapter() {
		adapter = new CommonAdapter(getContext(),items);
		return adapter;
	}

	@Override
	public void onPreCreate() {
		Bundle bundle = getArguments();
		userId = bundle.getString("uid");
		currentTab = bundle.getInt("tab",1);
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		setPullRefreshEnabled(false);
		ImageView ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 getActivity().finish();
			}
		});
		/**管理布局*/
		delAllLayout = findViewById(R.id.del_all_layout);
        /**全选按钮*/
		selectAllImageView = findViewById(R.id.selectAllImageView);
		// selectSizeText is assigned a few lines below. The listener reads the field only when
		// clicked, by which time it is set.
		selectAllImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				// Acts as a toggle over the whole list. If every row is already checked (status
				// 2), all rows drop back to 1; otherwise every row is checked. Both branches then
				// refresh the count label.
				if(isAllChecked()){
                    selectAllImageView.setBackgroundResource(R.mipmap.gou_unselected);
                    markAllSelected();
                    selectSizeText.setText("已选" + getCheckedCount() + "个内容");
                }
				else{
                    selectAllImageView.setBackgroundResource(R.mipmap.gou);
                    markAllChecked();
                    selectSizeText.setText("已选" + getCheckedCount() + "个内容");
				}
            }
        });
		/**已选数量文字*/
		selectSizeText = findViewById(R.id.selectSize);
		/**删除按钮*/
		TextView delBtn = findViewById(R.id.delBtn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // A delete runs only when at least one row is checked. Tab 3 deletes collections,
				 // tab 4 deletes the chosen history rows, and any other tab does nothing here.
				 if(getCheckedCount() > 0){
                     if(currentTab == 3){
                         deleteCollections();
                     }
                     else if(currentTab == 4){
						 deleteBrowseHistory(false);
					 }
                 }
				 else{
					 ToastUtils.showReplacingToast("请选择要删除的收藏");
				 }
			}
		});
		/**全部删除按钮*/
		cancelAllButton = findViewById(R.id.cancelAllBtn);
		// Clears the whole browse history without needing a selection. switchTab shows this button
		// only on tab 4, and the check below repeats that rule.
		cancelAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab == 4){
				   deleteBrowseHistory(true);
                }
		   }
		});
		/**大Tab*/
		postTabLayout = findViewById(R.id.post_tab);
		// Each header passes its fixed tab number. switchTab reloads page 1 even when the tapped
		// tab is already current.
		postTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});
		replyTabLayout = findViewById(R.id.reply_tab);
		replyTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(2);
			}
		});
		collectionTabLayout = findViewById(R.id.collection_tab);
		collectionTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(3);
			}
		});
		browseHistoryTabLayout = findViewById(R.id.browse_history_tab);
		browseHistoryTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(4);
			}
		});
        praiseTabLayout = findViewById(R.id.praise_tab);
        praiseTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(5);
			}
		});
        /**大Tab文字、数量和下划线*/
		postTabTextView = findViewById(R.id.postTabTextView);
		replyTabTextView = findViewById(R.id.replyTabTextView);
		collectionTabTextView = findViewById(R.id.collectionTabTextView);
		browseHistoryTabText = findViewById(R.id.browseHistoryTabTextView);
        praiseTabText = findViewById(R.id.praiseTabTextView);
		postCountView = findViewById(R.id.postTabCount);
		replyCountView = findViewById(R.id.replyTabCount);
		collectionCountView = findViewById(R.id.collectionTabCount);
		browseHistoryCountView = findViewById(R.id.browseHistoryTabCount);
        praiseCountView = findViewById(R.id.praiseTabCount);
		postTabLine = findViewById(R.id.line1);
		replyTabLine = findViewById(R.id.line2);
		collectionTabLine = findViewById(R.id.line3);
		browseHistoryTabLine = findViewById(R.id.line4);
        praiseTabLine = findViewById(R.id.line5);
        /**管理按钮*/
		editView = findViewById(R.id.edit);
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditClick(currentTab);
			}
		});
		// initAdapterCallbacks needs the adapter field, which only createPostAdapter assigns. The
		// item factory must also be installed before showCurrentTab starts the first load.
		initAdapterCallbacks();
		// Must come after initAdapterCallbacks. Because currentTab already equals the argument tab
		// here, this first switchTab call neither clears the list nor closes manage mode.
		showCurrentTab();
		loadPostStatistics();
	}

	/**点击大Tab状态切换*/
	private void switchTab(int tabIndex) {
		// Restyles the five headers and shows the manage button only on tabs 3 and 4. It closes
		// manage mode when leaving for a tab without one, clears the shared list on a real change,
		// and then loads page 1 of the requested tab.
		LogUtils2.logDebug("changeTab-log", tabIndex + "");

		// Every header is first reset to the normal style, so only the one chosen below ends up
		// highlighted.
		postTabLine.setVisibility(View.INVISIBLE);
		replyTabLine.setVisibility(View.INVISIBLE);
		collectionTabLine.setVisibility(View.INVISIBLE);
        browseHistoryTabLine.setVisibility(View.INVISIBLE);
        praiseTabLine.setVisibility(View.INVISIBLE);

		// Header text sizes in pixels: px41 for the normal style and px50 for the selected one.
		// They are applied with COMPLEX_UNIT_PX, so no further density or font scaling is added.
		int px41 = getResources().getDimensionPixelSize(R.dimen.px41);
		int px50 = getResources().getDimensionPixelSize(R.dimen.px50);

		//普通字号
		postTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px41);
		postTabTextView.setTextColor(getResources().getColor(R.color.color_444444));
		postTabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		replyTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px41);
		replyTabTextView.setTextColor(getResources().getColor(R.color.color_444444));
		replyTabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		collectionTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px41);
		collectionTabTextView.setTextColor(getResources().getColor(R.color.color_444444));
		collectionTabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		browseHistoryTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px41);
		browseHistoryTabText.setTextColor(getResources().getColor(R.color.color_444444));
		browseHistoryTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        praiseTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px41);
        praiseTabText.setTextColor(getResources().getColor(R.color.color_444444));
        praiseTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		// A tabIndex outside 1 to 5 leaves every header in the normal style and the manage button
		// as it was, and the dispatch below then loads nothing.
		if(tabIndex == 1){
			//当前帖子显示状态
			postTabLine.setVisibility(View.VISIBLE);
			postTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px50);
			postTabTextView.setTextColor(getResources().getColor(R.color.color_252525));
			postTabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//管理按钮
			editView.setVisibility(View.GONE);
		}
		else if(tabIndex == 2){
			replyTabLine.setVisibility(View.VISIBLE);
			replyTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px50);
			replyTabTextView.setTextColor(getResources().getColor(R.color.color_252525));
			replyTabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//管理按钮
			editView.setVisibility(View.GONE);
		}
		else if(tabIndex == 3){
			collectionTabLine.setVisibility(View.VISIBLE);
			collectionTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px50);
			collectionTabTextView.setTextColor(getResources().getColor(R.color.color_252525));
			collectionTabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//管理按钮
			editView.setVisibility(View.VISIBLE);
		}
		else if(tabIndex == 4){
			browseHistoryTabLine.setVisibility(View.VISIBLE);
            browseHistoryTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px50);
            browseHistoryTabText.setTextColor(getResources().getColor(R.color.color_252525));
            browseHistoryTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//管理按钮
			editView.setVisibility(View.VISIBLE);
		}

		else if(tabIndex == 5){
			//当前点赞显示状态
			praiseTabLine.setVisibility(View.VISIBLE);
			praiseTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px50);
			praiseTabText.setTextColor(getResources().getColor(R.color.color_252525));
			praiseTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//管理按钮
			editView.setVisibility(View.GONE);
		}
		LogUtils2.logDebug("getPost-PersonEditEvent tab ： ", tabIndex + "");


		// The clear-all button belongs to browse history only. INVISIBLE rather than GONE keeps
		// its space in the layout on the other tabs.
		if(tabIndex == 4){
			cancelAllButton.setVisibility(View.VISIBLE);
		}
		else{
			cancelAllButton.setVisibility(View.INVISIBLE);
		}

		//页面切换了
		if(tabIndex != currentTab){
			// Runs before currentTab is updated, so toggleManageMode receives the tab being left,
			// and it acts only when that tab is 3 or 4. Moving between tabs 3 and 4 keeps manage
			// mode open.
			if(tabIndex != 3 && tabIndex != 4 && delAllLayout.getVisibility() == View.VISIBLE){
				toggleManageMode(currentTab, null);
			}
			// Emptied here so the old tab's rows, with their view types, never appear under the
			// new header while its first page is in flight.
			items.clear();
			adapter.notifyDataSetChanged();
		}

		// Every switch restarts paging at page 1 before the loader puts pageIndex into its
		// request.
		pageIndex = 1;
		currentTab = tabIndex;
		if(tabIndex == 1){
		    loadPostList();
        }
        else if(tabIndex == 2){
		    loadReplyList();
        }
        else if(tabIndex == 3){
             loadCollectionList();
        }
        else if(tabIndex == 4){
		    loadBrowseHistory();
        }
        else if(tabIndex == 5){
             loadLikedPosts();
        }
	}

	private void showCurrentTab() {
		// Maps the stored tab onto switchTab. A value outside 1 to 5 from the arguments selects no
		// header and triggers no load.
		if (currentTab == 1) {
			switchTab(1);
		} else if (currentTab == 2) {
            switchTab(2);
		} else if (currentTab == 3) {
            switchTab(3);
		} else if (currentTab == 4) {
            switchTab(4);
		}
		else if (currentTab == 5) {
            switchTab(5);
		}
	}

	/**更新大tab显示逻辑*/
	private void updateTabVisibility() {
		// Does nothing until user detail has arrived. When getIsSelf() is 1, the collection and
		// history headers show and the liked header hides; any other value flips all three. The
		// posts and replies headers are never changed here.
		if (userInfo != null) {
			//自己页面
			if (userInfo.getIsSelf() == 1) {
				collectionTabLayout.setVisibility(View.VISIBLE);
				browseHistoryTabLayout.setVisibility(View.VISIBLE);
			    praiseTabLayout.setVisibility(View.GONE);
			}
			//他人页面
			else{
				collectionTabLayout.setVisibility(View.GONE);
				browseHistoryTabLayout.setVisibility(View.GONE);
				praiseTabLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initAdapterCallbacks() {
		// createView and the onBindType methods are paired by view type: 2002 posts, 2003 replies,
		// 2004 collections, 2005 history, 2006 liked posts and 2007 the empty placeholder. These
		// match the types that the loaders and showEmptyList stamp on rows.
		adapter.setItemViewFactory(new ItemViewFactory() {
			@Override
			public void bindView(ItemViewHolder holder, CommonItemType itemBean, int position) {
			}

			@Override
			public void onBindType2002(ItemViewHolder holder, CommonItemType itemBean, int position) {
                final PersonalPostItemView1 view = (PersonalPostItemView1) holder.itemView;
                PersonalHomePageEntity personalHomePageEntity = (PersonalHomePageEntity) itemBean;
				// The reply flag is reset to false on every bind, before setData reads the entity.
				personalHomePageEntity.setReply(false);
                view.setData(personalHomePageEntity);
			}

			@Override
			public void onBindType2003(ItemViewHolder holder, CommonItemType itemBean, int position) {
				final MessageCenterCommonItemView itemView = (MessageCenterCommonItemView) holder.itemView;
                PersonalHomePageEntity data = (PersonalHomePageEntity) itemBean;
                // Binds from getMessageCenterRows() rather than from the entity as a whole.
                itemView.bind(data.getMessageCenterRows(), 2, null);
			}

			@Override
			public void onBindType2004(ItemViewHolder holder, CommonItemType itemBean, int position) {
				final PersonalCollectItemView1 view = (PersonalCollectItemView1) holder.itemView;
				final PersonalHomePageEntity data = (PersonalHomePageEntity) itemBean;
				view.setData(data);
				// The click toggles the row at the bound position between 1 and 2 and refreshes
				// the count label. position is the value captured at bind time, and
				// toggleItemSelect ignores it if it lies past the end of items.
				view.setOnSelectImageClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleItemSelect(position);
						selectSizeText.setText("已选" + getCheckedCount() + "个内容");
					}
				});
			}

			@Override
			public void onBindType2005(ItemViewHolder holder, CommonItemType itemBean, int position) {
				final PersonalCollectItemView1 view = (PersonalCollectItemView1) holder.itemView;
				final PersonalHomePageEntity data = (PersonalHomePageEntity) itemBean;
				view.setData(data);
				// Same selection wiring as type 2004, so history rows can be checked for deletion
				// just like collection rows.
				view.setOnSelectImageClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleItemSelect(position);
						selectSizeText.setText("已选" + getCheckedCount() + "个内容");
					}
				});
			}

			@Override
			public void onBindType2006(ItemViewHolder holder, CommonItemType itemBean, int position) {
				// Liked rows reuse the collection view but get no selection listener; switchTab
				// hides the manage button on tab 5.
				super.onBindType2006(holder, itemBean, position);
                PersonalCollectItemView1 view = (PersonalCollectItemView1) holder.itemView;
                PersonalHomePageEntity personalHomePageEntity = (PersonalHomePageEntity) itemBean;
				view.setData(personalHomePageEntity);
			}

			@Override
			public View createView(int viewType, ViewGroup parent) {
				// A view type with no case here yields a null view. Every type this class stamps,
				// 2002 to 2007, has a case.
				View view = null;
				switch (viewType) {
					case 2002:
						view = new PersonalPostItemView1(getContext());
						break;
					case 2003:
						view = new MessageCenterCommonItemView(getContext());
						break;
                    case 2004:
                		view = new PersonalCollectItemView1(getContext());
						break;
                    case 2005:
						view = new PersonalCollectItemView1(getContext());
                        break;
                    case 2006:
						view = new PersonalCollectItemView1(getContext());
                        break;
                    case 2007:
                        view = new PersonalEmptyItemView(getContext());
                        break;
				}
				return view;
			}
		});
	}

	   /**
	    * Passes null as the clicked label, so only editView's own text switches.
	    */
	   private void onEditClick(int currentTab) {
        toggleManageMode(currentTab, null);
	}

	private void toggleManageMode(int tab, TextView clickedEdit) {

		// Only tabs 3 and 4 have a manage mode; for other tabs this call does nothing. The
		// direction comes from delAllLayout's visibility, and each direction rewrites every row's
		// select status (1 on open, 0 on close), so no check survives a close.
		if (tab == 3 || tab == 4) {
			if (delAllLayout.getVisibility() == View.VISIBLE) {
				delAllLayout.setVisibility(View.GONE);
				if(clickedEdit != null){
					clickedEdit.setText("管理");
				}
				editView.setText("管理");
				setAllSelectStatus(false);
				selectAllImageView.setBackgroundResource(R.mipmap.gou_unselected);
			} else {
				delAllLayout.setVisibility(View.VISIBLE);
				if(clickedEdit != null){
					clickedEdit.setText("退出");
				}
				editView.setText("退出");
				setAllSelectStatus(true);
			}
		}
	}

    /**
     * Stores the arguments that onPreCreate reads back. selectTab must be 1 to 5 for any tab to be
     * styled and loaded.
     */
    public  static PersonalPostListFragment newInstance(String uid, int selectTab){
		PersonalPostListFragment fragment = new PersonalPostListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putInt("tab",selectTab);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();

		if(userInfo == null){
		   	loadUserDetail();
		}

		showLoadingState();
		adapter.notifyDataSetChanged();

		if(currentTab == 1){
		   loadPostList();
		}
		else if(currentTab == 2){
		   loadReplyList();
		}
		else if(currentTab == 3){
		   loadCollectionList();
		}
		else if(currentTab == 4){
		  loadBrowseHistory();
		}
		else if(currentTab == 5){
			loadLikedPosts();
		 }
	}

	@Override
	public void onResume() {
		// Re-fetches detail on resume only once detail exists and isSelf is 1. The first fetch
		// comes from onLoadData instead.
		super.onResume();

		if(userInfo != null && userInfo.getIsSelf() == 1){
			loadUserDetail();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@com.squareup.otto.Subscribe
	public void refreshUserInfo(UserInfoChangeEvent event) {
		loadUserDetail();
	}

	public void loadUserDetail(){
		// The account name is read from prefs and passed through nullToEmpty before it becomes the
		// first parameter after the common ones. Every request in this class repeats this pattern.
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(userId);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserDetail", paramBuilder);

		RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setForceNetwork(true);
		builder.build().executeWithTag(new ResponseCallback<BaseDataResult<PersonalHomepageUserInfoBean>>() {
			@Override
			public void onSuccess(BaseDataResult<PersonalHomepageUserInfoBean> data, boolean isNativeData) {
				// The first success adopts the returned object, which may be null. Later successes
				// merge a non-null result into the existing object, so references to userInfo see
				// the update.
				if (userInfo == null) {
					userInfo = data.getData();
				} else {
					PersonalHomepageUserInfoBean temp = data.getData();
					if (temp != null) {
						userInfo.notifyData(temp);
					}
				}

				// Headers are recomputed on every success, so a change in isSelf takes effect
				// without a tab switch.
				updateTabVisibility();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
			}

			@Override
			public void onFailed(BaseDataResult<PersonalHomepageUserInfoBean> personalHomePageEntityBaseDataResult) {
			}

			@Override
			public void onEmptyData() {

			}
		}, "bbsUserDetail");
	}

	private void loadPostList(){
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		// Parameters in order: the common ones, the account name, the target user id, the page
		// number, and a page size of 20.
		ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(userId).addIntParam(pageIndex).addIntParam(20);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostList", paramBuilder);

		RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
		builder.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
			@Override
			public void onSuccess(PageItem<PersonalHomePageEntity> data, boolean isNativeData) {

				// Drops the page if the user switched tabs while it was in flight; otherwise its
				// rows would be stamped 2002 and merged into another tab's list.
				if(currentTab != 1){
					return;
				}
				List<PersonalHomePageEntity> list = data.getData().getRows();
				for(PersonalHomePageEntity personalHomePageEntity:list){
					// Every row gets view type 2002 before applyPageData hands it to the adapter,
					// so createView builds a PersonalPostItemView1 for it.
					personalHomePageEntity.setRecItemType(2002);
				}

				applyPageData(data, isNativeData);
				LogUtils2.logDebug("getPost-log", new Gson().toJson(data));
				showContentState();
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();

			}

			@Override
			public void onEmptyResult(PageItem<PersonalHomePageEntity> data) {
				super.onEmptyResult(data);
				if(currentTab != 1){
					return;
				}
				showEmptyList(data);
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
		        LogUtils2.logDebug("getPost-log", "" +  StringUtils.nullToEmpty(responseData));
			}

			@Override
			public void onFailed(PageItem<PersonalHomePageEntity> personalHomePageEntityBaseDataResult) {
			}
		}, "bbsUserPostList");
	}

	private void loadReplyList(){
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(userId).addIntParam(pageIndex).addIntParam(20);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostReplyList", paramBuilder);

		RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
		builder.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
			@Override
			public void onSuccess(PageItem<PersonalHomePageEntity> data, boolean isNativeData) {
				if(currentTab != 2){
					return;
				}
				// Reply rows are stamped 2003, so they are drawn with MessageCenterCommonItemView
				// instead of the post view.
				List<PersonalHomePageEntity> list = data.getData().getRows();
				for(PersonalHomePageEntity personalHomePageEntity:list){
					personalHomePageEntity.setRecItemType(2003);
				}
				applyPageData(data, isNativeData);
				LogUtils2.logDebug("getPost-log", new Gson().toJson(data));
				showContentState();
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
			}

			@Override
			public void onEmptyResult(PageItem<PersonalHomePageEntity> data) {
				super.onEmptyResult(data);
				if(currentTab != 2){
					return;
				}
				showEmptyList(data);
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
				LogUtils2.logDebug("getPostxxx-log", "" +  StringUtils.nullToEmpty(responseData));
			}

			@Override
			public void onFailed(PageItem<PersonalHomePageEntity> personalHomePageEntityBaseDataResult) {
			}
		}, "BBSUSERPOSTREPLYLIST");
	}

	private void loadCollectionList(){
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		// No user id is sent here: the list is requested by account name and page alone, whichever
		// user's page is open.
		ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addIntParam(pageIndex).addIntParam(20);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsCollectionsPostList", paramBuilder);

		RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
		builder.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
			@Override
			public void onSuccess(PageItem<PersonalHomePageEntity> data, boolean isNativeData) {
				if(currentTab != 3){
					return;
				}
				// Read before applyPageData adds the new rows, which would change the answer. If
				// every row was already at status 2, rows from a later page are brought to 2 as
				// well. Otherwise, and on page 1, only rows still at 0 are raised to 1.
				boolean isAllSelected = pageIndex > 1 && isAllChecked();
				List<PersonalHomePageEntity> list = data.getData().getRows();
				for(PersonalHomePageEntity personalHomePageEntity:list){
					personalHomePageEntity.setRecItemType(2004);
				}
				applyPageData(data, isNativeData);
				LogUtils2.logDebug("getPost-log", new Gson().toJson(data));
				// Date visibility is recomputed over the whole list after the merge, so a run of
				// equal dates that continues across a page boundary shows its date only once.
				updateDateVisibility();
				showContentState();
				//有数据之后
				if (delAllLayout.getVisibility() == View.VISIBLE) {
					if(isAllSelected){
						markAllChecked();
					}
					else{
						selectUnchecked();
					}
				}
				// Refreshed after every page, since merged or reloaded rows change the checked
				// count.
				selectSizeText.setText("已选" + getCheckedCount() + "个内容");
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
			}

			@Override
			public void onEmptyResult(PageItem<PersonalHomePageEntity> data) {
				super.onEmptyResult(data);
				if(currentTab != 3){
					return;
				}
				showEmptyList(data);
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
				LogUtils2.logDebug("getPost-log", "" +  StringUtils.nullToEmpty(responseData));
			}

			@Override
			public void onFailed(PageItem<PersonalHomePageEntity> personalHomePageEntityBaseDataResult) {
			}
		}, "bbsCollectionsPostList");
	}

	/**更新日期显示逻辑*/
	private void updateDateVisibility() {
		// Only rows of type 2004 and 2005 take part, and lastDate holds the updateTime of the
		// previous such row. The row at index 0 always shows its date. Example: three history rows
		// dated D1, D1, D2 become show, hide, show.
		String lastDate = "";
		for (int i = 0; i < items.size(); i++) {
			PersonalHomePageEntity item = items.get(i);
			if (item != null && (2004 == item.getItemType() || 2005 == item.getItemType())) {
				String currentDate = item.getUpdateTime();
				if (i == 0) {
					item.setShow(true);
				} else if (currentDate.equals(lastDate)) {
					item.setShow(false);
				} else {
					item.setShow(true);
				}
				lastDate = currentDate;
			}
		}
	}

	private void deleteCollections(){
		// On tab 3, getCheckedPostIds joins getPostId values, so collections are deleted by post
		// id.
		String delPostId = getCheckedPostIds();
		LogUtils2.logDebug("delPostId-log", "" + delPostId);
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		ParamBuilder builder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(delPostId);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsCollectionsPostDel", builder);

		RequestBuilder requestBuilder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
		requestBuilder.build().executeWithTag(new ResponseCallback<BaseDataResult<List<String>>>() {
			@Override
			public void onSuccess(BaseDataResult<List<String>> data, boolean isNativeData) {
				LogUtils2.logDebug("onSuccess-log", "" + data);
				// After a delete the list restarts at page 1, so in manage mode isAllSelected
				// comes out false and only reloaded rows still at status 0 are raised to 1. The
				// header counts are fetched again as well.
				pageIndex = 1;
				loadCollectionList();
				loadPostStatistics();
			}

			@Override
			public void onFailed(BaseDataResult<List<String>> listBaseDataResult) {
				LogUtils2.logDebug("onSuccess-log1", "" + listBaseDataResult);
			}

			@Override
			public void onEmptyData() {
				LogUtils2.logDebug("onSuccess-log", "aaaaaaa");
				super.onEmptyData();
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				LogUtils2.logDebug("onSuccess-log", "aaaaaaa" + errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
				LogUtils2.logDebug("cacleCollect-log", "" + StringUtils.nullToEmpty(responseData));
			}

		}, "bbsCollectionsPostDel");
	}

	private void loadBrowseHistory(){
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		// Like collections, history is requested by account name and page only, without the target
		// user id.
		ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addIntParam(pageIndex).addIntParam(20);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostHistoryList", paramBuilder);

		RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
		builder.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
			@Override
			public void onSuccess(PageItem<PersonalHomePageEntity> data, boolean isNativeData) {
				if(currentTab != 4){
					return;
				}
				// Taken before the merge for the same reason as in loadCollectionList.
				boolean isAllSelected = pageIndex > 1 && isAllChecked();
				List<PersonalHomePageEntity> list = data.getData().getRows();
				for(PersonalHomePageEntity personalHomePageEntity:list){
					personalHomePageEntity.setRecItemType(2005);
				}
				applyPageData(data, isNativeData);
				LogUtils2.logDebug("getPost-log", new Gson().toJson(data));
				updateDateVisibility();
				showContentState();

				if (delAllLayout.getVisibility() == View.VISIBLE) {
					if(isAllSelected){
						markAllChecked();
					}
					else{
						selectUnchecked();
					}
				}
				selectSizeText.setText("已选" + getCheckedCount() + "个内容");
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
			}

			@Override
			public void onEmptyResult(PageItem<PersonalHomePageEntity> data) {
				super.onEmptyResult(data);
				if(currentTab != 4){
					return;
				}
				showEmptyList(data);
				// An empty history also closes manage mode, since no rows are left to select.
				if(delAllLayout.getVisibility()==View.VISIBLE) {
					onEditClick(4);
				}
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);

			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
				LogUtils2.logDebug("getPost-log", "" +  StringUtils.nullToEmpty(responseData));
			}

			@Override
			public void onFailed(PageItem<PersonalHomePageEntity> personalHomePageEntityBaseDataResult) {
			}
		}, "bbsPostHistoryList");
	}

	private void deleteBrowseHistory(final boolean deleteAll){
		// With deleteAll, the id list stays empty and the trailing flag is "1". Otherwise the
		// checked rows' ids go with flag "0"; because currentTab is 4 here, getCheckedPostIds uses
		// getId.
		String delPostId = "";
		if(!deleteAll){
			delPostId = getCheckedPostIds();
		}
		LogUtils2.logDebug("delPostId-log", "" + delPostId);
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		ParamBuilder builder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(delPostId).addParam(deleteAll? "1": "0");
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostHistoryDel", builder);

		RequestBuilder requestBuilder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
		requestBuilder.build().executeWithTag(new ResponseCallback<BaseDataResult<List<String>>>() {
			@Override
			public void onSuccess(BaseDataResult<List<String>> data, boolean isNativeData) {
				LogUtils2.logDebug("onSuccess-log", "" + data);
				// loadBrowseHistory only starts the request, so the manage-mode close below runs
				// before the fresh page arrives and resets the rows still shown to status 0.
				pageIndex = 1;
				loadBrowseHistory();
				//全部删除关闭管理页面
				if(deleteAll && delAllLayout.getVisibility()== View.VISIBLE) {
					onEditClick(4);
				}
                loadPostStatistics();
			}

			@Override
			public void onFailed(BaseDataResult<List<String>> listBaseDataResult) {
				LogUtils2.logDebug("onSuccess-log1", "" + listBaseDataResult);
			}

			@Override
			public void onEmptyData() {
				LogUtils2.logDebug("onSuccess-log", "aaaaaaa");
				super.onEmptyData();
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				LogUtils2.logDebug("onSuccess-log", "aaaaaaa" + errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
				LogUtils2.logDebug("delPost-log", "" + StringUtils.nullToEmpty(responseData));
			}

		}, "bbsPostHistoryDel");
	}

    private void loadLikedPosts() {
        String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
        strAccountArg = StringUtils.nullToEmpty(strAccountArg);
        // Sends the target user id like the post list does. Rows become type 2006 and are bound
        // without selection.
        ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(userId).addIntParam(pageIndex).addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsLikePostList", paramBuilder);

        RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true);
        builder.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> data, boolean isNativeData) {

                if(currentTab != 5){
                    return;
                }
                List<PersonalHomePageEntity> list = data.getData().getRows();
                for(PersonalHomePageEntity personalHomePageEntity:list){
                    personalHomePageEntity.setRecItemType(2006);
                }

                applyPageData(data, isNativeData);
                LogUtils2.logDebug("getPost-log", new Gson().toJson(data));
                showContentState();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> data) {
                super.onEmptyResult(data);
                if(currentTab != 5){
                    return;
                }
                showEmptyList(data);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String responseData, int responseCode) {
                super.onResponse(responseData, responseCode);
                LogUtils2.logDebug("getPost-log", "" + StringUtils.nullToEmpty(responseData));
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> personalHomePageEntityBaseDataResult) {
            }
        }, "bbsLikePostList");
    }

	  private void showEmptyList(PageItem<PersonalHomePageEntity> data){
        // The placeholder is appended to the response's own row list. After items is cleared,
        // applyPageData therefore receives one 2007 row plus whatever rows the response held, with
        // isNativeData passed as false.
        items.clear();
        List<PersonalHomePageEntity> rows = data.getData().getRows();
        PersonalHomePageEntity emptyInfo = new PersonalHomePageEntity();
        emptyInfo.setRecItemType(2007);
        rows.add(emptyInfo);
        applyPageData(data, false);
        showContentState();
    }


	/**
	 * Raises only rows at status 0 to 1, so rows already checked (2) keep their check when a later
	 * page arrives in manage mode.
	 */
	private void selectUnchecked(){
		if (items == null || items.size() <= 0) {
			return ;
		}
		for (int i = 0; i < items.size(); i++) {
			PersonalHomePageEntity item = items.get(i);
			if (item != null && item.getSelectStatus() == 0) {
				item.setSelectStatus(1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**全选切换事件*/
	private void setAllSelectStatus(boolean select) {

		// true sets every non-null row to 1 and false sets it to 0. Rows at status 2 are included,
		// so opening or closing manage mode drops every check.
		if(select){
			if (items == null || items.size() <= 0) {
				return ;
			}
			for (int i = 0; i < items.size(); i++) {
				PersonalHomePageEntity item = items.get(i);
				if (item != null) {
					item.setSelectStatus(1);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		else{
			if (items == null || items.size() <= 0) {
				return ;
			}
			for (int i = 0; i < items.size(); i++) {
				PersonalHomePageEntity item = items.get(i);
				if (item != null) {
					item.setSelectStatus(0);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	/**
	 * Sets every non-null row to 1, which unchecks rows but keeps them selectable. The select-all
	 * click uses it when everything is already checked.
	 */
	private void markAllSelected(){
		if (items == null || items.size() <= 0) {
			return ;
		}
		for (int i = 0; i < items.size(); i++) {
			PersonalHomePageEntity item = items.get(i);
			if ( item == null) {
				continue;
			}
			else{
				item.setSelectStatus(1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Sets every non-null row to 2 with no type filter, so a 2007 placeholder row is marked as
	 * well.
	 */
	private void markAllChecked(){
		 if (items == null || items.size() <= 0) {
			 return ;
		 }

		 for (int i = 0; i < items.size(); i++) {
			 PersonalHomePageEntity item = items.get(i);
				if (item == null) {
					continue;
				}
				else{
					item.setSelectStatus(2);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
	}
  /**现在是全选否*/
	private boolean isAllChecked() {
		// Returns false for an empty list. Rows of type 2001 are skipped, and any other non-null
		// row not at 2 makes the answer false. Example: statuses 2, 2, 1 give false; 2, 2, 2 give
		// true.
		if (items == null || items.size() <= 0) return false;
		for (int i = 0; i < items.size(); i++) {
			PersonalHomePageEntity item = items.get(i);
			if (item != null && item.getItemType() != 2001 && item.getSelectStatus() != 2) {
				return false;
			}
		}
		return true;
	}
  /**现在已选择个数*/
	private int getCheckedCount() {
		// Counts non-null rows at status 2, skipping type 2001. The result fills the selection
		// label and gates the delete button.
		int count = 0;
		if (items == null || items.size() <= 0) {
			return 0;
		}

			for (int i = 0; i < items.size(); i++) {
				PersonalHomePageEntity item = items.get(i);
				if (item != null && item.getItemType() != 2001) {
					if (item.getSelectStatus() == 2) {
						count++;
					}
				}
			}

		return count;
	}

	private void toggleItemSelect(int position) {
		// Ignores a position past the end of the list or a null row. Status 1 becomes 2, and any
		// other status, including 0, becomes 1; the select-all icon is then recomputed from
		// isAllChecked.
		if (items == null || items.size() <= position)
			return;
		PersonalHomePageEntity item = items.get(position);
		if (item == null)
			return;

		if(item.getSelectStatus() == 1){
			item.setSelectStatus(2);
		}
		else{
			item.setSelectStatus(1);
		}


		if (isAllChecked()) {
			selectAllImageView.setBackgroundResource(R.mipmap.gou);
		} else {
			selectAllImageView.setBackgroundResource(R.mipmap.gou_unselected);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Joins the ids of checked rows with commas and strips the trailing comma, so checked rows
	 * with ids 11 and 15 give "11,15". Tab 3 uses getPostId and any other tab getId; with nothing
	 * checked, nothing is appended and nothing is stripped.
	 */
	private String getCheckedPostIds() {
		if (items == null || items.size() <= 0) {
			return "";
		}
		String postids = "";
			for (int i = 0; i < items.size(); i++) {
				PersonalHomePageEntity item = items.get(i);
				if (item == null || item.getItemType() == 2001) {
					continue;
				}
				if (item.getSelectStatus()== 2) {
					if(currentTab == 3){
						postids = postids + item.getPostId() + ",";
					}
					else{
						LogUtils2.logDebug("selectPostId", item.getId() + "");
						postids = postids + item.getId() + ",";
					}
				}
			}
		if(!TextUtils.isEmpty(postids)) {
			postids = postids.substring(0, postids.length() - 1);
		}
		return postids;
	}

	/**
	 * Fills all five header counts from one request. userId is sent, so the counts follow the
	 * target user, not the account in prefs.
	 */
	public void loadPostStatistics() {
		String strAccountArg = DefaultPrefs.getInstance().getString("key_account_name", "");
		strAccountArg = StringUtils.nullToEmpty(strAccountArg);
		ParamBuilder paramBuilder = new ParamBuilder().addCommonParams().addParam(strAccountArg).addParam(userId);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostStatistics", paramBuilder);
		RequestBuilder builder = new RequestBuilder().setRequestUrl(url).setForceNetwork(true);
		builder.build().executeWithTag(new ResponseCallback<BaseDataResult<BbsUserPostStatisticsData>>() {
			@Override
			public void onSuccess(BaseDataResult<BbsUserPostStatisticsData> data, boolean isNativeData) {
				BbsUserPostStatisticsData bbsUserPostStatisticsData = data.getData();

				// Each count shows as is from 1 to 999, as 999+ above that, and is blanked at zero
				// or below. For example, 37 shows 37 and 1200 shows 999+.
				postCountView.setText(bbsUserPostStatisticsData.getPostTotal() > 0 ? (bbsUserPostStatisticsData.getPostTotal() > 999 ? "999+" : String.valueOf(bbsUserPostStatisticsData.getPostTotal())) : "");
				replyCountView.setText(bbsUserPostStatisticsData.getPostReplyTotal() > 0 ? (bbsUserPostStatisticsData.getPostReplyTotal() > 999 ? "999+" : String.valueOf(bbsUserPostStatisticsData.getPostReplyTotal())) : "");
				collectionCountView.setText(bbsUserPostStatisticsData.getCollectionsTotal() > 0 ? (bbsUserPostStatisticsData.getCollectionsTotal() > 999 ? "999+" : String.valueOf(bbsUserPostStatisticsData.getCollectionsTotal())) : "");
				browseHistoryCountView.setText(bbsUserPostStatisticsData.getHistoryTotal() > 0 ? (bbsUserPostStatisticsData.getHistoryTotal() > 999 ? "999+" : String.valueOf(bbsUserPostStatisticsData.getHistoryTotal())) : "");
				praiseCountView.setText(bbsUserPostStatisticsData.getLikeTotal() > 0 ? (bbsUserPostStatisticsData.getLikeTotal() > 999 ? "999+" : String.valueOf(bbsUserPostStatisticsData.getLikeTotal())) : "");
			}

			@Override
			public void onFailed(BaseDataResult<BbsUserPostStatisticsData> bbsUserPostStatistics) {

			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
			}

			@Override
			public void onResponse(String responseData, int responseCode) {
				super.onResponse(responseData, responseCode);
				StringUtils.nullToEmpty(responseData);
			}

			@Override
			public void onEmptyData() {

			}
		}, "bbsUserPostStatistics");
	}


	@Override
	protected int getLayoutRes() {
		// Supplies the layout whose views initViews looks up by id: the tab headers, the manage
		// bar and the back button.
		return R.layout.post_list_set_fragment;
	}

}
