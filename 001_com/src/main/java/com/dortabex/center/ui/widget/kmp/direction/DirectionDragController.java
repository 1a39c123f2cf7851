/*
 * Manages the arrow-key drag views for the left and right rockers: it creates them, shows or hides
 * them, places them from a saved template or around a touch point, and reads their centres back
 * for saving. It keeps no state of its own. The name-to-view map, the name and icon arrays, the
 * listeners and the screen sizes all come from the host, so every method works on the same host
 * map. createDragViews must run before the other methods, because they look views up in that map
 * by name.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import android.view.View;
import android.widget.FrameLayout;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.DirectionDragView;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 方向键管理器
 * 管理 DirectionDragView 的创建、布局、可见性与位置保存恢复。
 */
public class DirectionDragController {

    /**
     * Only source of views, names, icons, listeners and dimensions; the controller reads and
     * changes the host's map in place rather than keeping a copy.
     */
    private GamepadConfig host;

    public DirectionDragController(GamepadConfig host) {
        this.host = host;
    }

    /**
     * 按方向键名称数组创建 DirectionDragView，前4个与其余的使用不同的标签，创建后默认隐藏。
     */
    public void createDragViews() {
        DragViewHelper dragViewListen = host.getDragHandler();
        // 清除
        Map<String, DirectionDragView> allDirectionDragViews = host.getDirectionViews();
        // Old views are removed through the drag handler before the map is cleared, so calling
        // this again does not leave earlier views attached.
        Iterator<Map.Entry<String, DirectionDragView>> dragViewIterator = allDirectionDragViews.entrySet().iterator();
        while (dragViewIterator.hasNext()) {
            // Each old view goes back through the drag handler's removeView before the map is
            // cleared.
            dragViewListen.removeView(dragViewIterator.next().getValue());
        }
        allDirectionDragViews.clear();

        String[] directionKeys = host.getDirectionViewNames();
        // The icon array is indexed in parallel with the names, so it must be at least as long as
        // the name array or the loop throws.
        int[] directionSrcArray = host.getDirectionIcons();
        // 创建
        for (int i = 0; i < directionKeys.length; i++) {
            DirectionDragView directionView = new DirectionDragView(host.getContext());
            // The first four names get tag 1009 and the rest get 1015; applyTemplate later uses
            // these same two numbers to look up the host's default rocker drag views.
            if (i < 4) {
                directionView.setTag(Integer.valueOf(1009));
            } else {
                directionView.setTag(Integer.valueOf(1015));

            }
            directionView.setIndex(i);
            directionView.setOnLongClickListener(host.getLongClickListener());
            directionView.setOnDirectionListener(host.getDirectionListener());

            directionView.showImage(directionSrcArray[i], true);

            // New views start GONE, so they take no layout space until setDirectionVisibility or
            // placeDragView shows them.
            directionView.setVisibility(View.GONE);

            DragViewParameter parameter = new DragViewParameter(directionView);
            // The view is registered with the drag listener before it goes into the map under its
            // name; if a name repeats, only the last view stays in the map.
            host.getDragListener().onMappingAdded(parameter, false, false);
            allDirectionDragViews.put(directionKeys[i], directionView);
        }
    }

