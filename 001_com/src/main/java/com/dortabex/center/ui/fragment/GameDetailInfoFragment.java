/*
 * Loads one game's details with a single request by gameId and, on success, fills the icon and
 * text fields, a screenshot pager, one clickable row per key post, and the download button, then
 * fits the description to four lines. The arrow button toggles the description between four lines
 * and its full line count, animating the height and rotating the arrow. descExpanded connects
 * setDescLines and animateDescToggle: the first recomputes it after layout, and the second reads
 * it to choose the direction.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.GameDetailInfoEntity;
import com.dortabex.center.bean.GameDetailInfoRowEntity;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.adapter.ImagePagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.CustomViewPager;
import com.dortabex.center.ui.widget.DownLoadGameButtonView;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class GameDetailInfoFragment  extends BaseFragment implements View.OnClickListener {

	/**
	 * Read from the "gameId" argument; used for the request and as both ids of the download
	 * entity.
	 */
	private String gameId;
	private CustomViewPager bannerPager;
	private ImagePagerAdapter pagerAdapter;
	/**
	 * The same list instance is held by pagerAdapter, so bindImages changes it and then notifies
	 * the adapter.
	 */
	private List<View> pageViews;

	private GameDetailInfoEntity detailInfo;

	private ImageView iconView;
	private TextView gameNameView;
	private TextView descView;
	private ImageView moreButton;
	private TextView compatibleView;
	private TextView agentView;
	private TextView typeView;
	private TextView sizeView;
	private LinearLayout keyPostContainer;
	private DownLoadGameButtonView downloadButton;
	/**
	 * True when the text has more lines than the height last set by setDescLines;
	 * animateDescToggle then shrinks to four lines, and otherwise grows to the full line count.
	 */
	private boolean descExpanded;

	public static GameDetailInfoFragment newInstance() {
		return new GameDetailInfoFragment();
	}

	@Override
	public void onPreCreate() {
		Bundle bundle = getArguments();
		if (null != bundle)
			gameId = bundle.getString("gameId");
	}

	@Override
	public void initViews(View view) {
		headerTitle("游戏详情");

		bannerPager = (CustomViewPager) findViewById(R.id.index_banner_viewpager);

		iconView = (ImageView) findViewById(R.id.iv_game_icon);
		gameNameView = (TextView) findViewById(R.id.tv_game_name);
		descView = (TextView) findViewById(R.id.desc_textview);
		moreButton = (ImageView) findViewById(R.id.more_imageview);
		// A click sets a new height and animates at once; the runnable posted by setDescLines then
		// recomputes descExpanded and animates again.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (descExpanded) {
					setDescLines(descView.getLineCount());
				} else {
					setDescLines(4);
				}
				animateDescToggle();
			}
		});
		compatibleView = (TextView) findViewById(R.id.compatible_textview);
		agentView = (TextView) findViewById(R.id.agent_textview);
		typeView = (TextView) findViewById(R.id.game_type_textview);
		sizeView = (TextView) findViewById(R.id.apk_size_textview);
		keyPostContainer = (LinearLayout) findViewById(R.id.container);
		downloadButton = (DownLoadGameButtonView) findViewById(R.id.downLoadGameButtonView);

		setupBannerPager();
	}


	private void setupBannerPager() {
		pageViews = new ArrayList<View>();
		// The adapter wraps pageViews itself, so pages added later appear after
		// notifyDataSetChanged.
		pagerAdapter = new ImagePagerAdapter(pageViews);
		bannerPager.setAdapter(pagerAdapter);
		bannerPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
	}


	@Override
	protected void onLoadData() {
		super.onLoadData();
		loadGameDetail();
	}

	private void loadGameDetail() {
		// Failure leaves every view unfilled. On success, the text is bound before
		// setDescLines(4), because the line count it reads depends on the text.
		ApiClient.getInstance().getGameDetailById(gameId, new ResponseCallback<BaseDataResult<GameDetailInfoRowEntity>>(){
			@Override
			public void onFailed(BaseDataResult<GameDetailInfoRowEntity> data) {

			}

			@Override
			public void onSuccess(BaseDataResult<GameDetailInfoRowEntity> data, boolean isCache) {
				GameDetailInfoRowEntity rowEntity = data.getData();
				// getData() and getRows() are used without null checks.
				detailInfo = rowEntity.getRows();
				bindImages();
				bindDetail();
				setDescLines(4);
			}


			@Override
			public void onResponse(String content, int errorCode) {
				super.onResponse(content, errorCode);
				StringUtils.decodeString(content);
			}
		});
	}

	private void bindDetail() {
		GlideUtils.loadRoundedImage(iconView, detailInfo.getIcon(),30, R.mipmap.logo_dortabex);
		gameNameView.setText(detailInfo.getGameName());
		descView.setText(detailInfo.getDesc());
		compatibleView.setText(detailInfo.getCompatible());
		agentView.setText(detailInfo.getAgent());
		typeView.setText(detailInfo.getTypeName());
		sizeView.setText(detailInfo.getSize());
		// Old rows are removed first, so binding again does not duplicate key posts;
		// getKeyPostList() is iterated without a null check.
		keyPostContainer.removeAllViews();

		List<KeyPositionSquareBean> keyPostList = detailInfo.getKeyPostList();
		for (int i = 0; i < keyPostList.size(); i++) {
			// Each row's click listener captures its own entry through this final local and opens
			// that entry's post URL in a web view.
			final KeyPositionSquareBean keyPosition = keyPostList.get(i);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.itemkeypost, null);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonWebviewActivity.startWithUrl(getContext(),keyPosition.getPostUrl());
				}
			});

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			TextView textView = (TextView) view.findViewById(R.id.post_name_textview);
			GlideUtils.loadImageWithResId(imageView, keyPosition.getVideoImg(),R.mipmap.bg_key_post_cover_image_default);
			textView.setText(keyPosition.getPostName());
			keyPostContainer.addView(view);
		}
		downloadButton.setData(toDownLoadGameEntity(detailInfo));
	}

	/**
	 * The download button takes a DownLoadGameEntity: the detail's fields are copied into one,
	 * keyed by this page's game id.
	 */
	private DownLoadGameEntity toDownLoadGameEntity(GameDetailInfoEntity detail) {
		DownLoadGameEntity entity = new DownLoadGameEntity();
		entity.setId(gameId);
		entity.setGameId(gameId);
		entity.setGameName(detail.getGameName());
		entity.setIcon(detail.getIcon());
		entity.setSize(detail.getSize());
		// The synopsis takes the detail's description text.
		entity.setSynopsis(detail.getDesc());
		return entity;
	}

	protected void setDescLines(int initLineCount) {
		final int lineCount = initLineCount;
		// The height is fixed in pixels as lineHeight times lines; for example, 4 lines at 40 px
		// gives 160 px.
		descView.setHeight(descView.getLineHeight() * lineCount);
		// Posted so that getLineCount is read after a layout pass with the new height.
		moreButton.post(new Runnable() {
			@Override
			public void run() {
				descExpanded = descView.getLineCount() > lineCount;
				animateDescToggle();
			}
		});
	}

	private void animateDescToggle() {
		// Stops any running height animation so two animations do not set the height at the same
		// time.
		descView.clearAnimation();
		final int currentHeight = descView.getHeight();
		int heightDelta;
		if (!descExpanded) {
			// Example: lineHeight 40, 10 lines, current height 160 gives delta 400 - 160 = 240,
			// and the arrow turns from 0 to 180.
			heightDelta = descView.getLineHeight() * descView.getLineCount() - currentHeight;
			RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(350);
			// fillAfter keeps the arrow at its final angle after the rotation ends.
			rotateAnimation.setFillAfter(true);
			moreButton.startAnimation(rotateAnimation);
		} else {
			heightDelta = descView.getLineHeight() * 4 - currentHeight;
			RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(350);
			rotateAnimation.setFillAfter(true);
			moreButton.startAnimation(rotateAnimation);
		}
		final int heightDelta2 = heightDelta;


		// Changes the real layout height on each frame rather than scaling it; with the example
		// above, interpolatedTime 0.5 gives 160 + 120 = 280 px.
		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int targetHeight = (int) (currentHeight + heightDelta2 * interpolatedTime);
				descView.setHeight(targetHeight);
			}
		};
		animation.setDuration(350);
		descView.startAnimation(animation);
	}

	private void bindImages() {

		// A null list leaves the pager empty. Earlier pages are cleared before the new ones are added.
		List<String> bannerImageList = detailInfo.getImageList();
		if (bannerImageList != null) {
			pageViews.clear();
			for (int i = 0; i < bannerImageList.size(); i++) {
				final String bannerItem = bannerImageList.get(i);
				View textEntryView = LayoutInflater.from(getContext()).inflate(R.layout.gamedetail_image, null);
				ImageView wideImageView = (ImageView) textEntryView.findViewById(R.id.ivImage);
				ImageView narrowImageView = (ImageView) textEntryView.findViewById(R.id.ivImage_vertical);

				// imageType 1 shows the wide image view with its placeholder; any other value
				// shows the vertical view with a different placeholder.
				if (detailInfo.getImageType() == 1) {  //横向轮播
					wideImageView.setVisibility(View.VISIBLE);
					narrowImageView.setVisibility(View.GONE);
					GlideUtils.loadImageWithResId(wideImageView,bannerItem,R.mipmap.category_default);
				} else {
					wideImageView.setVisibility(View.GONE);
					narrowImageView.setVisibility(View.VISIBLE);
					GlideUtils.loadImageWithResId(narrowImageView,bannerItem,R.mipmap.category_default_ver);

				}

				pageViews.add(textEntryView);
			}

			// Required because the adapter wraps the same pageViews list that was just rebuilt.
			pagerAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ivBack:
				// Closes the hosting activity.
				getActivity().finish();
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean useHeaderBar() {
		return true;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_game_detail_info;
	}
}
