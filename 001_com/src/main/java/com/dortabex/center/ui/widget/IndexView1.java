package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.IconListBean;
import com.dortabex.center.bean.NoticeBean;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DrawLayoutEvent;
import com.dortabex.center.business.otto.LoginOutEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的热门游戏, 轮播图, 公告等
 */
public class IndexView1 extends LinearLayout implements View.OnClickListener {
	private IndexBannerView bannerView;
	private ViewFlipper noticeFlipper;
	private RelativeLayout icon1Layout;
	private RelativeLayout icon2Layout;
	private RelativeLayout icon3Layout;
	private RelativeLayout icon4Layout;

	private TextView icon1Text;
	private TextView icon2Text;
	private TextView icon3Text;
	private TextView icon4Text;
	private ImageView icon1Image;
	private ImageView icon2Image;
	private ImageView icon3Image;
	private ImageView icon4Image;

	private View noticeLayout;
	private Context context;
	/**
	 * Starts at 3 and is not changed in this class.
	 */
	private int visibleIconCount = 3;
	private List<NoticeBean> noticeList;
	private ImageView bgImage;
	private List<IconListBean> iconList;
	public Map<String, Bitmap> bitmapCache = new HashMap<>();
	private ImageView homeImage;
	private View countLayout;
	private TextView countText;
	/**
	 * Passed to the "my games" screen. It becomes 1 only after a non-empty game list loads, and
	 * this class never sets it back to 0.
	 */
	private int myGameState = 0;  // 是否是我的游戏具有数据0无数据  1有数据

	/**
	 * The constructors do not chain to each other, so each one must call initViews itself.
	 */
	public IndexView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public IndexView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public IndexView1(Context context) {
		super(context);
		initViews();
	}

