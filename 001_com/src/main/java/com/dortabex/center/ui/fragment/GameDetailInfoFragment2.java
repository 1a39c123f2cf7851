/*
 * Shows the introduction tab of a game detail screen, built from a GameDetailBean passed in the
 * fragment arguments. It shows the icon, name, tag links, tips, community posts, a banner pager of
 * an optional video plus screenshots, a description that folds to three lines, and related games.
 * onPreCreate reads the arguments and initViews looks up the views and prepares the empty banner
 * pager and recommend grid; onLoadData then fills those views from the bean's first row and ends
 * with bindRelatedGames, so it relies on initViews having run. Network calls follow or unfollow
 * the game's community region, fetch the playable video address, and fetch "guess you like" games
 * when an Otto DownLoadRecommendEvent arrives. The shared GSY video manager is paused, resumed and
 * released along with the fragment lifecycle.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.GameDetailBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DownLoadRecommendEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.bean.VideoInfo;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.adapter.GameInfoListAdapter;
import com.dortabex.center.ui.adapter.ImagePagerAdapter;
import com.dortabex.center.ui.giftbag.decoration.TopSpacingDecoration;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.preview.GPreviewBuilder;
import com.dortabex.center.ui.preview.enitity.ThumbViewInfo;
import com.dortabex.center.ui.video.GameDetailVideoPlayer;
import com.dortabex.center.ui.widget.CustomViewPager;
import com.dortabex.center.ui.widget.GameDetailDownLoadView;
import com.dortabex.center.ui.widget.RelativeItemView;
import com.dortabex.center.ui.widget.ShouYouItemView2;
import com.dortabex.center.ui.widget.TransformerIndicator;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏详情-游戏简介
 */

public class GameDetailInfoFragment2 extends BaseFragment implements View.OnClickListener {
	//8个相关游戏
	private LinearLayout relatedLayout1;
	/**
	 * Second row of related games: bindRelatedGames puts items 0-3 into relatedLayout1 and items
	 * 4-7 here.
	 */
	private LinearLayout relatedLayout2;
	private TextView descriptionText;
	private TextView showMoreIcon; //展开/折叠图标
	private View showMoreLayout; //展开/折叠大布局，用于点击区域扩大
	private TextView showMoreText; //展开/折叠文本
	private TextView gameTypeText;
	private TextView gameBrandText;
	private TextView gameCompatibleText;
	/**
	 * True while the description is unfolded. toggleDescription flips it before measuring, so its
	 * branch describes the target state.
	 */
	private boolean isExpanded;
	private Context context;
	private GameDetailBean gameDetailBean;
	private GameDetailVideoPlayer videoPlayer;
	private GSYVideoOptionBuilder videoPlayerBuilder;
	/**
	 * Assigned in onLoadData only when a banner string exists. setupVideoPlayer and
	 * loadVideoSource read it, so they must run after it is set.
	 */
	private VideoInfo videoInfo;

	private CustomViewPager bannerPager;
	private ImagePagerAdapter bannerAdapter;
	/**
	 * Backing list shared with bannerAdapter. Pages are appended here and appear after
	 * notifyDataSetChanged; the video page, when present, is added first.
	 */
	private List<View> bannerViews;
	private ImageView gameIconView;
	private TextView gameNameText;
	private TextView categoryText1;
	private TextView categoryText2;
	private TextView languageText;
	private TextView categoryText3;
	private TextView categoryText4;
	private View maskView;
	/**
	 * Grows by one entry for each comma-separated banner URL in splitImageUrls; image click
	 * positions index into this list.
	 */
	private ArrayList<ThumbViewInfo> previewInfos = new ArrayList<>();
	private ShouYouItemView2 gameItemView;
	private GameDetailDownLoadView downloadView;
	private TransformerIndicator indicator;
	private TextView tipsText;
	private View tipsLayout;
	private View relatedContentLayout;
	private LinearLayout hotPostLayout;
	private View postLayout;
	private TextView followButton;
	private GameInfoList.RegionInfo regionInfo;
	/**
	 * 1 means the button shows followed and 2 means not followed. followRegion receives it so the
	 * success callback knows which way to flip.
	 */
	private int followState=1; //已关注
	private boolean isFromIndex;

	private boolean initialized;
	private List<GameInfoList> relatedGames;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the more-posts click uses it
	 * to post the second bus event later.
	 */
	private Handler handler=new Handler();
	private View recommendLayout;
	/**
	 * The same list object is handed to recommendAdapter, and loadAboutGames clears and refills it
	 * in place.
	 */
	private List<GameInfoList> recommendGames=new ArrayList<>();
	private GameInfoListAdapter recommendAdapter;
	private String enterPath;

