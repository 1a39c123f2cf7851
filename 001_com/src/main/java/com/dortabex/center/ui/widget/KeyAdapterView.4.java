package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.GuideMaskEntity;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.adapter.TabPagerAdapter;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BagInfoProvider;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener , ItemMarker
		, DirectionDragView.DirectionDragListener
		, DragView.DragListener {
	public final float[] colorMatrix = new float[]{1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F,
            1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F,
            0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F,
            0.0F};
	private InterceptFrameLayout bottomLayer;
	private InterceptFrameLayout dragViewContainer4;
	private ProgressBar progressBar;
	public InterceptFrameLayout overlayLayout;
	public ImageView iconE;
	public ImageView iconF;
	public ImageView iconG;
	public ImageView iconI;
	public ImageView iconJ;
	public ImageView keyImage;
	private TextView compareClickView;
	private ImageCompareView compareView;
	private String []pageTitles;
	public SparseArray<DragView> dragViews = new SparseArray<>();
	private WebView webView;
	private View routinePage;
	private View tabContentB;
	private View contentView;
	private LinearLayout layoutKeyboard;
	public boolean dragActive;
	public boolean autoRepeat = true;
	DragLinearLayoutPositionInfo positionInfo;
	private InterceptFrameLayout centerFrame;
	private NoScrollViewPager viewPager;
	private ArrayList<View> pageViews;
	private PagerAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;
	private String templateName;
	private int mode;
	private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();

	public interface ActionListener
	{
		void onAction();
	}


	public SparseArray<ImageView> imageViews = new SparseArray<>();

	public SparseArray<View> views = new SparseArray<>();

	public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();



	public int currentLayer = 1;

	public boolean dirty;

	private String currentTemplateKey;

	private LinearLayout listLayout;

	private RelativeLayout combinationContainer;

	private RelativeLayout combinationButton;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private void showCombinationGuide() {
		if (!PreferenceManager.getInstance()
				.getBoolean("combinationMask2", false)
		) {
			if (combinationButton.getVisibility() == View.VISIBLE) {
				PreferenceManager.getInstance()
						.putBoolean("combinationMask2", true);
				combinationButton.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								ViewTreeObserver.OnGlobalLayoutListener listener = this;
								mainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										combinationButton.getViewTreeObserver()
												.removeOnGlobalLayoutListener(listener);
										centerFrame.removeAllViews();

										GuideMaskEntity entity = new GuideMaskEntity();
										int[] pos = new int[2];
										combinationButton.getLocationOnScreen(pos);
										entity.setmLeft(pos[0]);
										entity.setmTop(pos[1]);
										int offestRight = getContext().getResources()
												.getDimensionPixelSize(R.dimen.px15);
										entity.setViewOffsetRight(
												getRightOffset(combinationContainer, combinationButton) - offestRight
										);
										entity.setCr(
												getContext().getResources()
														.getDimensionPixelSize(R.dimen.px50)
										);
										entity.setmHollowWidth(combinationButton.getWidth());
										entity.setmHollowHeight(combinationButton.getHeight());

										GuideMaskView view = new GuideMaskView(getContext(), 1, entity);
										centerFrame.addView(view);
										centerFrame.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														centerFrame.setVisibility(GONE);
													}
												}
										);
										centerFrame.setVisibility(VISIBLE);
										startFadeAnimation(centerFrame);
									}
								}, 500);
							}
						});

			}

		}
	}

	private int getRightOffset(View root, View view) {
		int leftOffset = getLeftOffset(view);
		return root.getRight() - leftOffset - view.getWidth();
	}

	private int getLeftOffset(View view) {
		int left = view.getLeft();
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof View) {
			return left + getLeftOffset((View) parent);
		}
		return left;
	}

	private void startFadeAnimation(View view) {
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.alpha_05_1
		);
		view.startAnimation(anim);
	}


	private void showFpsSetting(){
		IntelligenceFpsSettingView view = new IntelligenceFpsSettingView(getContext());
		if (AppConfig.gameConfig !=null) {
			ZFpsTip oldTip = AppConfig.gameConfig.getzFpsTip();
			if (oldTip !=null) {
				String oldTipData = oldTip.getSensGroupIds();
				if (!TextUtils.isEmpty(oldTipData)) {
					view.setSelectData(oldTipData);
				}
			}
		}
		view.setButtonClickListener(new IntelligenceFpsSettingView.FpsSettingListener() {
			@Override
			public void onSave() {
				InjectKeyManager.getInstance().sendZfpsDepot();
			}

			@Override
			public void onClose() {
				dragViewContainer4.setVisibility(
						GONE
				);
				showFpsSwitches();
				applyRockerSeparation(true);
				showEditorPanels();
				dragViewContainer4.removeAllViews();
			}

			@Override
			public void onCancel() {

			}
		});
		dragViewContainer4.addView(view);
		dragViewContainer4.setVisibility(VISIBLE);
	}

	private void loadPositionInfo() {
	    positionInfo = BagInfoProvider.getPositionInfo(
        );
    }

	private void initPositionLayouts() {
		createPositionEditor();
		createMirrorDescView();
		try {
			Rect first = positionInfo.getFirst();
			DragLinearLayout firstLayout = createGunPositionLayout(
					R.mipmap.icon_gun_position_number1
			);
			firstLayout.setTag("first");
			dragLayouts.add(firstLayout);
			bottomLayer.addView(
					firstLayout,
					createLayoutParams(
							first.right - first.left,
							first.bottom - first.top,
							first.top, first.left
					)
			);

			Rect second = positionInfo.getSecond();
			DragLinearLayout secondLayout = createGunPositionLayout(
					R.mipmap.icon_gun_position_number2
			);
			secondLayout.setTag("second");
			dragLayouts.add(secondLayout);
			bottomLayer.addView(
					secondLayout,
					createLayoutParams(
							second.right - second.left,
							second.bottom - second.top,
							second.top, second.left
					)
			);

			Rect ambush = positionInfo.getAmbush();
			DragLinearLayout ambushLayout = createPositionLayout(
					"伏地"
			);
			ambushLayout.setTag("ambush");
			dragLayouts.add(ambushLayout);
			bottomLayer.addView(
					ambushLayout,
					createLayoutParams(
							ambush.right - ambush.left,
							ambush.bottom - ambush.top,
							ambush.top, ambush.left
					)
			);
			Rect squat = positionInfo.getSquat();
			DragLinearLayout squatLayout = createPositionLayout(
					"下蹲"
			);
			squatLayout.setTag("squat");
			dragLayouts.add(squatLayout);
			bottomLayer.addView(
					squatLayout,
					createLayoutParams(
							squat.right - squat.left,
							squat.bottom - squat.top,
							squat.top, squat.left
					)
			);
			Rect sightStatus = positionInfo.getSightStatus();
			DragLinearLayout sightLayout = createPositionLayout(
					"开镜"
			);
			sightLayout.setTag("sightStatus");
			dragLayouts.add(sightLayout);
			bottomLayer.addView(
					sightLayout,
					createLayoutParams(
							sightStatus.right - sightStatus.left,
							sightStatus.bottom - sightStatus.top,
							sightStatus.top, sightStatus.left
					)
			);
			Rect timesMiror = positionInfo.getTimesMirror();
			DragLinearLayout mirrorLayout = createMirrorPositionLayout(
					"倍镜"
			);
			mirrorLayout.setTag("timesMirror");
			dragLayouts.add(mirrorLayout);
			bottomLayer.addView(
					mirrorLayout,
					createLayoutParams(
							timesMiror.right - timesMiror.left,
							timesMiror.bottom - timesMiror.top,
							timesMiror.top, timesMiror.left
					)
			);
		}catch (Exception e){
			Log.d(
					"initPosition-log", e.getMessage()
			);
		}
	}

	private List<DragLinearLayout> dragLayouts = new ArrayList<>();

	private void createPositionEditor(){
		View editorView = LayoutInflater.from(getContext()).inflate(
				R.layout.distinguish_region_setting_desc_layout, null
		);
		editorView.findViewById(R.id.cacel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomLayer.setVisibility(GONE);
						showFpsSwitches();
						applyRockerSeparation(true);
						showEditorPanels();
					}
				}
		);
		editorView.findViewById(R.id.save).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DragLinearLayoutPositionInfo info = positionInfo;
						//然后保存起来~
						if (info != null) {
							for (int i = 0; i < dragLayouts.size(); i++) {
								DragLinearLayout layout = dragLayouts.get(i);
								String tag = (String) layout.getTag();
								int left = layout.getLeft();
								int top = layout.getTop();
								int right = layout.getRight();
								int bottom = layout.getBottom();
								if ("first".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setFirst(rect);
								}
								if ("second".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setSecond(rect);
								}
								if ("ambush".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setAmbush(rect);
								}
								if ("squat".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setSquat(rect);
								}
								if ("sightStatus".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setSightStatus(rect);
								}
								if ("timesMirror".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setTimesMirror(rect);
								}
								String json = new Gson().toJson(info);
								PreferenceManager.getInstance()
										.putString("bagPosition" + AppConfig.brightnessValue + "*" + AppConfig.volumeValue, json);
							}
						}
						bottomLayer.setVisibility(GONE);
						showFpsSwitches();
						applyRockerSeparation(true);
						showEditorPanels();
					}
				}
		);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);
		lp.gravity = Gravity.CENTER;
		bottomLayer.addView(
				editorView,
				lp
		);
	}

	private View dividerView;

	/**
	 * 拖拽布局上的提示，可以点击弹出，然后关闭的描述一个弹窗
	 */
	private void createMirrorDescView() {
		dividerView = LayoutInflater.from(getContext()).inflate(
				R.layout.times_mirror_desc_layout, null
		);
		dividerView.setVisibility(GONE);
		((Button) dividerView.findViewById(R.id.btn_ok)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dividerView.setVisibility(GONE);
					}
				}
		);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				getContext().getResources().getDimensionPixelSize(R.dimen.px850),
				getContext().getResources().getDimensionPixelSize(R.dimen.px710)
		);
		lp.gravity = Gravity.CENTER;
		bottomLayer.addView(
				dividerView,
				lp
		);
	}

	private DragLinearLayout createPositionLayout(String text) {
		DragLinearLayout layout = (DragLinearLayout) LayoutInflater.from(
				getContext()
		).inflate(
				R.layout.position_layout, null
		);
		TextView textView = layout.findViewById(R.id.text);
		textView.setText(text);
		layout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
		return layout;
	}

	private DragLinearLayout createGunPositionLayout(@DrawableRes int resId) {
		DragLinearLayout layout = (DragLinearLayout) LayoutInflater.from(
				getContext()
		).inflate(
				R.layout.gun_position_layout, null
		);
		ImageView textView = layout.findViewById(R.id.iv_number);
		textView.setImageResource(resId);
		layout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
		return layout;
	}

	private DragLinearLayout createMirrorPositionLayout(String text) {
		DragLinearLayout layout = (DragLinearLayout) LayoutInflater.from(
				getContext()
		).inflate(
				R.layout.mirror_position_layout, null
		);
		TextView textView = layout.findViewById(R.id.text);
		textView.setText(text);
		ImageView hintView = layout.findViewById(R.id.iv_hint);
		hintView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dividerView != null) {
							dividerView.setVisibility(VISIBLE);
						}
					}
				}
		);
		layout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
		return layout;
	}

	private LayoutParams createLayoutParams(int width, int height, int top, int left) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.topMargin = top;
		lp.leftMargin = left;
		return	lp;
	}

	private void initPagerTabs() {
		pageViews = new ArrayList<>();
		if (mode == 4) {
			pageTitles = new String[] {
					ResourceUtils.getString(R.string.key_virtual)
			};

			pageViews.add(contentView);
		} else if (mode == 3) {
			pageTitles = new String[]{ResourceUtils.getString(R.string.key_routine), ResourceUtils.getString(R.string.key_team)
			};
			pageViews.add(routinePage);
			pageViews.add(tabContentB);
		}else {
			pageTitles = new String[]{ResourceUtils.getString(R.string.key_routine), ResourceUtils.getString(R.string.key_team), ResourceUtils.getString(
					R.string.key_virtual
			)};
			pageViews.add(routinePage);
			pageViews.add(tabContentB);
			pageViews.add(contentView);

		}
		pagerAdapter = new TabPagerAdapter(pageViews, pageTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		tabLayout.setViewPager(viewPager);
	}


	private void initImageCompare() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			compareClickView = findView(R.id.tv_compare_click);
			compareClickView.setOnClickListener(this);

			/**
			 * 初始化对比布局
			 */
			compareView = new ImageCompareView(getContext(), new ImageCompareView.CompareActionListener() {
				/**
				 * 隐藏对比布局
				 */
				@Override
				public void onHide() {
					overlayLayout.removeView(
							compareView
					);
					overlayLayout.setVisibility(
							GONE
					);
					toggleExpand();
					resetKeySelection();
					refreshKeyViews();

				}

				/**
				 * 显示当前视图
				 */
				@Override
				public void onShow() {
					setVisibility(VISIBLE);
				}

				/**
				 * 根据当前选择的keyTemplate
				 * 然后显示当前的keymap
				 */
				@Override
				public void onLoadTemplate() {
					KeyMappingData recommendMapping;
					if (mode == 4) {
						recommendMapping = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
					} else if (mode == 2) {
						recommendMapping = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
					} else {
						recommendMapping = InjectKeyManager.recommendMappings.get(currentTemplateKey);
					}
					KeyMappingData.KeyTemplate template = null;
					if (recommendMapping != null && recommendMapping.getJoystickTemplateList() != null && recommendMapping
							.getJoystickTemplateList()
							.size() > 0) {
						List<KeyMappingData.JoystickTemplate> joysList = recommendMapping.getJoystickTemplateList();
						for (KeyMappingData.JoystickTemplate joystickTemplate : joysList) {
							if (joystickTemplate.getTemplateName()
									.equals(
											templateName
									)) {
								template = joystickTemplate.getKeyTemplate();
								break;
							}
						}
						if (template == null) {
							template = joysList.get(0).getKeyTemplate();
						}
						applyKeyTemplate(template, false, true, 0);
					}
				}
			});

		}
	}

    private ProgressBar webProgress;
    /**
     * 初始化webview
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 显示放大缩小 controler
        webSettings.setJavaScriptEnabled(true); // 支持js
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Throwable e) {
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webProgress.setVisibility(
						View.VISIBLE
				);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

	@Override
	public void onDragClick(
			View dragView
	){
		onClickView(
				dragView
		);
	}

	@Override
	public void onDragLongPress(
			View dragView
	){
		dirty = true;
		hideKeyPanel();
	}

	@Override
	public void onDragRelease(
			View dragView
	){
		dirty = true;
		showKeyPanel();
	}


	private static class KeyInfo {

		public int index;
		public String label;
		public int count;

		public KeyInfo(int id, String label, int count) {
			this.index = id;
			this.label = label;
			this.count = count;
		}
	}

	private static class KeyEntry {
		public int keyCode;
		public String name;
		public int iconRes;
		public int action;

		public KeyEntry(int code, String n, int icon, int act) {
			keyCode = code;
			name = n;
			iconRes = icon;
			action = act;
		}
	}

	private static class KeyBinding {
		private int row;
		private int column;
		private int span;

		private int flags;

		private int[] extras;

		public KeyBinding(int x, int y, int id) {
			row = x;
			column = y;
			span = id;
		}


		public KeyBinding(int x, int y, int id, int[] ex) {
			row = x;
			column = y;
			span = id;
			extras = ex;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public int getSpan() {
			return span;
		}
	}

	interface SlotCallback{

		void onSlotChanged(KeyBinding slot, int id);
	}

}