    /**
     * 设置4个箭头Drag的显示情况
     * type 为 1 时四个箭头都显示，为 2 时只显示上下箭头，为 3 时只显示左右箭头，其他值全部隐藏
     *
     * @param visibility_low
     *            :摇杆类型，"ROCKET_L" 设置左侧箭头，其他值设置 r 系列箭头
     */
    public void setDirectionVisibility(String visibility_low, int type) {
        // A missing key makes get return null, and the NullPointerException is caught below. Views
        // already set before the missing one keep their new state, and the rest stay unchanged.
        try {
            Map<String, DirectionDragView> mapList = host.getDirectionViews();

            // Any value other than "ROCKET_L", "ROCKET_R" included, falls through to the
            // r-prefixed set. A null argument throws here and is caught.
            if (visibility_low.equals("ROCKET_L")) {
                mapList.get("upDragView").setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);// 上箭头
                mapList.get("downDragView").setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);// 下箭头
                mapList.get("leftDragView").setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);// 左箭头
                mapList.get("rightDragView").setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);// 右箭头
            } else {
                mapList.get("rUpDragView").setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);// 上箭头
                mapList.get("rDownDragView").setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);// 下箭头
                mapList.get("rLeftDragView").setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);// 左箭头
                mapList.get("rRightDragView").setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);// 右箭头
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取方向键位置数据（用于保存）。
     * 根据 host.getDirectionViewNames() 动态提取。
     */
    public KeyMappingData.Position[] getDirectionPositions() {
        // The result array runs parallel to the name array, and there is no null check, so a name
        // missing from the map throws.
        Map<String, DirectionDragView> directionViews = host.getDirectionViews();
        String[] names = host.getDirectionViewNames();
        KeyMappingData.Position[] keyPositions = new KeyMappingData.Position[names.length];

        for (int i = 0; i < names.length; i++) {
            DirectionDragView directionDragView = directionViews.get(names[i]);
            KeyMappingData.Position position = new KeyMappingData.Position();
            // Hidden views still get an entry, a Position with none of its setters called. A
            // visible view stores its centre with integer division, for example left 300 and width
            // 81 give x = 300 + 40 = 340.
            if (directionDragView.getVisibility() == View.VISIBLE) {
                position.setX(directionDragView.getLeft() + directionDragView.getWidth() / 2);
                position.setY(directionDragView.getTop() + directionDragView.getHeight() / 2);
            }
            keyPositions[i] = position;
        }
        return keyPositions;
    }

    /**
     * 应用模板中方向键的位置信息。
     * 对摇杆模式为 6 的摇杆按 rockerType 应用到对应的方向键。
     */
    public void applyTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        // 先全部隐藏
        setDirectionVisibility("ROCKET_L", 0);
        // Hiding both sets first means any arrow not named in the template stays hidden after the
        // loop.
        setDirectionVisibility("ROCKET_R", 0);

        List<KeyMappingData.Rocker> rockerList = keyTemplate.getRockerList();

        if (rockerList == null || rockerList.size() <= 0) {
            return;
        }

        for (KeyMappingData.Rocker rocker : rockerList) {
            if (rocker == null) {
                continue;
            }
            // Only rockers in mode 6 place arrows; other rockers in the list are skipped.
            if (rocker.getRockerMode() == 6) {
                applyRockerSeparation(rocker.rockerType, rocker);

                // 如果存在 就把默认的虚拟摇杆隐藏 以防用户不开启编辑状态下 看到两个摇杆

                if ("ROCKET_L".equals(rocker.rockerType)) {
                    // INVISIBLE hides the default rocker view but, unlike GONE, keeps its place in
                    // the layout.
                    if (host.getDragViews().get(1009) != null) {
                        ((DragView) host.getDragViews().get(1009)).setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (host.getDragViews().get(1015) != null) {
                        ((DragView) host.getDragViews().get(1015)).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 按分离方向模式逐个放置对应的方向键。
     */
    public void applyRockerSeparation(String rockerType, KeyMappingData.Rocker rocker) {
        // The mode check is repeated so that a direct call with a rocker in another mode does
        // nothing.
        if (rocker.getRockerMode() == 6) {
            KeyMappingData.RockerSeparationDirection direction = rocker.getRockerSeparationDirection();
            if(direction == null) return;
            // Mode 1 places all four arrows, 2 places only up/down, and 3 places only left/right;
            // any other value places none. Within each mode, a null position is skipped and that
            // arrow keeps its current visibility.
            int directionMode = direction.getDirection();

            // 四个方向键
            if (directionMode == 1) {
                KeyMappingData.Position keyPosition = direction.getTop();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "upDragView", "rUpDragView");
                }

                keyPosition = direction.getBottom();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "downDragView", "rDownDragView");
                }

                keyPosition = direction.getLeft();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "leftDragView", "rLeftDragView");
                }

                keyPosition = direction.getRight();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "rightDragView", "rRightDragView");
                }
            }

            // 上下两个方向键
            if (directionMode == 2) {
                KeyMappingData.Position keyPosition = direction.getTop();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "upDragView", "rUpDragView");
                }

                keyPosition = direction.getBottom();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "downDragView", "rDownDragView");
                }
            }

            // 左右两个方向键
            if (directionMode == 3) {
                KeyMappingData.Position keyPosition = direction.getLeft();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "leftDragView", "rLeftDragView");
                }

                keyPosition = direction.getRight();
                if (keyPosition != null) {
                    placeDragView(keyPosition, rockerType, "rightDragView", "rRightDragView");
                }
            }
        }
    }

    /**
     * 放置单个方向键。
     */
    public void placeDragView(KeyMappingData.Position keyPosition, String rockerType, String lKey, String rKey) {
        // -2 is WRAP_CONTENT for both width and height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        // The cast applies to getX() alone before the subtraction. Half the rocker radius is taken
        // off horizontally and half the dead zone vertically, so x 500 with radius 120 gives
        // leftMargin 440, and y 300 with dead zone 40 gives topMargin 280.
        layoutParams.leftMargin = (int) keyPosition.getX() - host.getRockerRadius() / 2;
        layoutParams.topMargin = (int) keyPosition.getY() - host.getRockerDeadZone() / 2;
        Map<String, DirectionDragView> directionViews = host.getDirectionViews();
        DirectionDragView directionDragView;
        if (rockerType.equals("ROCKET_L")) {
            directionDragView = directionViews.get(lKey);
        } else {
            directionDragView = directionViews.get(rKey);
        }
        // When the chosen key has no view, nothing is placed or shown.
        if (directionDragView != null) {
            directionDragView.setLayoutParams(layoutParams);
            directionDragView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 布局左侧的4个方向键
     * @param x
     *            触摸点X
     * @param y
     *            触摸点Y
     */
    public void layoutDirectionViews(int x, int y) {
        host.log("setDirectionViewPosition-log", "x : " + x + " y : " + y);
        // x，y分别对应按下时的坐标，现在假设让按钮的中心点与x，y重叠
        x = x - 40;
        y = y - 40;

        // The near-edge rule runs first: x 30 becomes -10, then is reset to 100. The far-edge rule
        // then subtracts 100 when x + 100 passes the column count, so with 1080 columns an x of
        // 1050 becomes 1010 and then 910.
        if (x - 100 < 0) {
            x = 100;
        }
        if (x + 100 > host.getColumnCount()) {
            x = x - 100;
        }
        // The same two rules apply to y, using the row count as the far edge.
        if (y - 100 < 0) {
            y = 100;
        }
        if (y + 100 > host.getRowCount()) {
            y = y - 100;
        }

        Map<String, DirectionDragView> mapList = host.getDirectionViews();

        // Up and down share x and lie 100 px above and below y; left and right share y and lie 100
        // px either side of x. A missing key throws here, with nothing to catch it.
        FrameLayout.LayoutParams upParams = new FrameLayout.LayoutParams(-2, -2);
        upParams.leftMargin = x;
        upParams.topMargin = y - 100;
        mapList.get("upDragView").setLayoutParams(upParams);
        FrameLayout.LayoutParams downParams = new FrameLayout.LayoutParams(-2, -2);
        downParams.leftMargin = x;
        downParams.topMargin = y + 100;
        mapList.get("downDragView").setLayoutParams(downParams);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(-2, -2);
        leftParams.leftMargin = x - 100;
        leftParams.topMargin = y;
        mapList.get("leftDragView").setLayoutParams(leftParams);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(-2, -2);
        rightParams.leftMargin = x + 100;
        rightParams.topMargin = y;
        mapList.get("rightDragView").setLayoutParams(rightParams);
    }

    /**
     * 布局 r 系列的4个方向键
     * @param x
     *            触摸点X
     * @param y
     *            触摸点Y
     */
    public void layoutRockerDirectionViews(int x, int y) {
        // x，y分别对应按下时的坐标，现在假设让按钮的中心点与x，y重叠
        x = x - 40;
        // Same arithmetic as layoutDirectionViews, applied to the r-prefixed views and without
        // logging the touch point.
        y = y - 40;

        if (x - 100 < 0) {
            x = 100;
        }
        if (x + 100 > host.getColumnCount()) {
            x = x - 100;
        }
        if (y - 100 < 0) {
            y = 100;
        }
        if (y + 100 > host.getRowCount()) {
            y = y - 100;
        }

        // These lookups have no null check, so the r-prefixed names must already be in the map
        // from createDragViews.
        Map<String, DirectionDragView> mapList = host.getDirectionViews();

        FrameLayout.LayoutParams upParams = new FrameLayout.LayoutParams(-2, -2);
        upParams.leftMargin = x;
        upParams.topMargin = y - 100;
        mapList.get("rUpDragView").setLayoutParams(upParams);
        FrameLayout.LayoutParams downParams = new FrameLayout.LayoutParams(-2, -2);
        downParams.leftMargin = x;
        downParams.topMargin = y + 100;
        mapList.get("rDownDragView").setLayoutParams(downParams);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(-2, -2);
        leftParams.leftMargin = x - 100;
        leftParams.topMargin = y;
        mapList.get("rLeftDragView").setLayoutParams(leftParams);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(-2, -2);
        rightParams.leftMargin = x + 100;
        rightParams.topMargin = y;
        mapList.get("rRightDragView").setLayoutParams(rightParams);
    }
}