	/**
	 * Set by setDescription once the text has been laid out. toggleDescription restores the fade
	 * mask on collapse only when this is true.
	 */
	private boolean isTextOverflow;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used to inflate the banner pages; onLoadData returns before building the banner when it
		// is null.
		context=activity;
	}

	@Override
	public void onPreCreate() {
		//获取传递过来的参数
		Bundle bundle=getArguments();
		// Without arguments gameDetailBean stays null, and both onLoadData and bindRelatedGames
		// then skip all binding. enter_path defaults to empty, which the download branch treats as
		// a non-index entry.
		if (bundle != null) {
			gameDetailBean=(GameDetailBean)bundle.getSerializable("bean");
			enterPath=bundle.getString("enter_path","");
			isFromIndex=bundle.getBoolean("isFromIndex",false);
		}
	}

	@RequiresApi(api=Build.VERSION_CODES.M)
	@Override
	public void initViews(View view) {
		// Looks up every view field used later and wires the click handlers, then prepares the
		// banner pager and recommend grid.
		initialized=true;
		//相关游戏模块
		relatedLayout1=(LinearLayout)findViewById(R.id.ll_related_game);
		relatedLayout2=(LinearLayout)findViewById(R.id.ll_related_game2);
		//简介（折叠/展开）
		descriptionText=(TextView)findViewById(R.id.tv_gamedetail);
		// The text and the ll_showmore area both reach onClick, which toggles the description.
		descriptionText.setOnClickListener(this);  //折叠/展开介绍
		showMoreIcon =(TextView)findViewById(R.id.tv_showmore);
		showMoreLayout =(View) findViewById(R.id.ll_showmore);
		findViewWithListener(R.id.ll_showmore);//点击事件
		showMoreText=(TextView)findViewById(R.id.tv_showmore_text);
		//游戏信息（游戏类型 ，游戏品牌，游戏兼容）
		gameTypeText=(TextView)findViewById(R.id.tv_gametype);//游戏类型
		gameBrandText=(TextView)findViewById(R.id.tv_gamebrand);//游戏品牌
		gameCompatibleText=(TextView)findViewById(R.id.tv_gamepatible);//游戏兼容
		//播放器
		videoPlayerBuilder=new GSYVideoOptionBuilder();
		//初始化viewpager
		bannerPager=(CustomViewPager)findViewById(R.id.index_banner_viewpager);//图片轮播Banner
		gameIconView=(ImageView)findViewById(R.id.iv_item_game);//游戏图标
		gameNameText=(TextView)findViewById(R.id.tv_item_game);//游戏名称
		categoryText1=(TextView)findViewById(R.id.tv_item_category1);//游戏标签1
		categoryText2=(TextView)findViewById(R.id.tv_item_category2);//游戏标签2
		categoryText3=(TextView)findViewById(R.id.tv_item_category3);
		categoryText4=(TextView)findViewById(R.id.tv_item_category4);
		languageText=(TextView)findViewById(R.id.tv_item_language);//游戏语言
		maskView=(View) findViewById(R.id.mask_view);
		gameItemView=(ShouYouItemView2)findViewById(R.id.shouYouItemView);//游戏说详情数据
		downloadView=(GameDetailDownLoadView)findViewById(R.id.gameDetailDownLoadView);//游戏详情-下载按钮
		final NestedScrollView nestedScrollView=(NestedScrollView)findViewById(R.id.nestedScrollView);//滚动布局
		indicator=(TransformerIndicator)findViewById(R.id.indicator);
		tipsText=(TextView)findViewById(R.id.tv_tips);//游玩必读
		tipsLayout=(View) findViewById(R.id.tips_layout);
		View closeImageView=(View) findViewById(R.id.close_tips);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only changes visibility; the next onLoadData shows the tips again if the game
				// has tips text.
				tipsLayout.setVisibility(View.GONE);
			}
		});
		//相关版块
		relatedContentLayout=(View) findViewById(R.id.xiangguangneirong);
		hotPostLayout=(LinearLayout)findViewById(R.id.hot_post_layout);
		//关注
		followButton=(TextView)findViewById(R.id.follow_text);
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to the main page instead of triggering a follow
				// request.
				if (isLoggedIn()){
					followRegion(followState);
				}else{
					FragmentLauncher.openMainPage(getActivity());
				}
			}
		});
		postLayout=(View) findViewById(R.id.post_layout);
		View morePost=(View) findViewById(R.id.more_text);
		morePost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts CommonEvent 4 at once and CommonEvent 5 about 202 ms later, then finishes
				// the host activity. The delayed post runs through the fragment's handler after
				// finish has been called.
				BusProvider.post(new CommonEvent(4));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BusProvider.post(new CommonEvent(5));
					}
				},202);
				getActivity().finish();
			}
		});
		// initBanner uses bannerPager and gameItemView, so it has to run after their lookups.
		initBanner();
		initRecommendLayout();
	}

	/**
	 *  猜你喜欢
	 *
	 */
	private void initRecommendLayout() {
		// Sets up the hidden recommend panel: a three-column grid bound to recommendGames, plus a
		// view whose tap slides the panel out.
		recommendLayout=(View) findViewById(R.id.recommend_layout);
		View recommendView=(View) findViewById(R.id.view);
		recommendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRecommendLayout();
			}
		});
		RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
		GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),3);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addItemDecoration(new TopSpacingDecoration(3,0,0));
		recommendAdapter=new GameInfoListAdapter(getContext(),recommendGames);
		recyclerView.setAdapter(recommendAdapter);
	}

	//下载其他游戏，猜你喜欢布局弹出
	@Subscribe
	public void downLoadRecommend(DownLoadRecommendEvent event){
		// Runs for each DownLoadRecommendEvent; an empty JSON payload is ignored. Otherwise the
		// game JSON is parsed only for its package name. That name goes to loadAboutGames together
		// with the JSON of the user's own games from GameListManager, and a successful load shows
		// the panel.
		String gameJson = event.getGameInfoJson();
		if (!TextUtils.isEmpty(gameJson)){
			GameInfoList gameInfoList = new Gson().fromJson(gameJson, GameInfoList.class);
			String gamesId2 = GameListManager.getInstance().buildMineGameJson();
			Log.d("allGame-log", "" + gamesId2);
			loadAboutGames(gameInfoList.getPackname(), gamesId2);
		}
	}

	private void showRecommendLayout() {
		// Made visible before the enter animation starts so the animation is drawn.
		recommendLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter1);
		recommendLayout.startAnimation(animation);
	}

	private void hideRecommendLayout() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit1);
		recommendLayout.startAnimation(animation);
		// The listener sets GONE only when the exit animation ends, so the panel stays visible
		// while it slides out.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				recommendLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private boolean isLoggedIn() {
		// Login is judged by the stored account name: an empty result after StringUtils.decode
		// means logged out. The follow click and the initial follow state both rely on this check.
		return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs
				.getInstance().getString("key_account_name", "")));
	}

	/**
	 * 社区-热门版块-关注/取消关注
	 *
	 */

	private void followRegion(final int followStatus) {
		// Does nothing when the game has no region info. The request carries the device id,
		// account name and region id. followStatus is not sent; it only decides how the button
		// flips when the call succeeds.
		if (regionInfo!=null){
           String accountId = StringUtils.decode(DefaultPrefs
                   .getInstance().getString("key_account_name", ""));
           ParamBuilder builder=new ParamBuilder().addDeviceId().addParam(accountId).addParam(regionInfo.getRegionId());
           String url= ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),"gameToFollowRegion",builder);
           String followKey = ApiUrlBuilder.hashParams("gameToFollowRegion","followregion","follow");
			// Caching is off and the network is forced, so each tap reaches the server. The
			// request is tagged with a key built from the hashed gameToFollowRegion parameters.
			new RequestBuilder()
					.setTag(createRequestKey(new String[]{followKey}))
					.setRequestUrl(url)
					.setUseCache(false)
					.setForceNetwork(true)
					.build().executeWithTag(new ResponseCallback<BaseDataResult1<String>>() {
				@Override
				public void onSuccess(BaseDataResult1<String> model, boolean isCache) {
					// Example: the button shows 已关注 with state 1. On success it becomes + 关注 with
					// state 2, and the next tap sends 2, which flips it back to 已关注 and state 1.
					if (followStatus==1){//当前显示为已关注，变为取消关注
						followButton.setText("+ 关注");
						followButton.setBackground(getResources().getDrawable(R.drawable.bg_ffb22c2d));
						followState=2;
					}else{//当前显示为取消关注，变为已关注
						followButton.setBackground(getResources().getDrawable(R.drawable.bg_1affffff_r10));
						followButton.setText("已关注");
						followState=1;
					}
					Log.d("follow-log", "onSuccess: "+new Gson().toJson(model));
				}
				@Override
				public void onFailed(BaseDataResult1<String> model) {
					// Failures, empty data and error codes only log, so the button keeps its
					// current text and state.
					Log.d("follow-log", "onFailed: "+new Gson().toJson(model));
				}
				@Override
				public void onEmptyData() {
					super.onEmptyData();
				}
				@Override
				public void onErrorCode(int errorCode) {
					super.onErrorCode(errorCode);
					Log.d("follow-log", "onError: "+ errorCode);
				}
				@Override
				public void onResponse(String tag, int errorCode) {
					super.onResponse(tag, errorCode);
					Log.d("follow-log", "response: "+tag);
				}
			},"gameToFollowRegion");
		}
	}

	/**
	 * 加载相关游戏
	 *
	 */

	private void loadAboutGames(String packageName, String games) {
		// Sends with method 1 to the public URL, passing the parameters from
		// ApiUrlBuilder.buildParams as headers. The parameters are, in order: the device id, the
		// package name, the integer 9 and the games JSON.
		Log.d("aboutGame-log", "##: "+games);
		ParamBuilder paramBuilder = new ParamBuilder().addDeviceId().addParam(packageName).addIntParam(9).addParam(games);
		HashMap<String, String> params = ApiUrlBuilder.buildParams("aboutGameList", paramBuilder);
		new RequestBuilder().setRequestUrl(AppUrls.getPubUrl()).setHeaders(params).setMethod(1).setForceNetwork(true).build().executeWithTag(new ResponseCallback<PageItem<GameInfoList>>() {
			@Override
			public void onSuccess(PageItem<GameInfoList> model, boolean isCache) {
				Log.d("aboutGame-log", "onSuccess: "+new Gson().toJson(model));
				// Rows are copied into the adapter's own list after clearing it, so a second event
				// replaces the grid contents instead of appending. The panel is shown only after
				// this success path.
				List<GameInfoList> rows = model.getData().getRows();
				recommendGames.clear();
				for (int i=0; i<rows.size(); i++){
					GameInfoList gameInfoList = rows.get(i);
					recommendGames.add(gameInfoList);
				}
				recommendAdapter.setGames(recommendGames);
				showRecommendLayout();
			}

			@Override
			public void onFailed(PageItem<GameInfoList> model) {
				// Failure, empty data and error codes only log, so the recommend panel stays
				// hidden.
				Log.d("aboutGame-log", "onFailed: "+new Gson().toJson(model));
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
				Log.d("aboutGame-log", "onEmpty");
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				Log.d("aboutGame-log", "onError: "+ errorCode);
			}

			@Override
			public void onResponse(String tag, int key) {
				super.onResponse(tag, key);
				Log.d("aboutGame-log", "response: "+tag);
			}
		},"aboutGameList");
	}

	/**
	 * A null or empty list hides the post section. Each post appends one inflated hot_post row to
	 * hotPostLayout, after any rows the layout already holds; tapping a row opens the post URL in
	 * CommonWebviewActivity.
	 */
	private void showHotPosts(List<GameInfoList.RegionPost> defaultPosts) {
		if (defaultPosts!=null){
			if (defaultPosts.size()==0){
				postLayout.setVisibility(View.GONE);
			}else{
				postLayout.setVisibility(View.VISIBLE);
			}
			for (final GameInfoList.RegionPost post:defaultPosts) {
				View itemView = LayoutInflater.from(getContext()).inflate(R.layout.hot_post, null);
				TextView postNameText=(TextView) itemView.findViewById(R.id.postname_text);
				postNameText.setText(""+post.getPostName());
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonWebviewActivity.startWithUrl(getContext(),post.getUrl());
					}
				});
				//添加到布局中
				hotPostLayout.addView(itemView);
			}
		}else{
			postLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加ViewPager（轮播图，视频View，图片View）
	 *
	 */

	private void initBanner() {
		// The adapter wraps bannerViews itself, so onLoadData fills the list and calls
		// notifyDataSetChanged instead of creating a new adapter.
		bannerViews=new ArrayList<>();
		bannerAdapter=new ImagePagerAdapter(bannerViews);
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
		gameItemView.setDescVisible(true);
	}

	@Override
	protected void onLoadData() {
		// All binding runs inside one try block: any exception is printed and the rest of the
		// binding is skipped. Only the first row of the bean is used.
		super.onLoadData();
		try {
		if (gameDetailBean != null) {
			// get(0) throws when rows is empty, and the catch below then leaves every view
			// unbound.
			final GameInfoList gameInfoList = gameDetailBean.getData().getRows().get(0);
			Log.d("DetailInfoFragment##", new Gson().toJson(gameInfoList));
			//加载轮播图游戏小图标
			GlideUtils.loadRoundedImage(gameIconView, gameInfoList.getIconpath(), 30, R.mipmap.logo_dortabex);//加载游戏小图标
			gameNameText.setText(gameInfoList.getGamename());//游戏名称
			regionInfo = gameInfoList.getBbsRegionInfo();
			Log.d("DetailInfoFragment##", regionInfo != null ? regionInfo.getIsFollow()+"" : "null");
			// Logged-out users always see + 关注 with state 2, whatever the region's isFollow says.
			// Logged-in users see 已关注 only when isFollow is 1.
			if (isLoggedIn()){
				if (regionInfo!=null&&regionInfo.getIsFollow()==1){//已经关注
					followState=1;
			    	followButton.setBackground(getResources().getDrawable(R.drawable.bg_1affffff_r10));
					followButton.setText("已关注");
				}else{//未关注
                    followState=2;
					followButton.setText("+ 关注");
					followButton.setBackground(getResources().getDrawable(R.drawable.bg_ffb22c2d));
				}
			}else{
				followState=2;
                followButton.setText("+ 关注");
                followButton.setBackground(getResources().getDrawable(R.drawable.bg_ffb22c2d));
			}
			// The button is hidden only when region info exists with an empty id. With no region
			// info it stays visible, but followRegion then does nothing.
			if (regionInfo!=null&&TextUtils.isEmpty(regionInfo.getRegionId())){
				followButton.setVisibility(View.GONE);
			}else{
				followButton.setVisibility(View.VISIBLE);
			}
			List<GameInfoList.SignArr> signArr = gameInfoList.getSignArr();
			// Tags are placed by position: 0 and 1 go to the first two category views, 2 to the
			// language view, and 3 and 4 to the extra views, which are made visible. Tags past
			// index 4 are not shown. A tap opens the tag list with the type swapped by
			// reverseSignType.
			if (signArr != null) {
				for (int i = 0; i < signArr.size(); i++) {
					final GameInfoList.SignArr sign = signArr.get(i);
					if (i == 0) {
						categoryText1.setText(sign.getName());
						categoryText1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentLauncher.openFragment4210(getContext(), reverseSignType(sign.getType()), sign.getId(), sign.getName());
							}
						});
					} else if (i == 1) {
						categoryText2.setText(sign.getName());
						categoryText2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentLauncher.openFragment4210(getContext(), reverseSignType(sign.getType()), sign.getId(), sign.getName());
							}
						});
					} else if (i == 2) {
						languageText.setText(sign.getName());//语言
						languageText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentLauncher.openFragment4210(getContext(), reverseSignType(sign.getType()), sign.getId(), sign.getName());
							}
						});
					}
					else if (i == 3) {
						categoryText3.setText(sign.getName());
						categoryText3.setVisibility(View.VISIBLE);
						categoryText3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentLauncher.openFragment4210(getContext(), reverseSignType(sign.getType()), sign.getId(), sign.getName());
							}
						});
					}
					else if (i == 4) {
						categoryText4.setText(sign.getName());
						categoryText4.setVisibility(View.VISIBLE);
						categoryText4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentLauncher.openFragment4210(getContext(), reverseSignType(sign.getType()), sign.getId(), sign.getName());
							}
						});
					}
				}
			}
			showHotPosts(gameInfoList.getRegionPost());
			// The tips block is made visible only for non-empty tips text.
			if (!TextUtils.isEmpty(gameInfoList.getGameTips())){
				tipsLayout.setVisibility(View.VISIBLE);
				tipsText.setText(""+gameInfoList.getGameTips());//游玩必读
			}
			List<ShuoyouDetail> datas1 = new ArrayList<>();

			// Each SayGame becomes a ShuoyouDetail. When there are none, both the item view and
			// the related-content block are hidden.
			if (gameInfoList.getSayGame() != null) {
				List<GameInfoList.SayGame> sayGame = gameInfoList.getSayGame();
				for (int i = 0; i < sayGame.size(); i++) {
					GameInfoList.SayGame item = sayGame.get(i);
					datas1.add(new ShuoyouDetail(item));
				}
			}
			gameItemView.setData(datas1);
			if (datas1.size()>0){
				gameItemView.setVisibility(View.VISIBLE);
				relatedContentLayout.setVisibility(View.VISIBLE);
			}else{
				gameItemView.setVisibility(View.GONE);
				relatedContentLayout.setVisibility(View.GONE);
			}
			//下载游戏
			if (gameInfoList!=null&&enterPath!=null){//区分进入游戏详情的入口
				if (isFromIndex&&enterPath.equals("index")){
					downloadView.bindGame(gameInfoList,"index_recommend_detail",true,false);
				}else{
					downloadView.bindGame(gameInfoList,"default",true,false);
				}
			}
			//图片
			String bannerStr = gameInfoList.getBanner();
			// Image type 1, also used when the field is null, shows the horizontal image view. Any
			// other value uses the vertical view with its own placeholder.
			String imgType="1"; //默认是横屏图片
			if (gameInfoList.getImg_type()!=null){
				imgType=gameInfoList.getImg_type();
			}
			if (bannerStr != null) {
				// Splitting also appends to previewInfos, so it happens before the context check.
				// A null context returns here and skips bindRelatedGames as well.
				String[] imageUrls = splitImageUrls(bannerStr);
				if (context==null){
					return;
				}
				LinearLayout group = (LinearLayout)findViewById(R.id.id_gallery);
				//视频地址
				videoInfo=gameInfoList.getVideoInfo();
				// A video page is built only when the video has a source. It is added before the
				// images, so it becomes page 0.
				if (videoInfo!=null&&!TextUtils.isEmpty(videoInfo.getSource())){
					View videoView=LayoutInflater.from(context).inflate(R.layout.gamedetail_video,group,false);
					videoPlayer=(GameDetailVideoPlayer)videoView.findViewById(R.id.detail_player);
					setupVideoPlayer();
					loadVideoSource();
					//添加视频View
					bannerViews.add(videoView);
				}
				int number = imageUrls.length;
				int shouldBanner;
				// When video plus image pages total 2 or 3, the image pages are doubled. Example:
				// 1 video and 2 images make 3, so number becomes 4 and the loop adds image pages
				// for URL indexes 0, 1, 0, 1.
				if (bannerViews.size()+number==2||bannerViews.size()+number==3){//编辑2张，banner数量变成4张
					number=number*2+0;
					shouldBanner=1;
				}else{
					shouldBanner=0;
				}
				for (int i = 0; i < number; i++) {
					View view = LayoutInflater.from(context).inflate(R.layout.gamedetail_image, group, false);
					ImageView horizontalImageView= (ImageView) view.findViewById(R.id.ivImage);
					ImageView verticalImageView= (ImageView) view.findViewById(R.id.ivImage_vertical);
					if (imgType.equals("1")){
						horizontalImageView.setVisibility(View.VISIBLE);
						verticalImageView.setVisibility(View.GONE);
						// i modulo the URL count picks the URL, so the doubled pages reuse the
						// same images.
						GlideUtils.loadImageWithResId(horizontalImageView,imageUrls[i%imageUrls.length],R.mipmap.category_default);
					}else{
						horizontalImageView.setVisibility(View.GONE);
						verticalImageView.setVisibility(View.VISIBLE);
						GlideUtils.loadImageWithResId(verticalImageView,imageUrls[i%imageUrls.length],R.mipmap.category_default_ver);
                     }
					// This copies the wrapped loop index into a final local for the click listeners,
					// which run later.
					final int position=i%imageUrls.length;
					// The wrapped index matches the URL's place in previewInfos, so a doubled page
					// opens the preview on its original image.
					horizontalImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showImagePreview(position);
						}
					});
					verticalImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showImagePreview(position);
						}
					});
					//添加图片View
					bannerViews.add(view);
				}
				//添加到指示器中
				indicator.setIndicatorCount(shouldBanner!=0?(bannerViews.size()-number/2):bannerViews.size());
				// A lone page with no doubling hides the indicator; INVISIBLE keeps its space in
				// the layout.
				if (shouldBanner==0&&bannerViews.size()==1){
					indicator.setVisibility(View.INVISIBLE);
				}
				indicator.setViewPager(bannerPager);
				bannerAdapter.notifyDataSetChanged();
			}
			//设置游戏信息（相关游戏，游戏简介，游戏类型，游戏品牌，游戏兼容）
			bindRelatedGames(gameDetailBean);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Swaps type 1 and 2 before a tag list is opened; any other value, including null, comes back
	 * unchanged. Example: 1 becomes 2, and 3 stays 3.
	 */
	private String reverseSignType(String type) {
		String major=type;
		if ("1".equals(type)) {
			major = "2";
		} else if ("2".equals(type)) {
			major = "1";
		}
		return major;
	}

	public void loadVideoSource() {//视频解析

		// Needs videoInfo and videoPlayer to be set, as onLoadData does just before calling this.
		// It requests the real address for the video's source and vid, reads data.rows.sourceUrl
		// from the JSON, and hands it to the player with caching on.
		ParamBuilder paramBuilder=new ParamBuilder().addDeviceId().addParam(videoInfo.getSource()).addParam(videoInfo.getVid());
		String url= ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),"getVideoSource",paramBuilder);

		new RequestBuilder().setForceNetwork(true)
				.setCacheKey(ApiUrlBuilder.hashParams("getVideoSource", ""))
				.setRequestUrl(url).build().execute(new JsonResponseCallback<String>() {
			@Override
			public void onSuccess(String responseBean,boolean isCache) {
				try {
					JSONObject jsonObject=new JSONObject(responseBean);
					JSONObject data=jsonObject.getJSONObject("data");
					JSONObject rows=data.getJSONObject("rows");
					String sourceUrl=rows.getString("sourceUrl");
					videoPlayer.setUp(sourceUrl, true, "");
					/*判断当前连接是否wifi,自动播放视频*/
					ZApplication.runDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (CommonUtil.isWifiConnected(ZApplication.getAppContext())&&videoPlayer!=null) {
									videoPlayer.onClick(videoPlayer.getStartButton());
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					},500);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onEmptyData() {
				super.onEmptyData();
			}
			@Override
			public void onFailed(String responseBean) {}
			@Override
			public void onErrorCode(int errorCode) {}
		});
	}

	/**
	 * 初始化播放器的一些控件样式
	 */
	private void setupVideoPlayer() {
		// Configures the player: a center-cropped thumbnail from the video picture, tap on the
		// thumbnail to play, no touch gestures, caching while playing, and auto rotation with
		// landscape locked in full screen. An exception is printed and can leave the setup partly
		// done.
		try {
			videoPlayer.setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GlideUtils.loadImageWithResId(imageView, videoInfo.getPic(), R.mipmap.category_default);
			videoPlayerBuilder.setThumbPlay(true).setUrl("1").setThumbImageView(imageView).
					setIsTouchWiget(false).setCacheWithPlay(true).setRotateViewAuto(true)
					.setLockLand(true).
					setShowFullAnimation(true).
					setNeedLockFull(true).
					setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
				@Override
				public void onPrepared(String url, Object... objects) {
					super.onPrepared(url, objects);
					// Each time a video becomes ready it starts muted, and the voice icon is
					// refreshed to match.
					GSYVideoManager.instance().setNeedMute(true);
					videoPlayer.updateVoiceIcon();
				}
				@Override
				public void onAutoComplete(String url, Object... objects) {
					super.onAutoComplete(url, objects);
					try {
						// On completion the player leaves window full screen and is muted again.
						GSYVideoManager.backFromWindowFull(getActivity());
						GSYVideoManager.instance().setNeedMute(true);
						videoPlayer.updateVoiceIcon();
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onEnterFullscreen(String url, Object... objects) {
					super.onEnterFullscreen(url, objects);
					// Entering or leaving full screen keeps the current mute flag and refreshes
					// the icon, so the icon matches the sound in either mode.
					if (!GSYVideoManager.instance().isNeedMute()) {
						GSYVideoManager.instance().setNeedMute(false);
					} else {
						GSYVideoManager.instance().setNeedMute(true);
					}
					videoPlayer.updateVoiceIcon();
				}

				@Override
				public void onQuitFullscreen(String url, Object... objects) {
					super.onQuitFullscreen(url, objects);
					if (!GSYVideoManager.instance().isNeedMute()) {
						GSYVideoManager.instance().setNeedMute(false);
					} else {
						GSYVideoManager.instance().setNeedMute(true);
					}
					videoPlayer.updateVoiceIcon();
				}
			}).build(videoPlayer);
			videoPlayer.getTitleTextView().setVisibility(View.GONE);
			videoPlayer.getBackButton().setVisibility(View.GONE);
			// The full-screen button opens window full screen through enterFullScreen.
			videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterFullScreen(videoPlayer);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns false when no video page was built. Otherwise it asks GSYVideoManager to leave
	 * window full screen and returns whether it did, so calling it also exits full screen.
	 */
	public boolean isVideoFullScreen(){
		if (videoPlayer==null){
			return false;
		}
		return GSYVideoManager.backFromWindowFull(getActivity());
	}

	private void enterFullScreen(GameDetailVideoPlayer cityVideoPlayer) {
		cityVideoPlayer.startWindowFullscreen(getActivity(), false, true);
	}

	private void showImagePreview(int position) {
		// Opens the shared previewInfos list at the given index, with single-fling close and a
		// numeric indicator.
		GPreviewBuilder.from(getActivity())
				.setData(previewInfos)
				.setCurrentIndex(position)//当前图片的位置
				.setSingleFling(true)
				.setType(GPreviewBuilder.IndicatorType.Number)
				.start();
	}

	@Override
	public void onPause() {
		// The GSY manager is shared, so pausing and resuming it here ties playback to the
		// fragment's visibility.
		super.onPause();
		GSYVideoManager.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GSYVideoManager.onResume();
	}

	@Override
	public void onClick(View v)
	{
		// Calls the base handler first, then toggles the description when the text or the
		// show-more area was tapped.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.ll_showmore:
			case R.id.tv_gamedetail:
				toggleDescription();
				break;
		}
	}

	private void toggleDescription()
	{
		// Animates the description height over 350 ms between three lines and the full text,
		// rotates the arrow 180 degrees and swaps the label. Example: 10 lines at 40 px with a
		// current height of 120 gives an offset of 400 - 120 = 280 when expanding, and 120 - 400 =
		// -280 when collapsing.
		isExpanded=!isExpanded;
		// Clearing a running animation first makes getHeight report the height already reached, so
		// a quick second tap animates from that point.
		descriptionText.clearAnimation();
		final int oldHeight=descriptionText.getHeight();
		int offset=0;
		if (isExpanded)
		{
			offset=descriptionText.getLineCount()*descriptionText.getLineHeight()-oldHeight;
			//图标旋转180度
			RotateAnimation rotate=new RotateAnimation(0,180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotate.setDuration(350);
			// Fill-after keeps the arrow at its end angle, because the rotation does not change
			// the view itself.
			rotate.setFillAfter(true);
			showMoreIcon.startAnimation(rotate);
			showMoreText.setText(getResources().getString(R.string.close));
			maskView.setVisibility(View.GONE);
		}else{
			offset=descriptionText.getLineHeight()*3-oldHeight;
			RotateAnimation rotate=new RotateAnimation(180,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotate.setDuration(350);
			rotate.setFillAfter(true);
			showMoreIcon.startAnimation(rotate);
			showMoreText.setText(getResources().getString(R.string.open));
			// On collapse the fade mask comes back only when the text is longer than the visible
			// lines.
			if (isTextOverflow){
				maskView.setVisibility(View.VISIBLE);
			}
		}
		final int finalOffset=offset;
		Animation animation=new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime,Transformation t)
			{
				// The height moves with the interpolated time, from oldHeight to oldHeight plus
				// the offset.
				descriptionText.setHeight((int)(oldHeight + finalOffset*interpolatedTime));
			}
		};
		animation.setDuration(350);
		descriptionText.startAnimation(animation);
	}
	/*是否显示展开/收拢按钮*/
	protected void setDescription(final int linesLimit, String string) {
		// Fixes the height to linesLimit lines, then checks for overflow in a posted runnable,
		// once the text has been laid out and its line count is known. With more lines than the
		// limit, the show-more area and fade mask appear; otherwise both are hidden.
		descriptionText.setText(string);
		descriptionText.setHeight(linesLimit*descriptionText.getLineHeight());
		showMoreIcon.post(new Runnable()
		{
			@Override
			public void run()
			{
				isTextOverflow=descriptionText.getLineCount()>linesLimit;
				showMoreLayout.setVisibility(descriptionText.getLineCount()>linesLimit?View.VISIBLE:View.GONE);
				maskView.setVisibility(descriptionText.getLineCount()<=linesLimit?View.GONE:View.VISIBLE);
			}
		});
	}

	public void bindRelatedGames(GameDetailBean gameDetailBean) {
		// The guard checks the field, not the parameter; onLoadData passes the field itself. The
		// info texts and the description always come from row 0.
		if (this.gameDetailBean==null){
			return;
		}
 		relatedGames = gameDetailBean.getData().getRelate();
 		gameTypeText.setText(gameDetailBean.getData().getRows().get(0).getTypename());
		gameBrandText.setText(gameDetailBean.getData().getRows().get(0).getAgent());
		gameCompatibleText.setText(gameDetailBean.getData().getRows().get(0).getCompatible());
		setDescription(3,gameDetailBean.getData().getRows().get(0).getDescript());
		// Related games are shown only when exactly eight arrive: items 0-3 in the first row and
		// 4-7 in the second. Each row is centered, and every item gets a px60 right margin except
		// the last in each row. Any other count leaves both rows empty.
		if (relatedGames != null && relatedGames.size() == 8) {
			for (int i = 0; i < 4; i++) {
				RelativeItemView videoItemView = new RelativeItemView(context,"game_detail_item");
				//每个RelativeItemView指定不同的宽高
				LinearLayout.LayoutParams itemTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i==3){
					itemTextLayoutParams.setMargins(0, 0, 0, 0);
				}else{
					itemTextLayoutParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px60), 0);
				}
				videoItemView.bind(relatedGames.get(i),false);
				videoItemView.setLayoutParams(itemTextLayoutParams);
				relatedLayout1.setGravity( Gravity.CENTER_HORIZONTAL);
				relatedLayout1.addView(videoItemView);
			}
			// Here getRelate is the same eight-item list, so this loop covers indexes 4 through 7.
			for (int i = 4; i < gameDetailBean.getData().getRelate().size(); i++) {
				RelativeItemView videoItemView = new RelativeItemView(context,"game_detail_item");
				//每个RelativeItemView指定不同的宽高
				LinearLayout.LayoutParams itemTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (i==7){
					itemTextLayoutParams.setMargins(0, 0, 0, 0);
				}else{
					itemTextLayoutParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px60), 0);
				}
				videoItemView.bind(relatedGames.get(i),false);
				videoItemView.setLayoutParams(itemTextLayoutParams);
				relatedLayout2.setGravity( Gravity.CENTER_HORIZONTAL);
				relatedLayout2.addView(videoItemView);
			}
		}
	}

	public String[] splitImageUrls(String urlString) {
		// Splits on commas without trimming, and appends one ThumbViewInfo per piece to
		// previewInfos. Example: a,b gives two URLs and two preview entries.
		String[] splitText = urlString.split(",");
		for (String item : splitText) {
			previewInfos.add(new ThumbViewInfo(item));
		}
		return splitText;
	}

	@Override
	public void onDestroy() {
		// Stops both view animations and drops the bean, then releases every video in the shared
		// GSY manager after the base destroy has run.
		try {
			if (descriptionText!=null){
				descriptionText.clearAnimation();
			}
			if (showMoreIcon!=null){
				showMoreIcon.clearAnimation();
			}
			gameDetailBean = null;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		super.onDestroy();
		GSYVideoManager.releaseAllVideos();
	}

	@Override
	public boolean shouldReload() {
		// Reports true to the base fragment's reload check on every call.
		return true;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.gamedetailinfo;
	}

}