	/**
	 * 初始化各个按钮ui
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_index_banner1, this);
		bannerView = ViewFinder.findView(this, R.id.index_banner_view);
		noticeFlipper = ViewFinder.findView(this, R.id.vf_index_notice, this);
		icon1Layout = ViewFinder.findView(this, R.id.ll_icon1, this);

		icon1Image = ViewFinder.findView(this, R.id.iv_icon1);
		icon1Text = ViewFinder.findView(this, R.id.tv_icon1);

		icon2Layout = ViewFinder.findView(this, R.id.ll_icon2, this);
		icon2Image = ViewFinder.findView(this, R.id.iv_icon2);
		icon2Text = ViewFinder.findView(this, R.id.tv_icon2);

		icon3Layout = ViewFinder.findView(this, R.id.ll_icon3, this);
		icon3Image = ViewFinder.findView(this, R.id.iv_icon3);
		icon3Text = ViewFinder.findView(this, R.id.tv_icon3);

		icon4Layout = ViewFinder.findView(this, R.id.ll_icon4, this);
		icon4Image = ViewFinder.findView(this, R.id.iv_icon4);
		icon4Text = ViewFinder.findView(this, R.id.tv_icon4);

		noticeLayout = ViewFinder.findView(this, R.id.index_notice_layout);
		context = getContext();

		setBackgroundColor(getResources().getColor(R.color.transparent));
		bgImage = (ImageView) findViewById(R.id.bg_image);

		findViewById(R.id.search_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentLauncher.openFragment4113(getContext(), null);
			}
		});
		// 我的游戏
		findViewById(R.id.my_game_list).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentLauncher.openFragment4211(getContext(), myGameState);
			}
		});
		// 点击头像打开抽屉
		homeImage = (ImageView) findViewById(R.id.home);
		homeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				BusProvider.post(new DrawLayoutEvent());
			}
		});
		// Loaded with the application context, so the request is not tied to the lifecycle of the
		// hosting screen.
		Glide.with(ZApplication.getAppContext())
				.load(R.mipmap.index_prize)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(icon3Image);

		countLayout = findViewById(R.id.count_layout);
		countText = (TextView) findViewById(R.id.txt_count);
		//适配刘海屏
		String il = DefaultPrefs.getInstance().getString("HasNotch","");
		boolean notch = false;
		int notchHeight = 0;
		if (!TextUtils.isEmpty(il)){
			String[] split = il.split("#");
			if (split.length >= 2){
				notch = "true".equals(split[0]);
				notchHeight = Integer.parseInt(split[1]);
			}
		}
		if (notch && notchHeight > 0) {
			// 头部与搜索栏高度各增加刘海高度的一半
			RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.root_head_layout);
			// The casts require both bars to sit in a LinearLayout. The height is assumed to be a
			// fixed pixel size, not a MATCH_PARENT or WRAP_CONTENT constant.
			LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
			// Integer half: for a height of 81, each bar grows by 40.
			int halfNotch = notchHeight / 2;
			headParams.height = headParams.height + halfNotch;
			headLayout.setLayoutParams(headParams);
			RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.root_search_layout);
			LinearLayout.LayoutParams searchParams = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
			searchParams.height += halfNotch;
			searchLayout.setLayoutParams(searchParams);

		}
		loadGameCount();//加载我的游戏个数

		refreshAvatar();
	}

	private void refreshAvatar() {
		// Counts as logged in only when the stored account name is non-empty.
		if (isLoggedIn()){
			String userInfoStr = DefaultPrefs.getInstance().getString("key_account_info", "");
			UserInfo.DataBean userInfo = new Gson().fromJson(userInfoStr,UserInfo.DataBean.class);
			if (userInfo.getPortrait() != null) {
				String url = userInfo.getPortrait();
				// The "http" prefix also matches "https". Any other value is treated as a
				// server-relative path and is appended to AppUrls.baseUrl.
				if (url.startsWith("http") || url.startsWith("https")) {
				} else {
					url = AppUrls.baseUrl + url;
				}
				GlideUtils.loadImageTransformed(homeImage, url, R.mipmap.home1);
			} else {
				// With no portrait, an empty URL is passed together with the home1 fallback.
				GlideUtils.loadImageTransformed(homeImage, "", R.mipmap.home1);
			}
		} else {
			GlideUtils.loadImageTransformed(homeImage, "", R.mipmap.home1);
		}
	}

	//用户信息修改的消息
	@Subscribe
	public void refreshUserInfo(UserInfoChangeEvent event) {
		refreshAvatar();
	}
	// 退出登录
	@Subscribe
	public void LoginOutMsg(LoginOutEvent event) {
		refreshAvatar();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached, so avatar refresh events are received only while the
		// view is in a window. Every register call is paired with the unregister in
		// onDetachedFromWindow.
		BusProvider.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		BusProvider.unregister(this);
		super.onDetachedFromWindow();
	}

	//是否登陆
	private boolean isLoggedIn() {
		return !TextUtils.isEmpty(StringUtils.nullToEmpty(DefaultPrefs.getInstance().getString(
				"key_account_name", "")));
	}

	//加载我的游戏列表并显示个数
	private void loadGameCount() {
		GameListManager.getInstance().getGameList(true, new GameListManager.GameListCallback() {

			@Override
			public void onEmpty() {
				onLoaded(null);
			}

			@Override
			public void onLoaded(List<GameInfoList> data) {
				try {
					// A null or empty list hides the badge. myGameState keeps its earlier value.
					if (data != null && data.size() > 0) {
						countLayout.setVisibility(View.VISIBLE);
						countText.setText(data.size() + "");
						myGameState = 1;
					} else {
						countLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(BaseResult baseResult) {

			}

			@Override
			public void onErrorCode(int statusCode) {

			}

			@Override
			public void onNotEnoughApps() {

			}
		});
	}

	/**
	 * 上下滑动嵌套布局
	 *
	 * @param parent
	 */
	public void setNestParent(ViewGroup parent) {
		bannerView.setNestParent(parent);
	}

	//=============================数据显示===============

