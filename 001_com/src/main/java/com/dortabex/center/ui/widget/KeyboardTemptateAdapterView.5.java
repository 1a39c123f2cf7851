package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Overlay that edits and applies key templates. It hosts the template tabs, draggable key views
 * and the pop-up dialogs shown inside show_all_keys.
 */
public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, KeyBoardDragView.OnDragListener {

	/**
	 * These two maps are static, so all instances share them. resetKeyboardState and
	 * useKeyTemplate clear them.
	 */
	public static List<Integer> pendingKeyIds = new ArrayList<>();

	public static Map<Integer, String> boundKeyNames = new HashMap<>();
	private TextView toastTextTop;
	private LinearLayout tra_recommend;
	private LinearLayout tra_my_keys;
	private LinearLayout tra_keys_factory;
	private RelativeLayout topLayout;
	private RelativeLayout stay_layout;
	private RelativeLayout centerLayout;
	private RelativeLayout smallKeys;
	private InterceptLinearLayout keys_layout;
	private ImageView smoothImageView;
	private RelativeLayout recommend_layout2;
	private int delayTime;
	private MouseOpenBean mouseOpenBean;
	private RelativeLayout rightAction;
	private RelativeLayout rightPanel;
	private ImageCompareView imgCompareView;
	private TextView tv_compare_click;
	private Drawable seletecBg;
	private float scaleX;
	private float scaleY;
	private InterceptFrameLayout show_all_keys;
	private TextView toastText;
	private LoginTip loginTip;
	private String userName;
	private KeyboardRecommendKeyTemplateView recommendKeyboardView;
	private RelativeLayout recommendDesc;
	private MyKeyboardKeyTemplateView myKeyboardView;
	private KeyboardLibraryView libraryView;
	private RelativeLayout keyboard;
	private View vipView;
	private RelativeLayout bottomAction;
	private RelativeLayout recommend_layout;
	private View displaySwichOpen;
	private View displaySwichClose;
	private InterceptFrameLayout show_layout;
	private int offsetLeft;
	private int offsetTop;
	public boolean keysChanged;
	public boolean isKeyboardMode;
	public KeyMappingData.KeyTemplate currentKeyTemplate;
	// 拖动总布局
	private InterceptFrameLayout drag_layer;
	private InterceptFrameLayout drag_layout;
	private RelativeLayout keyboard_layout;
	private InterceptRelativeLayout drag_container;
	public boolean isPanelVisible = true;
	private List<Integer> pts = new ArrayList<Integer>();
	private Map<Integer, KeyMappingData.Position> configMap = new HashMap<Integer, KeyMappingData.Position>();
	private Map<String, Object> map = new HashMap<String, Object>();
	public SparseArray<TextView> keyMap = new SparseArray<TextView>();
	public SparseArray<KeyBoardDragView> dragViewMap = new SparseArray<KeyBoardDragView>();
	private Map<Integer, Bitmap> bitmaps = new HashMap<>();
	public int isShowKeyBtn = 1;
	private int alpha = 100;
	private int seekBarProgress = 100;
	private int defaultSeekBarProgress;
	/**
	 * Field initializers run in declaration order, so seekBarProgress already holds 100 here and
	 * both cSeekBarProgress and defaultSeekBarProgress start at 100.
	 */
	private int cSeekBarProgress = defaultSeekBarProgress = seekBarProgress;
	private List<GameAreaBean> mData = new ArrayList<GameAreaBean>();
	private List<Integer> copyKeyCodes = new ArrayList<Integer>();
	private String lastPackageName = "";
	private String lastGameid = "";
	private TemplateDbManager dataManager = new TemplateDbManager();

	private String packageName;
	private Context mContext;
	private com.dortabex.center.ui.inject.KeyboardInjectManager injectContillor;

	public interface OnActionListener {
		void onAction();
	}

	/**
	 * 按键视图可见时用它，否则用拖动按键的视图
	 */
	private class PositionRunnable implements Runnable {
		private ImageView imageView;
		private int keyCode;

		public PositionRunnable(ImageView imageView, int keyCode) {
			this.imageView = imageView;
			this.keyCode = keyCode;
		}

		@Override
		public void run() {
			// The on-screen key image is used while it is visible. Otherwise the position is taken
			// from that key's drag view.
			mapViewToScreen(imageView.getVisibility() == View.VISIBLE ? imageView
					: dragViewMap.get(keyCode).getDragView(), identityMatrix);
		}
	}

	public class JsBridge {
		@JavascriptInterface
		public void closeWebView() {
			// JavascriptInterface methods are called on a WebView background thread, so the
			// visibility change is posted to the UI thread.
			ZApplication.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setWebViewVisible(false, null);
				}
			});
		}
	}

	public void showChangeKeyDialog() {
		if (isKeyboardMode) {
		// The dialog is offered only while the drag container is showing. When editing mode is on
		// but the container is hidden, the click is ignored and editing mode is not cancelled.
		if (drag_container.getVisibility() != View.VISIBLE){
			return;
		}
			show_all_keys.setVisibility(VISIBLE);
			// The float window takes focus while the dialog is up. onDismiss gives it back and
			// empties the overlay.
			setFloatWindowFocusable(true);
			ChangeKeyView changeKeyView = new ChangeKeyView(mContext);
			changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
				@Override
				public void onConfirm() {
					String name = "";
					if (myKeyboardView != null) {
						name = myKeyboardView.getSelectTemplateName();
					}
					// An empty selected name, including when there is no myKeyboardView, closes
					// the template instead of applying one. Either way editing is cancelled
					// afterwards.
					if (TextUtils.isEmpty(name)) {
						closeTemplate();
					} else {
						applyKeyTemplate(name,true);
					}
					cancleEdit();
				}

				@Override
				public void onCancel() {
					cancleEdit();
				}

				@Override
				public void onDismiss() {
					setFloatWindowFocusable(false);
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			changeKeyView.setLayoutParams(params);
			show_all_keys.addView(changeKeyView);
		} else {
			cancleEdit();
		}
	}


	/**
	 * 取消编辑
	 */
	private void cancleEdit() {
			isKeyboardMode = false;
			ChannelCommandHandler.closeKeyboard();

	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

			case R.id.clear1:
				clearTemplate();
				break;
			case R.id.btn_close:
				showChangeKeyDialog();
				break;
			case R.id.key_tips:
				setWebViewVisible(true, "http://guide.example/app/app.html#/guide");
				break;
			// This case falls through to the switch cases below and toggles the panel as well.
			case R.id.expanded_view_container:

			case R.id.display_swich_close:
			case R.id.display_swich_open:
				switchDisplayLayout();
				break;
		case R.id.tv_compare_click:

			switchDisplayLayout();
			// The view is removed before being added because addView on a view that still has a
			// parent throws, and this case can be clicked more than once.
			show_all_keys.removeView(imgCompareView);
			show_all_keys.addView(imgCompareView);
			show_all_keys.setVisibility(VISIBLE);

			break;

		case R.id.rl_login:
			// In debug mode the login prompt is skipped.
			if (!AppState.isDebugMode) {
				showLoginTip();
			}
			break;

        case R.id.action_cancle:
            rightAction.setVisibility(INVISIBLE);
            break;
        case R.id.recommend_layout:
            showGameAreaView();
            break;
        case R.id.quasi_heart_click:
            removeFloatingViews();
            show_all_keys.removeAllViews();
            hideMainLayout();
			updateKeysVisibility(false);
            showQuasiHeartSetting();
            break;
		case R.id.smoothImageView:
			smoothImageView.setVisibility(GONE);
			break;
		case R.id.rl_stay_vision:
			setFloatWindowFocusable(true);
			show_all_keys.setVisibility(VISIBLE);
			show_all_keys.removeAllViews();
			switchDisplayLayout();
			StayVisionView stayVisionView = new StayVisionView(getContext());
			stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
				@Override
				public void onResult(boolean enable) {
					// The stay button background reflects whether stay vision was enabled.
					stay_layout.setBackgroundResource(enable?R.drawable.bg_solid_ff9601_r35:R.drawable.bg_solid_33a7a7a7_r10);
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
					setFloatWindowFocusable(false);
					switchDisplayLayout();
				}
			});
			show_all_keys.addView(stayVisionView);
			break;
		case R.id.key_show_layout:
			setFloatWindowFocusable(true);
			show_all_keys.setVisibility(VISIBLE);
			show_all_keys.removeAllViews();
			ShowView showView2 = new ShowView(getContext());
			showView2.updateState(isShowKeyBtn, alpha);
			showView2.setOnItemClickListener(new ShowView.OnConfirmListener() {
				@Override
				public void onConfirm(boolean b, int alpha) {
					if (b) {
						isShowKeyBtn = 0;
						setState(0);
					} else {
						isShowKeyBtn = 1;
						setState(1);
					}
					// The parameter alpha hides the field of the same name, so the outer instance
					// must be named explicitly.
					KeyboardTemptateAdapterView.this.alpha = alpha;
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
					setFloatWindowFocusable(false);
				}
			});
			show_all_keys.addView(showView2);
			break;
		// 编辑 ， 拖动
		case R.id.keys_rootview:
			// While the recommend description is open, the first tap on the root only hides it.
			// The close dialog needs a second tap.
			if (recommendDesc.getVisibility() == VISIBLE) {
				hideRecommendDesc();
				return;
			}
			if ((drag_container.getVisibility() == VISIBLE && rightPanel.getVisibility() == VISIBLE)
					|| (show_layout.getVisibility() == VISIBLE && libraryView.canClose())) {
				showChangeKeyDialog();
			}
			break;

		case R.id.tab_recommend:
			selectRecommendTab();

			break;
		case R.id.tab_my_keys:
			selectMyKeysTab();
			hideCompareClick();
			break;
		case R.id.tab_keys_factory:
			selectFactoryTab();
			hideCompareClick();
			break;
		}
	}

	private void clearTemplate() {
		int clickCount = 0;
		// The loop stops at the first visible drag view, so clickCount is only ever 0 or 1. The
		// confirm dialog appears only if at least one key is on screen; otherwise the click does
		// nothing.
		if (dragViewMap != null && dragViewMap.size() > 0) {
			for (int i = 0; i < dragViewMap.size(); i++) {
				int key = dragViewMap.keyAt(i);
				KeyBoardDragView keyBoardDragView = dragViewMap.get(key);
				if (keyBoardDragView != null) {
					if (keyBoardDragView.getVisibility() == View.VISIBLE) {
						clickCount++;
						break;
					}
				}
			}
		}
		if (clickCount != 0) {
			setFloatWindowFocusable(true);
			ChangeKeyView	changeKeyView = new ChangeKeyView(mContext);
			changeKeyView.setTvTitle(R.string.clear_all_key_tip);
			changeKeyView.showConfirmStyle();
			changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
				@Override
				public void onConfirm() {
					resetKeyboardState();
					keysChanged = false;
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
					setFloatWindowFocusable(false);
				}

				@Override
				public void onCancel() {
					// Cancel only releases focus. The overlay is emptied in onDismiss.
					setFloatWindowFocusable(false);
				}

				@Override
				public void onDismiss() {
					setFloatWindowFocusable(false);
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			changeKeyView.setLayoutParams(params);
			show_all_keys.addView(changeKeyView);
			show_all_keys.setVisibility(View.VISIBLE);
		}
	}

	private void showGameAreaView() {
		GameKeyView gameKeyView = new GameKeyView(getContext(), mData);
		recommend_layout2.removeAllViews();
		recommend_layout2.setVisibility(VISIBLE);
		recommend_layout2.addView(gameKeyView);
		gameKeyView.setOnAreaOnclickListener(new GameKeyView.OnAreaClickListener() {
			@Override
			public void onClose() {
				recommend_layout2.removeAllViews();
				recommend_layout2.setVisibility(GONE);
			}

			@Override
			public void onKeyTemplateUse(KeyMappingData.KeyTemplate template) {
				useKeyTemplate(template, false, true, 0);
			}
		});
	}

	public void showLoginTip() {
		setFloatWindowFocusable(true);
		show_all_keys.setVisibility(VISIBLE);
		loginTip = new LoginTip(mContext);
		// Without a user name only the login tip text is shown. With one, an account line is
		// added.
		if (TextUtils.isEmpty(userName)) {
			loginTip.setLogoTv(StringHelper.getStringRes(R.string.key_login_tip));
		} else {
			loginTip.showAccountTip(StringHelper.getStringRes(R.string.key_login_tip),
					StringHelper.getStringRes(R.string.login_acount) + userName);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		loginTip.setLayoutParams(params);
		loginTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                setFloatWindowFocusable(false);
                if (loginTip != null) {
                    show_all_keys.removeView(loginTip);
                }
                show_all_keys.setVisibility(GONE);
			}
		});
		loginTip.setOnGoLoginListener(new LoginTip.LoginTipListener() {
			@Override
			public void onGoLogin() {
                setFloatWindowFocusable(false);
                FragmentLauncher.openAppDetail(mContext, packageName);
                if (loginTip != null) {
                    show_all_keys.removeView(loginTip);
                }
                show_all_keys.setVisibility(GONE);
			}

			@Override
			public void onClose() {
                setFloatWindowFocusable(false);
                if (loginTip != null) {
					show_all_keys.removeView(loginTip);
				}
                show_all_keys.setVisibility(GONE);
			}
		});
		show_all_keys.addView(loginTip);
	}

        /**
         * 选择推荐布局
         */
        public void selectRecommendTab() {
            tra_recommend.setSelected(true);
            tra_my_keys.setSelected(false);
            tra_keys_factory.setSelected(false);
            // The tab choice is saved under the package name with "tables" appended, for example
            // "com.game" becomes "com.gametables". Values: 0 recommend, 1 factory, 2 my keys.
            DefaultPrefs.getInstance().putInt(packageName + "tables", 0);
            adjestRecommendKeys();
			if (recommendKeyboardView != null) {
				recommend_layout.removeAllViews();
				recommend_layout.addView(recommendKeyboardView);
			}
        }

        /**
         * 选择工厂布局
         */
        public void selectFactoryTab() {
            tra_keys_factory.setBackground(seletecBg);
            keyboard_layout.setVisibility(View.INVISIBLE);
            DefaultPrefs.getInstance().putInt(packageName + "tables", 1);
            tra_recommend.setSelected(false);
            tra_my_keys.setSelected(false);
            tra_keys_factory.setSelected(true);

        }

        /**
         * 选择我的布局
         */
        public void selectMyKeysTab() {
            tra_recommend.setSelected(false);
            tra_my_keys.setSelected(true);
            tra_keys_factory.setSelected(false);
            DefaultPrefs.getInstance().putInt(packageName + "tables", 2);
            adjestMyKeys();
			if (myKeyboardView != null) {
				recommend_layout.removeAllViews();
				recommend_layout.addView(myKeyboardView);
			}
			if (recommendKeyboardView != null) {
				recommendKeyboardView.resetSelection();
			}
        }


	private void adjestMyKeys() {
		RelativeLayout.LayoutParams myKeysTabParams = (RelativeLayout.LayoutParams) keyboard.getLayoutParams();
		// The bottom action margin gets a wider value when stay vision or injected keys are
		// available. Otherwise it matches the keyboard tab's right margin set just above.
		myKeysTabParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px115);
		boolean vip = com.dortabex.center.ui.inject.InjectKeyManager.getInstance().isSupported();
		if(com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled()||vip) {
			RelativeLayout.LayoutParams bottomActionParams = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px377);
			bottomAction.setLayoutParams(bottomActionParams);
		}else{
			RelativeLayout.LayoutParams bottomActionParam = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParam.rightMargin = myKeysTabParams.rightMargin;
			bottomAction.setLayoutParams(bottomActionParam);
		}
	}

	private void adjestRecommendKeys() {
		RelativeLayout.LayoutParams myKeysTabParams = (RelativeLayout.LayoutParams) keyboard.getLayoutParams();
		myKeysTabParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px46);
		boolean vip = com.dortabex.center.ui.inject.InjectKeyManager.getInstance().isSupported();
		if(com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled()||vip) {
			RelativeLayout.LayoutParams bottomActionParams = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px285);
			bottomAction.setLayoutParams(bottomActionParams);
		}else{
			RelativeLayout.LayoutParams bottomActionParam = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParam.rightMargin = myKeysTabParams.rightMargin;
			bottomAction.setLayoutParams(bottomActionParam);
		}
	}

	// 隐藏对比文字
	private void hideCompareClick() {
		if (tv_compare_click != null && tv_compare_click.getVisibility() == View.VISIBLE) {
			tv_compare_click.setVisibility(View.GONE);
		}

	}

	private void showCompareClick() {
		if (tv_compare_click != null && tv_compare_click.getVisibility() == View.GONE) {
			tv_compare_click.setVisibility(View.VISIBLE);
		}

	}

	private void showTipMessage(String message) {
		// Concatenating with "" turns a null message into the text "null" instead of failing.
		toastText.setText("" + message);
		toastText.setVisibility(View.VISIBLE);
		// 1.5秒之后隐藏
		postDelayed(new Runnable() {
			@Override
			public void run() {
				toastText.setVisibility(View.GONE);
			}
		}, 1500L);
	}

	private void switchDisplayLayout() {
		// This toggles the panel state. Each call flips every panel, top bar and switch view
		// between shown and hidden.
		isPanelVisible ^= true;
		if (isPanelVisible) {
			rightPanel.setVisibility(View.VISIBLE);
			keys_layout.setVisibility(VISIBLE);
			updateSwitchVisibility(isPanelVisible);
			topLayout.setVisibility(View.VISIBLE);
			updateSmallKeysVisibility();
			switchPanelVisibility(true);
			hasMultiFunctionKey();
		} else {
			rightPanel.setVisibility(View.GONE);
			keys_layout.setVisibility(GONE);
			switchPanelVisibility(false);
			smallKeys.setVisibility(GONE);
			updateSwitchVisibility(isPanelVisible);
		}
	}

	private void switchPanelVisibility(boolean mode) {
		if (mode) {
			displaySwichClose.setVisibility(VISIBLE);
			displaySwichOpen.setVisibility(GONE);
		} else {
			displaySwichClose.setVisibility(GONE);
			displaySwichOpen.setVisibility(VISIBLE);
		}
	}

	/**
	 * vip显示
	 */
	private void updateVipViewVisibility() {
		boolean vip = com.dortabex.center.ui.inject.InjectKeyManager.getInstance().isSupported();
		if(com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled()||vip) {
			vipView.setVisibility(VISIBLE);
		}else{
			vipView.setVisibility(GONE);
		}
	}


	private void updateSwitchVisibility(boolean mode) {
		// The stay vision entry shows only when the feature is enabled and the panel is open.
		if (com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled() && mode) {
			stay_layout.setVisibility(VISIBLE);
		} else {
			stay_layout.setVisibility(GONE);
		}
		updateVipViewVisibility();
	}

	private void updateBottomVisibility() {
		// The bottom action needs all three: a mode 14 key in the template, direction mode, and
		// the current app on the whitelist.
		if (hasMultiFunctionKey() && BluetoothDeviceUtils.isDirectionMode()
				&& AppWhitelist.getInstance().containsCurrentApp()) {
			bottomAction.setVisibility(View.VISIBLE);
		} else {
			bottomAction.setVisibility(GONE);
		}
	}

	/**
	 * 判断是否含有左右模式键
	 */
	private boolean hasMultiFunctionKey() {
		// True if any key present in map, other than the mouse move and side keys, is a
		// MultiFunctionKey with key mode 14. Failing that, the same check runs on the "<name>copy"
		// entries, which must be CopyNormalKey. Any exception makes the result false.
		boolean hasKey = false;
		try {
			String[] keyNames = getKeysName();
			for (int i = 0; i < keyNames.length; i++) {
				String keyName = keyNames[i];
				if (map.containsKey(keyName) && !"Key_Mouse_Move".equals(keyName) && !"Key_Mouse_Side1".equals(keyName)
						&& !"Key_Mouse_Side2".equals(keyName)) {
					if (map.get(keyName) instanceof KeyMappingData.MultiFunctionKey) {

						int keyMode = ((KeyMappingData.MultiFunctionKey) map.get(keyName)).getKeyMode();
						if (keyMode == 14) {
							hasKey = true;
							break;
						}
					}
				}
			}
			if (!hasKey) {
				for (int i = 0; i < keyNames.length; i++) {
					String keyName = keyNames[i];
					if (map.containsKey(keyName + "copy") && !"Key_Mouse_Move".equals(keyName) && !"Key_Mouse_Side1".equals(keyName)
							&& !"Key_Mouse_Side2".equals(keyName)) {
						if (map.get(keyName + "copy") instanceof KeyMappingData.CopyNormalKey) {

							int keyMode = ((KeyMappingData.CopyNormalKey) map.get(keyName + "copy")).getKeyMode();
							if (keyMode == 14) {
								hasKey = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// 出错时按没有此键处理
		}

		return hasKey;
	}

	/**
	 * 重置键盘相关状态
	 */
	public void resetKeyboardState() {
		// This returns to a blank layout: all caches, key lists, display flags and alpha go back
		// to their defaults before the views are laid out again.
		this.lastPackageName = "";
		this.lastGameid = "";
		configMap.clear();
		map.clear();
		pendingKeyIds.clear();
		isShowKeyBtn = 1;
		alpha = 100;
		Set<Integer> keySet = boundKeyNames.keySet();

        // Same ordering rule as in useKeyTemplate: detach and forget the views for boundKeyNames
        // and copyKeyCodes while those collections still hold the codes, then clear the
        // collections.
        for (Integer code : keySet) {
            KeyBoardDragView dragView = this.dragViewMap.get(code);
            if (dragView != null) {
                drag_layer.removeView(dragView);
                drag_layout.removeView(dragView);
            }

            dragViewMap.remove(code);
        }

        for (Integer code : copyKeyCodes) {
            KeyBoardDragView dragView = this.dragViewMap.get(code);
            if (dragView != null) {
                drag_layer.removeView(dragView);
                drag_layout.removeView(dragView);
            }
            dragViewMap.remove(code);
        }

		copyKeyCodes.clear();
		boundKeyNames.clear();
		pts.clear();
		// Only drag views whose codes were in neither list are still in dragViewMap here. They
		// stay on screen, get their key-name preference set to true, and have their triangle reset
		// to the down image.
		for (int i = 0; i < dragViewMap.size(); i++) {
			int key = dragViewMap.keyAt(i);
			KeyBoardDragView child = this.dragViewMap.get(key);
			if (child != null) {
				String name1 = child.getKeyName();
				if (!TextUtils.isEmpty(name1)){
					DefaultPrefs.getInstance().putBoolean(name1,true);
				}
				child.setTriangleImage(false, R.mipmap.triangle_down);
			}
		}

		layoutKeyViews();
	}

	/**
	 * Shorthand for from = 0, which resets offsetLeft and saves the template.
	 */
	public void useKeyTemplate(KeyMappingData.KeyTemplate template, boolean applyMode, boolean inject, int offsetTop) {
		useKeyTemplate(template, applyMode, inject, offsetTop, 0);
	}

	public void useKeyTemplate(KeyMappingData.KeyTemplate template, boolean applyMode, boolean inject, int offsetTop,
			int from) {
		Log.d("useKeyTemplate-log", "useKeyTemplate: 1");
		Log.d("KeyboardView-0", "111222");
		// from == 1 keeps the current offsetLeft and every other value resets it to 0. Only from
		// == 0 saves the template, so from == 1 neither resets nor saves, and from == 2 resets but
		// does not save.
		if (from != 1) {
			offsetLeft = 0;
		}
		this.offsetTop = offsetTop;
		if (template != null) {
			// Conversion happens before the template is stored in currentKeyTemplate, so every
			// later step, the injection and the save all see the converted template.
			if (BluetoothDeviceUtils.needConvertTemplate()) {
				template = StringHelper.convertTemplate(template);
			}
			this.currentKeyTemplate = template;
			configMap.clear();
			// Drag views for bound keys and copied keys must be detached and dropped from
			// dragViewMap before their code lists are cleared below. Clearing first would leave
			// those views attached with no way to find them.
			for (Integer code : boundKeyNames.keySet()) {
				KeyBoardDragView dragView = dragViewMap.get(code);
				if (dragView != null) {
					drag_layer.removeView(dragView);
					drag_layout.removeView(dragView);
				}
				dragViewMap.remove(code);
			}
			for (Integer code : copyKeyCodes) {
				KeyBoardDragView dragView = dragViewMap.get(code);
				if (dragView != null) {
					drag_layer.removeView(dragView);
					drag_layout.removeView(dragView);
				}
				dragViewMap.remove(code);
			}
			copyKeyCodes.clear();
			pts.clear();
			boundKeyNames.clear();
			pendingKeyIds.clear();
			// A cached KeyMappingData for this package supplies the delay and mouse setting. A
			// mouse setting on the template itself overrides the cached one. If neither is
			// present, delayTime and mouseOpenBean keep their values from the previous call
			// instead of being reset.
			if (com.dortabex.center.ui.inject.KeyboardInjectManager.templateCache.get(packageName) != null) {
				KeyMappingData data = com.dortabex.center.ui.inject.KeyboardInjectManager.templateCache.get(packageName);
				delayTime = data.getDelayed();
				if (data.getMouseOpeanBean() != null) {
					mouseOpenBean = data.getMouseOpeanBean();
				}
			}
			if (template.getMouseOpenBean() != null) {
				mouseOpenBean = template.getMouseOpenBean();
			}
			template.setDelayed(delayTime);
			template.setPackageName(packageName);
			template.setMouseOpenBean(mouseOpenBean);
			if (applyMode) {
				applyTemplateMode(template, offsetTop);
			} else {
				applyTemplateSettings(template);
			}
			mapKeyPositions(template);
			fillKeyConfigs(template);
			layoutKeyViews();
			refreshTemplateKeys(template);
			if (inject) {
				injectContillor.applyTemplate(template);
			}
			// The scale is written onto the template after injection but before the save, so the
			// stored copy carries scaleX/scaleY.
			template.setxScale(scaleX);
			template.setyScale(scaleY);
			if (from == 0) {
				dataManager.saveTemplate(packageName, template, 3000);
			}
			updateBottomVisibility();
			updateSmallKeysVisibility();
		}
	}

	private void updateSmallKeysVisibility() {
		if (com.dortabex.center.ui.inject.KeyboardInjectManager.getInstance().isSmallKeysEnabled()) {
			smallKeys.setVisibility(VISIBLE);
		} else {
			smallKeys.setVisibility(GONE);
		}
	}

}
