/*
 * Places, moves, shows and hides the draggable key icons of the key-mapping editor, and keeps each
 * DragView in the controller's dragViews array keyed by key code. showKey builds a view the first
 * time a code is seen and adds it to one of two InterceptFrameLayout layers; later calls and the
 * refresh methods only rewrite its layout params. setKeyVisibility toggles a drag view against the
 * key view that findKeyView returns. Rocker keys 1009 (paired with ROCKET_L) and 1015 (ROCKET_R)
 * get square sizes, their own bitmaps and direction overlays. A copy of a key uses the base code
 * plus 2000.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.FpsVirtualSwitchView;
import com.dortabex.center.ui.widget.InterceptFrameLayout;
import com.dortabex.center.ui.widget.VirtualImageView;
import com.dortabex.center.ui.widget.kmp.DimensionConstants;
import com.dortabex.center.ui.widget.kmp.keycode.BitmapDecoder;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.DrawableUtils2;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

public class DragViewHelper {

	/**
	 * Shared editor state: the drag view, key view and position maps, the listeners and the other
	 * helpers all come from here, so this class holds no key state of its own.
	 */
	private GamepadConfig controller;
	/**
	 * Receives the two rocker drag views through placeInBottomLayer.
	 */
	private InterceptFrameLayout bottomLayer;
	/**
	 * Receives every non-rocker drag view and the FPS switch views.
	 */
	private InterceptFrameLayout topLayer;

	public DragViewHelper(InterceptFrameLayout top, InterceptFrameLayout bottom, GamepadConfig controller) {
		this.bottomLayer = top;
		this.topLayer = bottom;
		this.controller = controller;
	}

	public void showKey(int keycode, Bitmap bitmap, int x, int y, String count) {
		try {
			// A drag view is created only once per key code; after that it is moved, not re-added,
			// so a layer never holds two views for the same code.
			DragView dragView = controller.getDragViews().get(keycode);
			if (dragView == null) {
				dragView = createDragView(bitmap, keycode, count);
				// Registered before being added to a layer, so a failure while adding still leaves
				// it in dragViews and the next call takes the update branch.
				controller.getDragViews().put(keycode, dragView);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (keycode == 1009) {
					// The rocker is sized as a square whose side is twice the controller value
					// times the scale, e.g. pendingCount 100 and scale 1.5 give 300 px.
					layoutParams.height = layoutParams.width = (int) (controller.getPendingCount() * 2 * controller.getScale());
					placeInBottomLayer(x, y, dragView, layoutParams);
				} else if (keycode == 1015) {
					layoutParams.height = layoutParams.width= (int) (controller.getCursor() * 2 * controller.getScale());
					placeInBottomLayer(x, y, dragView, layoutParams);
				} else {
					int bitmapSize = bitmap.getWidth();
					// On the model stored in AppState the icon is enlarged by the px30 dimension;
					// on any other model it keeps the bitmap width. Both branches use the same
					// limit mode.
					if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
						bitmapSize += controller.getContext().getResources().getDimensionPixelSize(R.dimen.px30);
						layoutParams.width = bitmapSize;
						layoutParams.height = bitmapSize;
						dragView.setLimitMode(2);
					} else {
						layoutParams.width = bitmapSize;
						layoutParams.height = bitmapSize;
						dragView.setLimitMode(2);
						LogUtils2.logDebug("DragViewHelper", "left : " + (x - bitmapSize / 2) + "  top: "
								+ (y - bitmapSize / 2) + " right: " + (bitmapSize / 2 + x) + " bottom: "
								+ (bitmapSize / 2 + y));
					}
					// The margin is offset by a fixed DimensionConstants value rather than by half
					// the bitmap size, so with x = 500 the left edge is 500 minus
					// defaultDimension.
					layoutParams.leftMargin = x - DimensionConstants.defaultDimension;
					layoutParams.topMargin = y - DimensionConstants.defaultDimension;
					topLayer.addView(dragView, layoutParams);
				}
			} else {
				// When the view already exists a null bitmap is allowed and 140 is passed as the
				// size instead of a bitmap width.
				boolean flag = bitmap == null;
				int bitmapSize = bitmap == null ? 140 : bitmap.getWidth();
				updateDragViewLayout(dragView, keycode, x, y, flag, bitmapSize);
			}

		} catch (Exception e) {
			// Any failure is logged with the key code and swallowed, so callers such as
			// restoreKeys go on with the next key.
			LogUtils2.logError("DragViewHelper addDrawView keys=" + keycode + ",e=" + e);
			e.printStackTrace();
		}
	}

	public void addFpsSwitchView(FpsVirtualSwitchView view) {
		int keycode = view.getKeycode();

		// FPS switch positions are keyed by key name, not code. Without a stored position the view
		// is never added to a layer.
		String keyName = KeyMappingUtils.getKeyName(keycode);
		KeyMappingData.Position position = controller.getPositions().get(keyName);
		if (position != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The switch takes the size of the fps_small_center_nor image and is centred on the
			// stored point, e.g. an 80x80 bitmap at (300, 200) gives margins 260 and 160.
			Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(controller.getContext(), R.mipmap.fps_small_center_nor);
			params.width = bitmap.getWidth();
			params.height = bitmap.getHeight();

			params.leftMargin = (int) (position.getX() - params.width / 2);

			params.topMargin = (int) (position.getY() - params.height / 2);
			// The bitmap is only decoded to read its size, so it is recycled before the view is
			// added.
			bitmap.recycle();

			topLayer.addView(view, params);
		}

	}

	/**
	 * Removes the view from both layers, since the caller may not know which layer holds it.
	 */
	public void removeView(View view) {
		this.topLayer.removeView(view);
		this.bottomLayer.removeView(view);
	}

	private void placeInBottomLayer(int x, int y, DragView dragView, FrameLayout.LayoutParams layoutParams) {
		// Centres a square view on (x, y): with height 300 at (500, 400) the left, top, right and
		// bottom margins become 350, 250, 650 and 550.
		int halfWidth = layoutParams.height / 2;
		layoutParams.setMargins(x - halfWidth, y - halfWidth, halfWidth + x, y + halfWidth);
		dragView.setZoomEnable(true);
		dragView.setOutViewVisibility(true);
		dragView.setLimitMode(2);
		bottomLayer.addView(dragView, layoutParams);
	}

	/**
	 * Does the same centring as placeInBottomLayer but for a view already in a layer; the caller
	 * must still call setLayoutParams.
	 */
	private void layoutDragView( int x, int y, DragView dragView, ViewGroup.MarginLayoutParams layoutParams) {
		int halfWidth = layoutParams.height / 2;
		layoutParams.setMargins(x - halfWidth, y - halfWidth, halfWidth + x, y + halfWidth);
		dragView.setZoomEnable(true);
		dragView.setLimitMode(2);
	}

	/**
	 * Moves every drag view that is not currently visible onto the window position of its key
	 * view, so it appears there when it is next shown. Visible drag views keep the place the user
	 * dragged them to.
	 */
	public void refreshKeyPositions() {
		SparseArray<DragView> dragViews = controller.getDragViews();
		SparseArray<View> views = controller.getViews();
		for (int i = 0; i < KeyMappingUtils.keyIcons.length; i++) {
			int[] keyIcon = KeyMappingUtils.keyIcons[i];
			View view = views.get(keyIcon[0]);
			DragView dragView = dragViews.get(keyIcon[0]);
			if ((dragView != null) && (dragView.getVisibility() != View.VISIBLE) && (view != null)) {
				int[] location = new int[2];
				// getLocationInWindow writes the view's top-left corner in window coordinates into
				// location[0] and location[1].
				view.getLocationInWindow(location);
				updateDragViewLayout(dragView, keyIcon[0], location[0], location[1], dragView == null,
						dragView == null ? 140 : dragView.getWidth());
			}
		}

		// A second pass does the same for team keys, whose codes come from the TeamKeyManager's
		// name-to-code map.
		TeamKeyManager keyHelper = controller.getTeamKeyManager();
		List<String> conbiKeyNames = keyHelper.getKeyNames();
		for (int i = 0; i < conbiKeyNames.size(); i++) {
			String conbiKeyName = conbiKeyNames.get(i);
			Integer conbiKeyCode = keyHelper.getKeyCodes().get(conbiKeyName);
			
			DragView conbiDragView = dragViews.get(conbiKeyCode);
			View view = views.get(conbiKeyCode);
			if ((conbiDragView != null) && (conbiDragView.getVisibility() != View.VISIBLE) && (view != null)) {
				int[] location = new int[2];
				view.getLocationInWindow(location);
				this.updateDragViewLayout(conbiDragView, conbiKeyCode, location[0], location[1], conbiDragView == null,
						conbiDragView == null ? 140 : conbiDragView.getWidth());
			}
		}

	}

	/**
	 * Same repositioning as refreshKeyPositions, but over the controller's key codes and their
	 * ImageView key icons.
	 */
	public void refreshImageKeys() {
		SparseArray<DragView> dragViews = controller.getDragViews();
		SparseArray<ImageView> imageViews = controller.getImageViews();
		for (int i = 0; i < controller.getKeyCodes().length; i++) {
			int keycode = controller.getKeyCodes()[i];

			View view = imageViews.get(keycode);
			DragView dragView = dragViews.get(keycode);

			if ((dragView != null) && (dragView.getVisibility() != View.VISIBLE) && (view != null)) {
				int[] positons = new int[2];
				view.getLocationInWindow(positons);
				this.updateDragViewLayout(dragView, keycode, positons[0], positons[1], dragView == null,
						dragView == null ? 140 : dragView.getWidth());
			}

		}
	}

	/**
	 * Same repositioning for virtual keys, matched through each KeyVirtualData's virtualKeycode.
	 */
	public void refreshVirtualKeys() {
		SparseArray<DragView> dragViews = controller.getDragViews();
		SparseArray<VirtualImageView> virtualImage = controller.getVirtualImages();
		List<KeyVirtualData> keyVirtualList = controller.getKeyVirtualList();

		for (int i = 0; i < keyVirtualList.size(); i++) {
			KeyVirtualData keyVirtualData = keyVirtualList.get(i);

			View view = virtualImage.get(keyVirtualData.virtualKeycode);
			DragView dragView = dragViews.get(keyVirtualData.virtualKeycode);

			if ((dragView != null) && (dragView.getVisibility() != View.VISIBLE) && (view != null)) {
				int[] positons = new int[2];
				view.getLocationInWindow(positons);
				this.updateDragViewLayout(dragView, keyVirtualData.virtualKeycode, positons[0], positons[1],
						dragView == null, dragView == null ? 140 : dragView.getWidth());
			}
		}
	}

	/**
	 * 刷新视图位置
	 */
	private void updateDragViewLayout(DragView dragView, int keycode, int x, int y, boolean flag,
									  int bitmapSize) {
		// Rocker keys are resized from the controller values and re-centred; other keys only get
		// new margins, using the same offset as showKey.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
		if (keycode == 1009) {
			params.height = params.width = (int) (controller.getPendingCount() * 2 * controller.getScale());
			layoutDragView(x, y, dragView, params);
		} else if (keycode == 1015) {
			params.height = params.width = (int) (controller.getCursor() * 2 * controller.getScale());
			layoutDragView(x, y, dragView, params);
		} else {
			if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
				controller.getContext().getResources().getDimensionPixelSize(R.dimen.px30);
				dragView.setLimitMode(2);
			} else {
				dragView.setLimitMode(2);

			}
			params.leftMargin = x - DimensionConstants.defaultDimension;
			params.topMargin = y - DimensionConstants.defaultDimension;
		}
		dragView.setLayoutParams(params);
	}

	/**
	 * A code with no entry in KeyMappingUtils is treated as a copy: its base is the code minus
	 * 2000, so 3009 takes the name of 1009 followed by "copy".
	 */
	private DragView createDragView(Bitmap bitmap, int keycode, String count) {
		String keyName ;
		int index = KeyMappingUtils.indexOfKeyCode(keycode);
		if (index == -1) {
			int baseIndex = KeyMappingUtils.indexOfKeyCode(keycode - 2000);
			keyName = KeyMappingUtils.keyNames[baseIndex] + "copy";
		} else {
			keyName = KeyMappingUtils.keyNames[index];
		}
		DragView dragView = new DragView(controller.getContext(), keycode);
		dragView.setDragViewBitmap(bitmap);
		dragView.setKeyName(keyName);
		dragView.setKeyIndex(count);
		// The key code is stored as the tag, which hideAllKeys and removeKey read back as an
		// Integer.
		dragView.setTag(keycode);
		dragView.setOnLongClickListener(controller.getLongClickListener());
		dragView.setOnDropListener(controller.getDragListener2());
		return dragView;
	}

	public void restoreKeys() {
		// Nothing is restored until key positions have been loaded.
		if (controller.getKeyPositions() == null)
			return;
		for (int i = 0; i < KeyMappingUtils.keyCodes.length; i++) {
			// Only keys that KeyMappingUtils accepts for this controller are restored.
			if (KeyMappingUtils.isComboSupported(KeyMappingUtils.keyNames[i], controller)) {
				KeyMappingData.Position position = (KeyMappingData.Position) controller.getKeyPositions()
						.get(KeyMappingUtils.keyCodes[i]);
				if (position != null) {
					int x = (int) ((KeyMappingData.Position) controller.getKeyPositions()
							.get(KeyMappingUtils.keyCodes[i])).getX();
					int y = (int) ((KeyMappingData.Position) controller.getKeyPositions()
							.get(KeyMappingUtils.keyCodes[i])).getY();
					// A saved point beyond the screen is pulled back inside it, e.g. x 2000 on a
					// 1920 px wide screen becomes 1920 minus the px60 dimension.
					if (x > controller.getScreenWidth())
						x = controller.getScreenWidth() - controller.getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
					if (y > controller.getScreenHeight())
						y = controller.getScreenHeight() - controller.getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
					// Names containing "+" are combination keys and get no drag view here.
					if (!KeyMappingUtils.keyNames[i].contains("+")) {
						// Copies share the bitmap cached under their base code, and the
						// multi-digit label comes from the key name.
						showKey(KeyMappingUtils.keyCodes[i],
								(Bitmap) KeyBitmapCache.getInstance(controller.getContext()).getBitmaps()
										.get(Integer.valueOf(KeyMappingUtils.toBaseKeyCode(KeyMappingUtils.keyCodes[i]))),
								x, y, KeyMappingUtils.getMultiDigit(KeyMappingUtils.keyNames[i]));
						setKeyVisibility(KeyMappingUtils.keyCodes[i], true);
					}
				}

			}
		}

		// A second pass restores the selected copy keys, whose bitmap and list check use the code
		// minus 2000.
		for (Integer keycode : controller.getSelectedKeys()) {
			KeyMappingData.Position position = (KeyMappingData.Position) controller.getKeyPositions()
					.get(keycode);
			if (position != null && KeyMappingUtils.isKeyInList(keycode - 2000, controller)) {
				int x = (int) ((KeyMappingData.Position) controller.getKeyPositions().get(keycode)).getX();
				int y = (int) ((KeyMappingData.Position) controller.getKeyPositions().get(keycode)).getY();
				showKey(keycode, (Bitmap) KeyBitmapCache.getInstance(controller.getContext()).getBitmaps()
						.get(Integer.valueOf(keycode - 2000)), x, y, null);
				setKeyVisibility(keycode, true);
			}
		}
	}

	/**
	 * A key that has just become a team key starts off the screen, as in the older editor: its
	 * stored position is dropped and its drag view hidden until it is placed again.
	 */
	public void onTeamAdded(String keyName) {
		Integer keyCode = controller.getTeamKeyManager().getKeyCodes().get(keyName);
		// A name the team manager does not know leaves positions and views unchanged.
		if (keyCode == null) {
			return;
		}
		controller.getKeyPositions().remove(keyCode);
		controller.getAddedKeys().remove(keyName);
		setKeyVisibility(keyCode, false);
	}

	/**
	 * Showing a drag view hides its key view unless KeyMappingUtils.isKeyVisible is false. Hiding
	 * a drag view always shows the key view, so the key reappears in its unmapped place.
	 */
	public void setKeyVisibility(int keyCode, boolean visible) {
		try {
			View view = (View) this.controller.getDragViews().get(keyCode);
			View keyView = findKeyView(keyCode);
			if (view != null) {
				view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				// Rockers also re-enable their outer ring when shown.
				if ((visible) && ((keyCode == 1009) || (keyCode == 1015))) {
					((DragView) view).setOutView(true);
				}
			}
			if (keyView != null) {
				if (!visible) {
					keyView.setVisibility(View.VISIBLE);
				} else {
					keyView.setVisibility(!KeyMappingUtils.isKeyVisible(keyCode, controller) ? View.VISIBLE : View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			LogUtils2.logError("Exception-log", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Looks the key up first among ImageViews, then among virtual images, both by base code, and
	 * last among plain views by the exact code. Returns null when none match or a lookup throws.
	 */
	public View findKeyView(int keyCode) {
		View view = null;
		try {
			view = controller.getImageViews().get(KeyMappingUtils.toBaseKeyCode(keyCode));
			if (view == null) {
				view = controller.getVirtualImages().get(KeyMappingUtils.toBaseKeyCode(keyCode));
			}
			view = (view == null ? controller.getViews().get(keyCode) : view);
		} catch (Exception e) {
			LogUtils2.logError("Exception-log", e.getMessage());
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Hides both direction overlays and shows both rocker drag views with their default bitmaps
	 * and outer rings.
	 */
	public void resetRockerViews() {
		controller.getDirectionController().setDirectionVisibility("ROCKET_L", 0);
		controller.getDirectionController().setDirectionVisibility("ROCKET_R", 0);
		SparseArray<DragView> dragViews = controller.getDragViews();
		DragView lRocketView = dragViews.get(1009);
		if (lRocketView != null) {
			lRocketView.setVisibility(View.VISIBLE);
			lRocketView.setDragViewBitmap(DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
			lRocketView.setOutView(true);
		}

		DragView rRocketView = (DragView) dragViews.get(1015);
		if (rRocketView != null) {
			rRocketView.setVisibility(View.VISIBLE);
			rRocketView.setDragViewBitmap(DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
			rRocketView.setOutView(true);
		}
	}

	/**
	 * Uses Resources.getDrawable(int), which loads the drawable without a theme.
	 */
	@SuppressWarnings("deprecation")
    private Drawable loadDrawable(@DrawableRes int drawableId) {
		return controller.getContext().getResources().getDrawable(drawableId);
	}

	/**
	 * 重新加载按键
	 */
	public void reloadKeys() {
		// The three steps run in this order and share one try, so a failure in one skips the rest
		// and is only logged.
		try {
			hideAllKeys();
			controller.getTeamKeyManager().releaseTeamKeys();
			controller.getFpsHelper().clearFpsViews();
		} catch (Exception e) {
			LogUtils2.logError("Exception-log", e.getMessage());
			e.printStackTrace();
		}
	}

	private void hideAllKeys() {
		SparseArray<DragView> dragViews = controller.getDragViews();
		for (int i = 0; i < controller.getKeyCodes().length; i++) {
			DragView dragView = dragViews.get(controller.getKeyCodes()[i]);
			if (dragView != null) {
				// Hides both the key and its copy at code plus 2000.
				int keycode = (Integer) dragView.getTag();
				setKeyVisibility(keycode, false);
				setKeyVisibility(keycode + 2000, false);
			}
		}

		for (int i = 0; i < KeyMappingUtils.keyIcons.length; i++) {
			DragView dragView = dragViews.get(KeyMappingUtils.keyIcons[i][0]);
			if (dragView != null) {
				int keycode = (Integer) dragView.getTag();
				setKeyVisibility(keycode, false);
			}
		}

		List<KeyVirtualData> keyVirtualList = controller.getKeyVirtualList();
		for (int i = 0; i < keyVirtualList.size(); i++) {
			DragView dragView = dragViews.get(keyVirtualList.get(i).virtualKeycode);
			if (dragView != null) {
				int keycode = (Integer) dragView.getTag();
				setKeyVisibility(keycode, false);
			}
		}
	}

	public void removeKey(View view) {
		// The tag must hold the key code as an Integer, as set in createDragView.
		Integer keyCode = (Integer) view.getTag();
		controller.getFpsHelper().removeFpsSwitch(keyCode);
		controller.getCopyKeyManager().removeKey(keyCode);
		controller.getMappingBuilder().removeKey(keyCode);
		controller.getFpsHelper().removeFpsSwitch(keyCode);

		// The key view is looked up by base code among image views and plain views, and by exact
		// code among virtual images.
		View existKeyView = this.controller.getImageViews().get(KeyMappingUtils.toBaseKeyCode(keyCode));
		if (existKeyView == null) {
			existKeyView = this.controller.getViews().get(KeyMappingUtils.toBaseKeyCode(keyCode));
		}
		existKeyView = existKeyView == null ? this.controller.getVirtualImages().get(keyCode) : existKeyView;
		// With no key view the drag view is only hidden, and its stored position is kept.
		if (existKeyView == null) {
			setKeyVisibility(keyCode, false);
			return;
		}
		removeFpsSwitchIfNeeded(keyCode);
		this.controller.getKeyPositions().remove(keyCode);
		setKeyVisibility(keyCode, false);
		// Runs after the position is removed so that hasVisibleMultiKey sees the key as gone.
		updateKeyIndex(keyCode);
		// Removing a rocker also hides its direction overlay and turns its outer ring back on.
		if (keyCode == 1009) {
			this.controller.getDirectionController().setDirectionVisibility("ROCKET_L", 0);

			((DragView) this.controller.getDragViews().get(1009)).setOutView(true);
		}
		if (keyCode == 1015) {

			this.controller.getDirectionController().setDirectionVisibility("ROCKET_R", 0);
			((DragView) this.controller.getDragViews().get(1015)).setOutView(true);
		}
	}

	private void removeFpsSwitchIfNeeded(Integer keyCode) {
	}

	/**
	 * The base key shows the index label "1" while a multi key is still visible, and no label
	 * otherwise.
	 */
	private void updateKeyIndex(int keyCode) {
		DragView dragView = (DragView) controller.getDragViews().get(KeyMappingUtils.toBaseKeyCode(keyCode));
		if (dragView != null) {
			dragView.setKeyIndex(KeyMappingUtils.hasVisibleMultiKey(keyCode, controller) ? "1" : null);
		}
	}

	/**
	 * Composite 1 picks the composite rocker bitmap and ring image; any other value restores the
	 * default ones. A non-zero size sets the view side to size times 2 times scaleY, e.g. 100 and
	 * 0.75 give 150.
	 */
	public void updateRockerView(String rocketKeyName, int rocketKeycode, int rockerValue, KeyMappingData.Rocker rocker) {
		DragView dragView = controller.getDragViews().get(rocketKeycode);
		int type;
		int rockerSize;

		if (rocketKeyName.equals("ROCKET_L")) {
			type = rocker.getComposite();
			if (type == 1) {
				dragView.setDragViewBitmap(
						DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
				dragView.setOutViewImg(R.mipmap.key_l_bg);
			} else {
				dragView.setDragViewBitmap(DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
				dragView.setOutViewDefaultBackground();
			}
			rockerSize = rocker.getRockerSize();
			if (rockerSize != 0) {
				dragView.setViewSize((int) (rockerSize * 2 * InjectGameManager.scaleY));
			}
		}
		if (rocketKeyName.equals("ROCKET_R")) {
			type = rocker.getComposite();
			if (type == 1) {
				dragView.setDragViewBitmap(
						DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
				dragView.setOutViewImg(R.mipmap.key_r_bg);
			} else {
				dragView.setDragViewBitmap(DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
				dragView.setOutViewDefaultBackground();
			}
			rockerSize = rocker.getRockerSize();
			if (rockerSize != 0) {
				dragView.setViewSize((int) (rockerSize * 2 * InjectGameManager.scaleY));
			}
		}
		if ((dragView instanceof DragView)) {
			// The overlay is first hidden, then mode 6 swaps the drag view for the overlay set to
			// rockerValue.
			controller.getDirectionController().setDirectionVisibility(rocketKeyName, 0);
		}
		if ((rocker != null) && (rocker.getRockerMode() == 6)) {
			dragView.setVisibility(View.INVISIBLE);
			controller.getDirectionController().setDirectionVisibility(rocketKeyName, rockerValue);
		}
	}

	/**
	 * Like updateRockerView, but it also stores the rocker size in the template manager and
	 * re-decodes the matching bitmap into KeyBitmapCache under 1009 or 1015, which restoreKeys
	 * later reads.
	 */
	public void applyRockerConfig(String keycodeName, int rockerKey, KeyMappingData.Rocker rocker) {
		Context context = this.controller.getContext();
		DragView dragView = this.controller.getDragViews().get(rockerKey);
		if (rocker != null) {
			int rockerSize = rocker.getRockerSize();
			// The size is applied only when the rocker's own type matches, independently of
			// keycodeName.
			if ((rockerSize != 0) && ("ROCKET_L".equals(rocker.getRockerType()))) {
				this.controller.getTemplateManager().applyLeftRockerSize(rockerSize);
				dragView.setViewSize((int) (rockerSize * 2 * InjectGameManager.scaleY));
			}
			if ((rockerSize != 0) && ("ROCKET_R".equals(rocker.getRockerType()))) {
				this.controller.getTemplateManager().applyRightRockerSize(rockerSize);
				dragView.setViewSize((int) (rockerSize * 2 * InjectGameManager.scaleY));
			}
		}

		if (keycodeName.equals("ROCKET_L")) {
			if (rocker.getComposite() == 1) {
				dragView.setDragViewBitmap(
						DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
				dragView.setOutViewImg(R.mipmap.key_l_bg);
				KeyBitmapCache.getInstance(context).decodeKeyBitmap(R.mipmap.key_c_rocker_l_big, 1009);
			} else {
				dragView.setDragViewBitmap(DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
				dragView.setOutViewDefaultBackground();
				KeyBitmapCache.getInstance(context).decodeKeyBitmap(R.mipmap.key_rocker_l_big, 1009);
			}
		}
		if (keycodeName.equals("ROCKET_R")) {
			if (rocker.getComposite() == 1) {
				dragView.setDragViewBitmap(
						DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
				dragView.setOutViewImg(R.mipmap.key_r_bg);
				KeyBitmapCache.getInstance(context).decodeKeyBitmap(R.mipmap.key_c_rocker_r_big, 1015);
			} else {
				dragView.setDragViewBitmap(DrawableUtils2.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
				dragView.setOutViewDefaultBackground();
				KeyBitmapCache.getInstance(context).decodeKeyBitmap(R.mipmap.key_rocker_r_big, 1015);
			}
		}
		// Mode 6 hides the drag view but, unlike updateRockerView, leaves the direction overlay
		// unchanged.
		if (rocker.getRockerMode() == 6) {
			dragView.setVisibility(View.INVISIBLE);
		}
	}
}