	/**
	 * 设置图标列表的数据
	 */
	public void setData(List<IconListBean> iconList) {
		// A null list is ignored and the previous icon list is kept.
		if (null == iconList){
			return;
		}
		this.iconList = iconList;
			try {
				// Debug output only. The try block keeps an empty list from throwing out of
				// setData.
				LogUtils2.logDebug("#######Iconpath",this.iconList.get(0).getIconpath());
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * 展示公告
	 *
	 * @param noticeList
	 */
	public void setNoticeData(final List<NoticeBean> noticeList) {
		this.noticeList = noticeList;
				// A null list hides the notice bar and leaves the flipper's old pages in place.
				if (this.noticeList != null){
					if (noticeList.size() > 0) {
						this.noticeLayout.setVisibility(View.VISIBLE);
					} else {
						noticeLayout.setVisibility(View.GONE);
					}
					// 公告控件
					this.noticeFlipper.removeAllViews();
					for (int i = 0; i < this.noticeList.size(); i++) {
						View noticeItemLayout = View.inflate(this.context,
								R.layout.item_notice, null);
						TextView noticeTitle = (TextView) noticeItemLayout
								.findViewById(R.id.index_tv_title);
						noticeTitle.setText(noticeList.get(i).getDescribe());
						TextView noticeContent = (TextView) noticeItemLayout
								.findViewById(R.id.index_tv_content);
						noticeContent.setText("" + noticeList.get(i).getTitle());

						ImageView icon = (ImageView) noticeItemLayout.findViewById(R.id.icon);

						Glide.with(getContext()).load(noticeList.get(i).getIcon()).into(icon);


						// The index and flag type are captured when the page is built, so a click
						// uses the list passed to this call.
						final int position = i;
						final String flagType = noticeList.get(i).getFlag_type();
						this.noticeFlipper.addView(noticeItemLayout);
						noticeItemLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								final List<NoticeBean> _noticeList = noticeList;

								NoticeBean item = _noticeList.get(position);
								try {
									// A switch on a null String throws NullPointerException. That
									// exception, like one from a null item field, is caught below,
									// so the click does nothing.
									switch (flagType) {
										case "1":
											FragmentLauncher.openGameDetail(context, item.getUrl(), "default", false);
											break;
										case "2":
											if (item.getSubjectType() == 1) {
												FragmentLauncher.openFragment4192(context,item.getUrl());
											}else {
												Bundle bundle = new Bundle();
												bundle.putString("id",item.getUrl());
												bundle.putString("enter_type","From Banner");
												FragmentLauncher.openFragment4121(getContext(),bundle);
											}

											break;
										case "3":
											CommonWebviewActivity.startWithUrl(getContext(),item.getUrl());
											break;
										case "4":
											Intent sy = new Intent();
											sy.setClass(context, ShuoyouWebActivity.class);
											sy.putExtra("shuoyou_data", item.getContent());
											context.startActivity(sy);
											break;
										// Codes 5 and 10 both hand the URL to whatever external
										// app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is added
										// so the start does not depend on the type of context.
										case "5": // 网页
											Uri uri = Uri.parse(item.getUrl());
											Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
											intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent1);
											break;
										case "6":
											Intent intent = new Intent();
											intent.setClass(context, ActivePageActivity.class);
											intent.putExtra("url", item.getUrl());
											context.startActivity(intent);
											break;
										case "7"://跳转网页视频
											Bundle bundle = new Bundle();
											bundle.putString("vid",item.getUrl());
											FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), bundle);
											break;
										case "8":
											CommonWebviewActivity.startWithUrl(getContext(),item.getUrl());
											break;
										case "9":
											YouzanWebActivity.start(context, item.getUrl());
											break;
										case "10":
											Uri uri1 = Uri.parse(item.getUrl());
											Intent intent2 = new Intent(Intent.ACTION_VIEW,uri1);
											intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent2);
											break;
										case "11":
											LinkThirdUtils.openLink(item.getUrl());
											break;
										case "12":
											LinkThirdUtils.openLinkAlt(item.getUrl());
											break;
										case "13":
											// 跳转至游戏商店
											BusProvider.post(new ToShopEvent());
											break;
										case "14":
											// The shared state must be set before posting. Otto
											// delivers events synchronously on the posting thread,
											// so the handlers read these fields immediately.
											AppState.shopDetailId = item.getUrl();
											AppState.sortOrder = 1;
											BusProvider.post(new ToShopEvent());
											BusProvider.post(new ShopJumpEvent(1));
											break;
										// Code 15 is deliberately a no-op.
										case "15":
											break;
										// Any unknown code falls back to opening the URL in the
										// in-app web view.
										default:
											if (_noticeList != null) {
												String web_url = _noticeList.get(position).getUrl();
												Intent mintent = new Intent(context, WebViewActivity.class);
												mintent.putExtra("url", web_url);
												context.startActivity(mintent);
											}
											break;
									}
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else {
					noticeLayout.setVisibility(View.GONE);
				}
	}


	//==========================点击事件

	@Override
	public void onClick(View v) {
		// Only the four icon layouts are handled here. Any other clicked view does nothing.
		switch (v.getId()) {
		case R.id.ll_icon1: // 社区
			FragmentLauncher.openFragment4209(getContext());
			break;
		case R.id.ll_icon2: // 指南
			Intent intent2 = new Intent(context, WebViewActivity.class);
			intent2.putExtra("url", AppUrls.communityUrl);
			intent2.putExtra("barTitle",context.getString(R.string.index_direction));
			intent2.putExtra("showTitleBar", true);
			context.startActivity(intent2);
			break;
		case R.id.ll_icon3: // 奖品

			Intent rewardIntent = new Intent(context, ActivePageActivity.class);
			rewardIntent.putExtra("url", AppUrls.getActivityGamesUrl());
			context.startActivity(rewardIntent);
			break;
		case R.id.ll_icon4:
			// 商城
			YouzanWebActivity.start(getContext(), "http://www.shop-vendor.example/shop");
			break;
		}
	}
}
