package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.KeyMappingData.JoystickTemplate;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.business.manager.GameTimeStatistics;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

@SuppressWarnings("deprecation")
public class KeyTemptateAdapterView extends KeyAdapterBaseView implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		DirectionDragView.OnDirectionListener, DragView.OnDragListener {

	public abstract static interface ActionCallback {
		public abstract void onAction();
	}

	private DirectionDragView dpadUp, dpadDown, dpadLeft, dpadRight, leftUpDirection,
			leftDownDirection, leftLeftDirection, leftRightDirection;

	private RelativeLayout mainRelativeLayout, cloudLayout;

	public boolean hasTemplate;
	public boolean hasKeyChanged;

	private InterceptFrameLayout dragViewContainer, createTeamKeyContainer;
	private InterceptLinearLayout interceptLinearLayout;
	private String currentTemplateName;
	private MyKeyTemplateView myTemplateView;
	private ImageView backImage;
	private WebView webView;
	private CustomFpsView customFpsView;
	private CreatTeamKeyView creatTeamKeyView;
	private JoystickTemplate joystickTemplate;
	private boolean keyMoved;
	private int delayTime;
	private int pendingIndex;
	private int pendingAction;

	public SparseArray<DragView> dragViews = new SparseArray<DragView>();

	public InterceptFrameLayout deleteContainer;

	private String packName = "";
	private String defaultTemplateId = "";
	private TemplateDbManager syncManager = new TemplateDbManager();

	private static ActionCallback backClickListener;

