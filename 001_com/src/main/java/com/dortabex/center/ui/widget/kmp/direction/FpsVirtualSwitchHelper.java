/*
 * Manages the FPS switch views stored in the controller's fpsSwitches map, a list of views per key
 * name, alongside the positions map keyed by the same names. Views are created here, reported to
 * the drag listener to be placed, shown or hidden together, and removed from the layers through
 * the controller's DragViewHelper. Removing views always drops their map entries too.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.FpsVirtualSwitchView;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FpsVirtualSwitchHelper {

	private GamepadConfig controller;

	public FpsVirtualSwitchHelper(GamepadConfig controller) {
		this.controller = controller;
	}

	/**
	 * Hides every switch first, then reports each view to the drag listener as a new mapping.
	 * showFpsViews runs after each view, so all switches are visible at the end.
	 */
	public void addAllFpsSwitches() {
		hideFpsViews();
		Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> iterator = controller.getFpsSwitches().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<FpsVirtualSwitchView>> entry = iterator.next();
			List<FpsVirtualSwitchView> list = entry.getValue();
			if (list != null) {
				for (FpsVirtualSwitchView views : list) {
					DragViewParameter dragViewParameter = new DragViewParameter(views);
					controller.getDragListener().onMappingAdded(dragViewParameter, false, false);
					showFpsViews();
				}
			}
		}
	}

	/**
	 * The tag holds the keyCode argument, while setKeycode takes the code looked up from keyName;
	 * the two can differ. keyData must have at least one entry, because its first name becomes the
	 * text.
	 */
	public FpsVirtualSwitchView createFpsSwitchView(KeyMappingData.FpsSwitchKey[] keyData, int keyCode, String keyName) {
		FpsVirtualSwitchView fpsVirtualSwitchView = new FpsVirtualSwitchView(controller.getContext());
		int keycode = KeyMappingUtils.getKeyCode(keyName);
		fpsVirtualSwitchView.setOnDragListener(controller.getTextListener());
		fpsVirtualSwitchView.setTag(keyCode);
		fpsVirtualSwitchView.setKeycode(keycode);
		fpsVirtualSwitchView.setFpsSwitchKeys(keyData);
		fpsVirtualSwitchView.setTextAutoLayout(keyData[0].getName());
		fpsVirtualSwitchView.setGravity(Gravity.CENTER);
		// The px36 dimension is applied as raw pixels, so the text is not scaled again as sp.
		fpsVirtualSwitchView.setTextSize(TypedValue.COMPLEX_UNIT_PX,controller.getContext().getResources().getDimensionPixelSize(R.dimen.px36));
		return fpsVirtualSwitchView;
	}

	public void showFpsViews() {
		Map<String, List<FpsVirtualSwitchView>> fpsSwitches = controller.getFpsSwitches();
		if (fpsSwitches.size() > 0) {
			for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitches.entrySet()) {
				List<FpsVirtualSwitchView> fpsViews = entry.getValue();
				for(FpsVirtualSwitchView fpsView :fpsViews){
					fpsView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so hidden switches take no layout space.
	 */
	public void hideFpsViews() {
		Map<String, List<FpsVirtualSwitchView>> fpsSwitches = controller.getFpsSwitches();
		if (fpsSwitches.size() > 0) {
			for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitches.entrySet()) {
				List<FpsVirtualSwitchView>  fpsViews = entry.getValue();
				for (FpsVirtualSwitchView fpsView : fpsViews) {
					fpsView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The code is mapped to a name through its KeyMappingUtils index, which must be in range for
	 * the controller's key names. A key without switches is left unchanged.
	 */
	public void removeFpsSwitch(Integer keyCode) {
		DragViewHelper dragHandler = controller.getDragHandler();
		int indexOfKeyCode = KeyMappingUtils.indexOfKeyCode(keyCode.intValue());
		if ((indexOfKeyCode >= 0) && (indexOfKeyCode < controller.getKeyNames().length)) {
			List<FpsVirtualSwitchView> switchViews = (List<FpsVirtualSwitchView>) controller.getFpsSwitches()
					.get(controller.getKeyNames()[indexOfKeyCode]);
			if (switchViews != null) {
				Iterator<FpsVirtualSwitchView> iterator = switchViews.iterator();
				while (iterator.hasNext()) {
					FpsVirtualSwitchView switchView = (FpsVirtualSwitchView) iterator.next();
					// Removed from both layers, then the name's list and position are dropped.
					dragHandler.removeView((View) switchView);
				}
				controller.getFpsSwitches().remove(controller.getKeyNames()[indexOfKeyCode]);
				controller.getPositions().remove(controller.getKeyNames()[indexOfKeyCode]);
			}
		}
	}

	/**
	 * Removes every switch view from the layers, then empties both maps. The positions map is
	 * shared with DragViewHelper.addFpsSwitchView, so no switch can be re-added until positions
	 * are stored again.
	 */
	public void clearFpsViews() {
		DragViewHelper dragHandler = controller.getDragHandler();
		Map<String, List<FpsVirtualSwitchView>> fpsSwitches = controller.getFpsSwitches();
		Map<String, KeyMappingData.Position> positions = controller.getPositions();
		Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> entryIterator = controller.getFpsSwitches().entrySet().iterator();
		while (entryIterator.hasNext()) {
			List<FpsVirtualSwitchView> list = entryIterator.next().getValue();
			Iterator<FpsVirtualSwitchView> viewIterator = list.iterator();
			while (viewIterator.hasNext()) {
				FpsVirtualSwitchView switchView = (FpsVirtualSwitchView) viewIterator.next();
				dragHandler.removeView((View) switchView);
			}
		}
		fpsSwitches.clear();
		positions.clear();
	}
}