	/**
	 * "ROCKET_L" drives the dpad* arrows; any other key name drives the left* arrows. Type 0 hides
	 * all four, 1 shows all four, 2 shows only up and down, and 3 shows only left and right. Any
	 * other type leaves visibility unchanged. A null name or views not yet built throw an
	 * exception, which the catch swallows.
	 */
	private void setDirectionVisibility(String keyName, int type) {
		try {
			if (keyName.equals("ROCKET_L")) {
				if (type == 0) {
					dpadUp.setVisibility(View.GONE);
					dpadDown.setVisibility(View.GONE);
					dpadLeft.setVisibility(View.GONE);
					dpadRight.setVisibility(View.GONE);
				}
				if (type == 1) {
					dpadUp.setVisibility(View.VISIBLE);
					dpadDown.setVisibility(View.VISIBLE);
					dpadLeft.setVisibility(View.VISIBLE);
					dpadRight.setVisibility(View.VISIBLE);
				}
				if (type == 2) {
					dpadUp.setVisibility(View.VISIBLE);
					dpadDown.setVisibility(View.VISIBLE);
					dpadLeft.setVisibility(View.GONE);
					dpadRight.setVisibility(View.GONE);
				}
				if (type == 3) {
					dpadUp.setVisibility(View.GONE);
					dpadDown.setVisibility(View.GONE);
					dpadLeft.setVisibility(View.VISIBLE);
					dpadRight.setVisibility(View.VISIBLE);
				}
			} else {
				if (type == 0) {
					leftUpDirection.setVisibility(View.GONE);
					leftDownDirection.setVisibility(View.GONE);
					leftLeftDirection.setVisibility(View.GONE);
					leftRightDirection.setVisibility(View.GONE);
				}
				if (type == 1) {
					leftUpDirection.setVisibility(View.VISIBLE);
					leftDownDirection.setVisibility(View.VISIBLE);
					leftLeftDirection.setVisibility(View.VISIBLE);
					leftRightDirection.setVisibility(View.VISIBLE);
				}
				if (type == 2) {
					leftUpDirection.setVisibility(View.VISIBLE);
					leftDownDirection.setVisibility(View.VISIBLE);
					leftLeftDirection.setVisibility(View.GONE);
					leftRightDirection.setVisibility(View.GONE);
				}
				if (type == 3) {
					leftUpDirection.setVisibility(View.GONE);
					leftDownDirection.setVisibility(View.GONE);
					leftLeftDirection.setVisibility(View.VISIBLE);
					leftRightDirection.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Places the four arrows 100 px from the center, after shifting the center by 40 and clamping
	 * it. For example, centerX 60 gives 20, and 20 - 100 < 0 moves it to 100, so the left arrow
	 * sits at 0. With screenWidth 1920 and centerX 1900, 1860 + 100 > 1920 shifts it to 1760,
	 * putting the right arrow at 1860.
	 */
	private void layoutRocketDirections(int centerX,int centerY){
		int offset=100;
		int adjustedX = centerX - 40;
		int adjustedY = centerY - 40;
		if (adjustedX - offset < 0) {
			adjustedX = 0 + offset;
		}
		if (adjustedX + offset > screenWidth) {
			adjustedX = adjustedX - offset;
		}
		if (adjustedY - offset < 0) {
			adjustedY = 0 + offset;
		}
		if (adjustedY + offset > screenHeight) {
			adjustedY = adjustedY - offset;
		}
		// 上
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = adjustedX;
		params1.topMargin = adjustedY - offset;
		dpadUp.setLayoutParams(params1);
		// 下
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = adjustedX;
		params2.topMargin = adjustedY + offset;
		dpadDown.setLayoutParams(params2);
		// 左
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.leftMargin = adjustedX - offset;
		params3.topMargin = adjustedY;
		dpadLeft.setLayoutParams(params3);
		// 右
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.leftMargin = adjustedX + offset;
		params4.topMargin = adjustedY;
		dpadRight.setLayoutParams(params4);
	}
	/**
	 * Same placement and clamping as layoutRocketDirections, applied to the left* arrow set.
	 */
	private void layoutLeftDirections(int centerX,int centerY){

		int offset=100;
		int adjustedX = centerX - 40;
		int adjustedY = centerY - 40;
		if (adjustedX - offset < 0) {
			adjustedX = 0 + offset;
		}
		if (adjustedX + offset > screenWidth) {
			adjustedX = adjustedX - offset;
		}
		if (adjustedY - offset < 0) {
			adjustedY = 0 + offset;
		}
		if (adjustedY + offset > screenHeight) {
			adjustedY = adjustedY - offset;
		}
		// 上
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = adjustedX;
		params1.topMargin = adjustedY - offset;
		leftUpDirection.setLayoutParams(params1);
		// 下
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = adjustedX;
		params2.topMargin = adjustedY + offset;
		leftDownDirection.setLayoutParams(params2);
		// 左
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.leftMargin = adjustedX - offset;
		params3.topMargin = adjustedY;
		leftLeftDirection.setLayoutParams(params3);
		// 右
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.leftMargin = adjustedX + offset;
		params4.topMargin = adjustedY;
		leftRightDirection.setLayoutParams(params4);
	}
	private void removeDirectionView(View view){
		if(view!=null){
			dragViewContainer.removeView(view);
		}
	}
	/**
	 * Old arrows are removed first so that repeated calls do not stack duplicate views in
	 * dragViewContainer.
	 */
	private void rebuildDirectionViews(){
		removeDirectionView(dpadUp);
		removeDirectionView(dpadDown);
		removeDirectionView(dpadLeft);
		removeDirectionView(dpadRight);
		removeDirectionView(leftUpDirection);
		removeDirectionView(leftDownDirection);
		removeDirectionView(leftLeftDirection);
		removeDirectionView(leftRightDirection);

		dpadUp = new DirectionDragView(getContext());
		dpadDown = new DirectionDragView(getContext());
		dpadLeft = new DirectionDragView(getContext());
		dpadRight = new DirectionDragView(getContext());
		// The shared tag links these arrows to the key stored under 1009 in dragViews. The long
		// click looks that key up at click time, so it may get null if no such key is registered.
		dpadUp.setTag(1009);
		dpadDown.setTag(1009);
		dpadLeft.setTag(1009);
		dpadRight.setTag(1009);
		dpadUp.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadDown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadLeft.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadRight.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadUp.setOnDirectionListener(this);
		dpadDown.setOnDirectionListener(this);
		dpadLeft.setOnDirectionListener(this);
		dpadRight.setOnDirectionListener(this);


		dpadUp.setDirectionImage(R.mipmap.r_top,true);
		dpadDown.setDirectionImage(R.mipmap.r_bottom,true);
		dpadLeft.setDirectionImage(R.mipmap.r_left,true);
		dpadRight.setDirectionImage(R.mipmap.r_right,true);


		//动作指示
		dpadDown.setVisibility(View.GONE);
		dpadUp.setVisibility(View.GONE);
		dpadLeft.setVisibility(View.GONE);
		dpadRight.setVisibility(View.GONE);

		leftUpDirection = new DirectionDragView(getContext());
		leftDownDirection = new DirectionDragView(getContext());
		leftLeftDirection = new DirectionDragView(getContext());
		leftRightDirection = new DirectionDragView(getContext());
		// These arrows are linked the same way to the key stored under 1015.
		leftUpDirection.setTag(1015);
		leftDownDirection.setTag(1015);
		leftLeftDirection.setTag(1015);
		leftRightDirection.setTag(1015);
		leftUpDirection.setOnDirectionListener(this);
		leftDownDirection.setOnDirectionListener(this);
		leftLeftDirection.setOnDirectionListener(this);
		leftRightDirection.setOnDirectionListener(this);
		leftUpDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftDownDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftLeftDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftRightDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftUpDirection.setDirectionImage(R.mipmap.l_top,true);
		leftDownDirection.setDirectionImage(R.mipmap.l_bottom,true);
		leftLeftDirection.setDirectionImage(R.mipmap.l_left,true);
		leftRightDirection.setDirectionImage(R.mipmap.l_right,true);
		leftUpDirection.setVisibility(View.GONE);
		leftDownDirection.setVisibility(View.GONE);
		leftLeftDirection.setVisibility(View.GONE);
		leftRightDirection.setVisibility(View.GONE);
		// All arrows are added hidden; setDirectionVisibility reveals the set that a key needs.
		dragViewContainer.addView(dpadUp);
		dragViewContainer.addView(dpadDown);
		dragViewContainer.addView(dpadRight);
		dragViewContainer.addView(dpadLeft);
		dragViewContainer.addView(leftUpDirection);
		dragViewContainer.addView(leftDownDirection);
		dragViewContainer.addView(leftLeftDirection);
		dragViewContainer.addView(leftRightDirection);

	}

	private NoScrollView leftScroll;

	@Override
	public void onMove(View view) {
		// Any drag makes the layout differ from the loaded template, so hasTemplate is cleared.
		KeyTemptateAdapterView.this.hasKeyChanged = true;
		KeyTemptateAdapterView.this.hasTemplate = false;
		KeyTemptateAdapterView.this.showPanels();
		KeyTemptateAdapterView.this.closeKeyContainer();
		KeyTemptateAdapterView.this.hideLibraryLayout(true);
		// The tag must be an Integer key code. A copy is looked up by its tag minus 2000 and named
		// after the original with "copy" appended.
		int tag = (Integer) view.getTag();
		int index = findKeyIndex(tag);
		String keyName = null;
		if (index == -1) {
			// copied keys carry their original tag plus 2000
			int copyIndex = findKeyIndex(tag - 2000);
			keyName = keyNames[copyIndex] + "copy";
		} else {
			keyName = keyNames[index];
		}
		LogUtils2.logDebug("###keyName###", keyName
				+ "##" + index);

		KeyTemptateAdapterView.this.addDefaultKey(keyName);
		keyMoved = true;
	}

	/**
	 * The superclass state is wrapped in a Bundle under "instance". onRestoreInstanceState unwraps
	 * it and also accepts a state that is not a Bundle.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instance", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("instance"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * The filter is applied to both the image and its background, so both are tinted alike.
	 */
	private void applyColorFilter(ImageView image, float[] matrix) {
		if (image != null) {
			image.setDrawingCacheEnabled(true);
			image.setColorFilter(new ColorMatrixColorFilter(matrix));
			if (image.getBackground() != null)
				image.getBackground().setColorFilter(
						new ColorMatrixColorFilter(matrix));
		}
	}

	private void forwardKeyToTeamView(int keyCode, int action) {
		if (creatTeamKeyView != null && createTeamKeyContainer != null && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
			creatTeamKeyView.onKeyInput(keyCode, action);
		}
	}

	/**
	 * The listener is static, so it is shared by every instance, and the last one set wins.
	 */
	public static void setOnBackClickListener(ActionCallback callback) {
		backClickListener = callback;
	}

	/**
	 * Every key is first posted as a RockerEvent, whatever happens to it afterwards. After that,
	 * the order of checks decides who gets the key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		BusProvider.post(new RockerEvent(new GamepadBean().action(event.getAction()).keyCode(event.getKeyCode())));
		// BACK with the delete container hidden steps the web view back or closes the guide. It
		// does not return here, so it falls through to the checks below and finally reaches super
		// through the key list at the end.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && deleteContainer.getVisibility() != View.VISIBLE) {
			backImage.setVisibility(View.GONE);
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				showGuideUrl(false, null);
			}
		}

		// BACK with the delete container showing is swallowed while the input method is active, so
		// the first press only affects the keyboard. Only when the input method is inactive does
		// it run the shared back callback and pass to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && deleteContainer.getVisibility() == View.VISIBLE) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			Log.d("KeyAdapterView", "imm.isActive():" + imm.isActive());
			if (imm.isActive()) {
				return true;
			}
			if (backClickListener != null) {
				backClickListener.onAction();
			}
			return super.dispatchKeyEvent(event);
		}
		// While the team key container is visible, every key goes to it and is consumed, so
		// nothing reaches super.
		if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
			forwardKeyToTeamView(event.getKeyCode(), event.getAction());
			return true;
		}
		if (AppState.isNightMode){
			return true;
		}
		try {
			// Only these keys reach the normal view dispatch; every other key is consumed by the
			// return true below.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_HOME) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_DEL) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
				return super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private float lastAxisX, lastAxisY;

	/**
	 * Only events whose source equals this exact value are turned into D-pad presses. Each axis
	 * acts like two keys: when its value changes, the old direction is released before the new one
	 * is pressed. Only exact -1 and 1 count as presses; any other value only releases.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if (AppState.isNightMode){
			return true;
		}
		// joystick source
		if (event.getSource() == 16777232) {
			float xValue = event.getAxisValue(MotionEvent.AXIS_X);
			float xValue2 = event.getAxisValue(MotionEvent.AXIS_Y);
			// lastAxisX is updated even while the team key container is hidden, so showing the
			// container later never releases a direction that was pressed before it appeared. A
			// previous value of -1 is released as LEFT, and any other non-zero value as RIGHT.
			if (lastAxisX != xValue) {
				if (lastAxisX != 0 && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
					forwardKeyToTeamView(lastAxisX == -1 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
				}
				if (xValue == -1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
					}
				} else if (xValue == 1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
					}
				}
				lastAxisX = xValue;
			}
			// Same edge handling on the Y axis: -1 is UP, 1 is DOWN.
			if (lastAxisY != xValue2) {
				if (lastAxisY != 0 && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
					forwardKeyToTeamView(lastAxisY == -1 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
				}
				if (xValue2 == -1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
					}
				} else if (xValue2 == 1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
					}
				}
				lastAxisY = xValue2;
			}
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Bus events from the Gatt pad also go to keyEventHandler when the team view is open, unlike
	 * dispatchKeyEvent, which stops at the team view. Night mode drops them entirely.
	 */
	@Subscribe
	public void dispatchGattKeyEvent(GattJoystickEvent event) {
		if (AppState.isNightMode){
			return;
		}
		try{
			GamepadBean bean=event.getGamepadBean();
			if(bean!=null){
				BusProvider.post(new RockerEvent(bean));
				if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
					forwardKeyToTeamView(bean.getKeyCode(), bean.getAction());
				}
				keyEventHandler.onKeyEvent(bean.getKeyCode(), bean.getAction());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setState(int stateCode) {
		DefaultPrefs.getInstance().putInt(
				"smallKeyShowOrHideState", stateCode);
	}

	/**
	 * An empty name only records the last-used template; no named template is saved.
	 */
	public void loadDefaultTemplate() {
		applyTemplate("", false);
	}

	public void loadTemplate(String templateName) {
		applyTemplate(templateName, false);
	}

	public void applyTemplate(String templateName, boolean overwrite) {
		GameTimeStatistics.getInstance().reportGameTemplate(packName, defaultTemplateId);
		JoystickTemplate joystickTemplate = null;
		KeyTemplate keyTemplate = getCurrentShowKeyTemplate();
		Log.d("key-tem-log", "" + new Gson().toJson(keyTemplate));
		DragLinearLayoutPositionInfo info = null;
		if(customFpsView!=null){
			info = customFpsView.getDragLinearLayoutInfo();
		}
		KeyTemplate temp = InjectKeyManager.getInstance().buildKeyTemplate(keyTemplate, gamePackage, delayTime,info);
		updateCloudVisibility();
		templateListener.onTemplateChanged(temp);
		// template type stored with the last used template, by screen orientation
		int type;
		if (orientation == 4) {
			type = 2000;
		} else if (orientation == 2) {
			type = 1000;
		} else {
			type = 4000;
		}
		// The last-used template is always saved, even when templateName is empty.
		syncManager.saveLastTemplate(gamePackage, temp, type);
		// If a cloud entry with this name exists, the stored template with the same pack, md5 and
		// modify time is reused so the save targets it. Otherwise a new template carrying only the
		// name is created.
		if (!TextUtils.isEmpty(templateName)) {
			if (myTemplateView != null) {
				CloudKeyBean bean = myTemplateView.findCloudKeyBean(templateName);
				if (bean != null) {
					joystickTemplate = syncManager.selectTemplateByTime(bean.getPackName(), bean.getTemplateMd5(), bean.getModifyTime());
				}
			}

			if(joystickTemplate==null){
				joystickTemplate=new JoystickTemplate();
				joystickTemplate.setTemplateName(templateName);
			}
			saveTemplate(joystickTemplate, temp, overwrite);
		}
		// pendingAction is reset to 0, so a pending apply runs only once. Any value other than 1
		// or 2 applies nothing here.
		if (pendingAction ==1) {
			applyKeyTemplate(temp, true, true, pendingIndex, false);
			pendingAction = 0;
			showToast(StringHelper.getStringRes(R.string.key_use_ok));
			onTemplateApplied();
			this.currentTemplateName = this.joystickTemplate.getTemplateName();
		} else  if (pendingAction ==2) {
			applyKeyTemplate(temp, true, true, pendingIndex, false);
			pendingAction = 0;
			showToast(StringHelper.getStringRes(R.string.key_use_ok));
			onTemplateApplied();
		}
	}
}
