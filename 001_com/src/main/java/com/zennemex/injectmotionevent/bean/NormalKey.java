/*
 * Holds the configuration of one mapped key as plain data: a key name, a selection value and a
 * list of MultiFunctionKey entries. Each entry says where and how a press becomes touch input,
 * with optional attached objects for rocker, slide-screen, non-move, range-click, direction,
 * gesture, copied-key and FPS-shooting settings. Callers build the tree by creating the nested
 * objects and passing them to setters; nothing here checks or links the values. Most nested
 * classes are inner (non-static), so creating them needs an enclosing NormalKey, while FpsShoot,
 * FpsSwitchKey and GestureProp are static. MultiFunctionKey.setPosition is the one setter that
 * also updates other fields.
 */
package com.zennemex.injectmotionevent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 普通按键的实体类
 */
public class NormalKey implements Serializable {

    /**
     * Public like most fields here, so code may read or write it directly; the accessors add no
     * checks.
     */
    public String keyName;
    //多功能按键
    public List<MultiFunctionKey> multiFunctionKeyList;
    /**
     * A new key starts at 6; the accessors only read and store it, so its range and meaning come
     * from the callers that set it.
     */
    public int currentSelect = 6;

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        this.currentSelect = currentSelect;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this key; it is null until setMultiFunctionKeyList is called.
     */
    public List<MultiFunctionKey> getMultiFunctionKeyList() {
        return multiFunctionKeyList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up here.
     */
    public void setMultiFunctionKeyList(List<MultiFunctionKey> multiFunctionKeyList) {
        this.multiFunctionKeyList = multiFunctionKeyList;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }


    /**
     * One configuration of the key. As an inner class it is created as outerKey.new
     * MultiFunctionKey() and keeps a hidden reference to that NormalKey. Numbers start at 0,
     * objects at null and booleans at false, except increaseOrDecrease, which starts at 1; the
     * attached property objects stay null until a caller sets them.
     */
    public class MultiFunctionKey {
        //普通按键属性
        public String keyName;
        public int keyMode;
        public Position position;
        public RangeClickProp rangeClickProp;
        public float longClickTime;
        public int gestureMode;
        public int seriesClickTimes;
        /**
         * Holds plain Gesture items, while gestureProp below holds NewGesture items that also
         * carry a touch signal type; the two are stored independently and nothing here keeps them
         * in step.
         */
        public List<Gesture> gestureList;
        /**
         * Java lets this public field and the isContinue() method share a name; setContinue writes
         * this same field.
         */
        public boolean isContinue = false;
        public RockerRelateProp relateProp;
        public SlideScreenProp slideScreenProp;
        public NomMoveRelateProp nomMoveRelateProp;
        public int separate;//分离模式
        public int releaseMouse;//释放鼠标

        /**
         * An int rather than a boolean, so the caller decides which values mean copied;
         * copyNormalKey is stored separately and may be null whatever this holds.
         */
        public int isCopy; //是否为复制的普通按键
        public CopyNormalKey copyNormalKey; //复制的普通按键内容
        public DirectionKey directionKey; // 方向按键
        /**
         * Not derived from gestureList or gestureProp; keeping it equal to the real number of
         * points is up to the caller.
         */
        public int gestureCount; //手势点的个数
        public int cycleInterval; //手势循环时的循环的间隔
        public int gestureDelay; //手势的延时
        public GestureProp gestureProp;//手势点的集合
        public int seriesClickMode; //连点模式
        /**
         * FpsShoot is a static class, so it can be built without a NormalKey, unlike most of the
         * other property objects held here.
         */
        public FpsShoot fpsShoot; //FPS射击的数据
        /**
         * A separate Position object from position; setPosition does not touch it, and moveX/moveY
         * follow only position.
         */
        public Position mappingPos; //瞄准点的位置
        public int virtualSize; //虚拟镜头大小

        /**
         * Stored apart from virtualSize; nothing here computes one from the other, and
         * CopyNormalKey has no matching field.
         */
        public int virtualSqrtSize; //虚拟镜头方框的边长

        /**
         * Private, unlike most fields here, so it is only reached through isSlipMode and
         * setSlipMode.
         */
        private boolean slipMode; //滑动开关

        /**
         * Seeded from position by setPosition, then changed by updateMovePosition or
         * setMoveX/setMoveY without touching position. Example: setPosition with X=100, Y=200
         * gives moveX=100, moveY=200; updateMovePosition(120, 210) then moves these to 120, 210
         * while position still reads 100, 200.
         */
        public float moveX, moveY; //按键移动时的位置

        public boolean isSlipMode() {
            return slipMode;
        }

        public void setSlipMode(boolean slipMode) {
            this.slipMode = slipMode;
        }

        public int getIncreaseOrDecrease() {
            return increaseOrDecrease;
        }

        public void setIncreaseOrDecrease(int increaseOrDecrease) {
            this.increaseOrDecrease = increaseOrDecrease;
        }

        /**
         * Declared after its accessors, but Java runs this initializer at construction, so
         * getIncreaseOrDecrease returns 1 for a new entry until it is set.
         */
        public int increaseOrDecrease = 1;


        public List<Gesture> getGestureList() {
            return gestureList;
        }

        public void setGestureList(List<Gesture> gestureList) {
            this.gestureList = gestureList;
        }

        public boolean isContinue() {
            return isContinue;
        }

        public void setContinue(boolean aContinue) {
            isContinue = aContinue;
        }

        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }


        /**
         * Returns the Position last passed to setPosition, not the moved location; getMoveX and
         * getMoveY give that.
         */
        public Position getPosition() {
            return position;
        }

        /**
         * Besides storing the reference, it resets moveX and moveY to the new coordinates,
         * discarding any earlier move. A null argument throws NullPointerException at position.X.
         * Later edits to the passed Position change position but not moveX/moveY, which were
         * copied as plain numbers.
         */
        public void setPosition(Position position) {
            this.position = position;
            moveX = position.X;
            moveY = position.Y;
        }

        public int getKeyMode() {
            return keyMode;
        }

        public void setKeyMode(int keyMode) {
            this.keyMode = keyMode;
        }

        public int getGestureMode() {
            return gestureMode;
        }

        public void setGestureMode(int gestureMode) {
            this.gestureMode = gestureMode;
        }

        public int getSeriesClickTimes() {
            return seriesClickTimes;
        }

        public void setSeriesClickTimes(int seriesClickTimes) {
            this.seriesClickTimes = seriesClickTimes;
        }

        public RockerRelateProp getRelateProp() {
            return relateProp;
        }

        public void setRelateProp(RockerRelateProp relateProp) {
            this.relateProp = relateProp;
        }

        public SlideScreenProp getSlideScreenProp() {
            return slideScreenProp;
        }

        public void setSlideScreenProp(SlideScreenProp slideScreenProp) {
            this.slideScreenProp = slideScreenProp;
        }

        public NomMoveRelateProp getNomMoveRelateProp() {
            return nomMoveRelateProp;
        }

        public void setNomMoveRelateProp(NomMoveRelateProp nomMoveRelateProp) {
            this.nomMoveRelateProp = nomMoveRelateProp;
        }

        public RangeClickProp getRangeClickProp() {
            return rangeClickProp;
        }

        public void setRangeClickProp(RangeClickProp rangeClickProp) {
            this.rangeClickProp = rangeClickProp;
        }

        public float getLongClickTime() {
            return longClickTime;
        }

        public void setLongClickTime(float longClickTime) {
            this.longClickTime = longClickTime;
        }

        public int getSeparate() {
            return separate;
        }

        public void setSeparate(int separate) {
            this.separate = separate;
        }

        public float getMoveX() {
            return moveX;
        }

        /**
         * Changes only the moved X; position keeps its coordinates.
         */
        public void setMoveX(float moveX) {
            this.moveX = moveX;
        }

        public float getMoveY() {
            return moveY;
        }

        public void setMoveY(float moveY) {
            this.moveY = moveY;
        }

        /**
         * Same effect as setMoveX plus setMoveY in one call; position is left as setPosition
         * stored it, so the original and moved locations both stay available.
         */
        public void updateMovePosition(float x, float y) {
            moveX = x;
            moveY = y;
        }

        public int getIsCopy() {
            return isCopy;
        }

        public void setIsCopy(int isCopy) {
            this.isCopy = isCopy;
        }

        /**
         * Null until setCopyNormalKey is called; CopyNormalKey is an inner class, so it too is
         * created from a NormalKey instance.
         */
        public CopyNormalKey getCopyNormalKey() {
            return copyNormalKey;
        }

        public void setCopyNormalKey(CopyNormalKey copyNormalKey) {
            this.copyNormalKey = copyNormalKey;
        }

        public int getReleaseMouse() {
            return releaseMouse;
        }

        public void setReleaseMouse(int releaseMouse) {
            this.releaseMouse = releaseMouse;
        }

        public DirectionKey getDirectionKey() {
            return directionKey;
        }

        public void setDirectionKey(DirectionKey directionKey) {
            this.directionKey = directionKey;
        }

        public int getGestureCount() {
            return gestureCount;
        }

        public void setGestureCount(int gestureCount) {
            this.gestureCount = gestureCount;
        }

        public int getCycleInterval() {
            return cycleInterval;
        }

        public void setCycleInterval(int cycleInterval) {
            this.cycleInterval = cycleInterval;
        }

        public int getGestureDelay() {
            return gestureDelay;
        }

        public void setGestureDelay(int gestureDelay) {
            this.gestureDelay = gestureDelay;
        }

        public GestureProp getGestureProp() {
            return gestureProp;
        }

        public void setGestureProp(GestureProp gestureProp) {
            this.gestureProp = gestureProp;
        }

        public int getSeriesClickMode() {
            return seriesClickMode;
        }

        public void setSeriesClickMode(int seriesClickMode) {
            this.seriesClickMode = seriesClickMode;
        }

        /**
         * Null until setFpsShoot is called, so callers reading FPS settings have to check for null
         * first.
         */
        public FpsShoot getFpsShoot() {
            return fpsShoot;
        }

        public void setFpsShoot(FpsShoot fpsShoot) {
            this.fpsShoot = fpsShoot;
        }

        public Position getMappingPos() {
            return mappingPos;
        }

        public void setMappingPos(Position mappingPos) {
            this.mappingPos = mappingPos;
        }

        public int getVirtualSize() {
            return virtualSize;
        }

        public void setVirtualSize(int virtualSize) {
            this.virtualSize = virtualSize;
        }

        public int getVirtualSqrtSize() {
            return virtualSqrtSize;
        }

        public void setVirtualSqrtSize(int virtualSqrtSize) {
            this.virtualSqrtSize = virtualSqrtSize;
        }
    }


    /**
     * FPS settings owned by a MultiFunctionKey through its fpsShoot field. As a static class it
     * holds no reference to a NormalKey. It repeats seriesClickMode, seriesClickTimes and
     * isContinue from MultiFunctionKey, but these are separate fields: setting one copy leaves the
     * other unchanged.
     */
    public static class FpsShoot {
        public FpsSwitchHelper fpsSwitchHelper;
        /**
         * The getter returns this array itself, so callers writing into its rows change this
         * object.
         */
        public FpsSwitchKey[][] switchKeys;
        public int relateJostick;//相应摇杆
        public int moveSens;//移动灵敏度
        /**
         * Returned and stored by reference, like switchKeys; each FpsSwitchKey keeps its own
         * fpsSens array, independent of this one.
         */
        public int[] fpsSens;
        public int interval;//跟随间隔
        public String resetKey; //切枪重置
        public int seriesClickMode; //连点模式
        public int seriesClickTimes; //连点时间
        public boolean isContinue = false; //连点是否循环


        public int getRelateJostick() {
            return relateJostick;
        }

        public void setRelateJostick(int relateJostick) {
            this.relateJostick = relateJostick;
        }

        public int getMoveSens() {
            return moveSens;
        }

        public void setMoveSens(int moveSens) {
            this.moveSens = moveSens;
        }

        public int[] getFpsSens() {
            return fpsSens;
        }

        public void setFpsSens(int[] fpsSens) {
            this.fpsSens = fpsSens;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getResetKey() {
            return resetKey;
        }

        public void setResetKey(String resetKey) {
            this.resetKey = resetKey;
        }

        public FpsSwitchKey[][] getSwitchKeys() {
            return switchKeys;
        }

        public void setSwitchKeys(FpsSwitchKey[][] switchKeys) {
            this.switchKeys = switchKeys;
        }

        public FpsSwitchHelper getFpsSwitchHelper() {
            return fpsSwitchHelper;
        }

        public void setFpsSwitchHelper(FpsSwitchHelper fpsSwitchHelper) {
            this.fpsSwitchHelper = fpsSwitchHelper;
        }

        public int getSeriesClickTimes() {
            return seriesClickTimes;
        }

        public void setSeriesClickTimes(int seriesClickTimes) {
            this.seriesClickTimes = seriesClickTimes;
        }

        public int getSeriesClickMode() {
            return seriesClickMode;
        }

        public void setSeriesClickMode(int seriesClickMode) {
            this.seriesClickMode = seriesClickMode;
        }

        public boolean isContinue() {
            return isContinue;
        }

        public void setContinue(boolean aContinue) {
            isContinue = aContinue;
        }
    }

    public static class FpsSwitchKey {
        public String des;
        public String key;
        public String sign;
        public String name; //名字
        /**
         * Stored by reference; the getter returns the same array, so writes to its elements change
         * this entry.
         */
        public int [] fpsSens;
        /**
         * Its own Position object; nothing here ties it to the owning key's position.
         */
        public Position position; //按键的位置
        public int gId;//分组ID
        public int cId;

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int[] getFpsSens() {
            return fpsSens;
        }

        public void setFpsSens(int[] fpsSens) {
            this.fpsSens = fpsSens;
        }

        public Position getPosition() {
            return position;
        }

        public void setPosition(Position position) {
            this.position = position;
        }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        public int getcId() {
            return cId;
        }

        public void setcId(int cId) {
            this.cId = cId;
        }

    }


    /**
     * 复制按键的实体类
     */
    public class CopyNormalKey implements Serializable {
        /**
         * Holds a subset of MultiFunctionKey's settings; it has no rocker, slide-screen, non-move
         * or FPS objects, no virtualSqrtSize and no move coordinates.
         */
        public String keyName;
        public Position position;
        public int keyMode;
        public float longClickTime;
        public List<Gesture> gestureList;

        public RangeClickProp rangeClickProp;
        public DirectionKey directionKey; // 方向按键
        public int seriesClickTimes;
        public boolean isContinue = false;
        public int separate;//分离模式
        public int releaseMouse;//释放鼠标

        public int gestureMode;
        public int gestureCount; //手势点的个数
        public int cycleInterval; //手势循环时的循环的间隔
        public int gestureDelay; //手势的延时
        public GestureProp gestureProp;//手势点的集合
        public int seriesClickMode; //连点模式

        public Position mappingPos; //瞄准点的位置
        public int virtualSize; //虚拟镜头大小
        private boolean slipMode; //滑动开关

        public boolean isSlipMode() {
            return slipMode;
        }

        public void setSlipMode(boolean slipMode) {
            this.slipMode = slipMode;
        }

        public int getIncreaseOrDecrease() {
            return increaseOrDecrease;
        }

        public void setIncreaseOrDecrease(int increaseOrDecrease) {
            this.increaseOrDecrease = increaseOrDecrease;
        }

        /**
         * Starts at 1 as in MultiFunctionKey; declaring it after its accessors does not change
         * that.
         */
        public int increaseOrDecrease = 1;


        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }


        public Position getPosition() {
            return position;
        }

        /**
         * Only stores the reference: unlike MultiFunctionKey.setPosition there are no move
         * coordinates to reset, so a null argument is accepted.
         */
        public void setPosition(Position position) {
            this.position = position;
        }

        public int getSeriesClickTimes() {
            return seriesClickTimes;
        }

        public void setSeriesClickTimes(int seriesClickTimes) {
            this.seriesClickTimes = seriesClickTimes;
        }

        public int getKeyMode() {
            return keyMode;
        }

        public void setKeyMode(int keyMode) {
            this.keyMode = keyMode;
        }

        public float getLongClickTime() {
            return longClickTime;
        }

        public void setLongClickTime(float longClickTime) {
            this.longClickTime = longClickTime;
        }

        public List<Gesture> getGestureList() {
            return gestureList;
        }

        public void setGestureList(List<Gesture> gestureList) {
            this.gestureList = gestureList;
        }


        public RangeClickProp getRangeClickProp() {
            return rangeClickProp;
        }

        public void setRangeClickProp(RangeClickProp rangeClickProp) {
            this.rangeClickProp = rangeClickProp;
        }

        public DirectionKey getDirectionKey() {
            return directionKey;
        }

        public void setDirectionKey(DirectionKey directionKey) {
            this.directionKey = directionKey;
        }


        public boolean isContinue() {
            return isContinue;
        }

        public void setContinue(boolean aContinue) {
            isContinue = aContinue;
        }

        public int getSeparate() {
            return separate;
        }

        public void setSeparate(int separate) {
            this.separate = separate;
        }

        public int getReleaseMouse() {
            return releaseMouse;
        }

        public void setReleaseMouse(int releaseMouse) {
            this.releaseMouse = releaseMouse;
        }

        public int getGestureMode() {
            return gestureMode;
        }

        public void setGestureMode(int gestureMode) {
            this.gestureMode = gestureMode;
        }

        public int getGestureCount() {
            return gestureCount;
        }

        public void setGestureCount(int gestureCount) {
            this.gestureCount = gestureCount;
        }

        public int getCycleInterval() {
            return cycleInterval;
        }

        public void setCycleInterval(int cycleInterval) {
            this.cycleInterval = cycleInterval;
        }

        public int getGestureDelay() {
            return gestureDelay;
        }

        public void setGestureDelay(int gestureDelay) {
            this.gestureDelay = gestureDelay;
        }

        public GestureProp getGestureProp() {
            return gestureProp;
        }

        public void setGestureProp(GestureProp gestureProp) {
            this.gestureProp = gestureProp;
        }

        public int getSeriesClickMode() {
            return seriesClickMode;
        }

        public void setSeriesClickMode(int seriesClickMode) {
            this.seriesClickMode = seriesClickMode;
        }

        public Position getMappingPos() {
            return mappingPos;
        }

        public void setMappingPos(Position mappingPos) {
            this.mappingPos = mappingPos;
        }

        public int getVirtualSize() {
            return virtualSize;
        }

        public void setVirtualSize(int virtualSize) {
            this.virtualSize = virtualSize;
        }
    }

    /**
     * 摇杆的属性
     */
    public class RockerRelateProp implements Serializable {
        /**
         * Every rocker setting is an int, including this yes/no choice, so the code reading it
         * decides which value means reversed; unintendedSize is private and reached only through
         * its accessors.
         */
        public int opposite;// 是否反向
        public int relateJostick; // 相应摇杆
        public int synchro;  // 同步速度
        public int rockerSize; // 镜头大小
        private int unintendedSize; // 无意识大小

        public int getRelateJostick() {
            return relateJostick;
        }

        public void setRelateJostick(int relateJostick) {
            this.relateJostick = relateJostick;
        }

        public int getSynchro() {
            return synchro;
        }

        public void setSynchro(int synchro) {
            this.synchro = synchro;
        }

        public int getRockerSize() {
            return rockerSize;
        }

        public void setRockerSize(int rockerSize) {
            this.rockerSize = rockerSize;
        }

        public int getOpposite() {
            return opposite;
        }

        public void setOpposite(int opposite) {
            this.opposite = opposite;
        }

        public int getUnintendedSize() {
            return unintendedSize;
        }

        public void setUnintendedSize(int unintendedSize) {
            this.unintendedSize = unintendedSize;
        }
    }


    /**
     * 滑动屏幕的属性
     */
    public class SlideScreenProp implements Serializable {
        /**
         * Every setting is an int; somatosensoryFlag is the only private one and is reached
         * through getSomatosensoryFlag and setSomatosensoryFlag.
         */
        public int opposite; // 是否反向
        public int relateJostick; // 相应摇杆
        public int borderRelease; // 边框释放
        public int screenRange;  // 屏幕占比
        public int rockerSize; // 镜头大小
        public int sensitivity; // 灵敏度
        public int time; // 触屏时间
        private int somatosensoryFlag; //体感的开关

        public int getSomatosensoryFlag() {
            return somatosensoryFlag;
        }

        public void setSomatosensoryFlag(int somatosensoryFlag) {
            this.somatosensoryFlag = somatosensoryFlag;
        }

        public int getRelateJostick() {
            return relateJostick;
        }

        public void setRelateJostick(int relateJostick) {
            this.relateJostick = relateJostick;
        }

        public int getScreenRange() {
            return screenRange;
        }

        public void setScreenRange(int screenRange) {
            this.screenRange = screenRange;
        }

        public int getRockerSize() {
            return rockerSize;
        }

        public void setRockerSize(int rockerSize) {
            this.rockerSize = rockerSize;
        }

        public int getSensitivity() {
            return sensitivity;
        }

        public void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getOpposite() {
            return opposite;
        }

        public void setOpposite(int opposite) {
            this.opposite = opposite;
        }

        public int getBorderRelease() {
            return borderRelease;
        }

        public void setBorderRelease(int borderRelease) {
            this.borderRelease = borderRelease;
        }
    }


    /**
     * 非移动的属性
     */
    public class NomMoveRelateProp implements Serializable {
        /**
         * All settings are ints except stepSize, a float, so a fractional step keeps its fraction.
         */
        public int opposite;  // 是否反向
        public int screenRange;  // 屏幕占比
        public int continuity;  //连续性
        public int radiusSize;  //半径大小
        public int sensitivity; //灵敏度
        public float stepSize; //步进
        public int borderRelease; //边框释放
        public int slideCode; //滑动的Code

        public int getOpposite() {
            return opposite;
        }

        public void setOpposite(int opposite) {
            this.opposite = opposite;
        }

        public int getScreenRange() {
            return screenRange;
        }

        public void setScreenRange(int screenRange) {
            this.screenRange = screenRange;
        }

        public int getContinuity() {
            return continuity;
        }

        public void setContinuity(int continuity) {
            this.continuity = continuity;
        }

        public int getRadiusSize() {
            return radiusSize;
        }

        public void setRadiusSize(int radiusSize) {
            this.radiusSize = radiusSize;
        }

        public int getSensitivity() {
            return sensitivity;
        }

        public void setSensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
        }

        public float getStepSize() {
            return stepSize;
        }

        public void setStepSize(float stepSize) {
            this.stepSize = stepSize;
        }

        public int getBorderRelease() {
            return borderRelease;
        }

        public void setBorderRelease(int borderRelease) {
            this.borderRelease = borderRelease;
        }

        public int getSlideCode() {
            return slideCode;
        }

        public void setSlideCode(int slideCode) {
            this.slideCode = slideCode;
        }
    }


    /**
     * 范围点击的属性
     */
    public class RangeClickProp implements Serializable {
        /**
         * Wraps a single int; MultiFunctionKey and CopyNormalKey each hold their own reference to
         * one, which stays null until set.
         */
        public int rangeSize;  // 范围大小

        public int getRangeSize() {
            return rangeSize;
        }

        public void setRangeSize(int rangeSize) {
            this.rangeSize = rangeSize;
        }
    }

    /**
     * Static, but the NewGesture items it lists are inner instances, so creating them still needs
     * a NormalKey.
     */
    public static class GestureProp implements Serializable {
        private List<NewGesture> gestureList; //包含touch信号类型的Gesture

        public List<NewGesture> getGestureList() {
            return gestureList;
        }

        public void setGestureList(List<NewGesture> gestureList) {
            this.gestureList = gestureList;
        }
    }

    /*
        这个实体类包含touch信号类型和点的集合
     */
    public class NewGesture {
        /**
         * Pairs one touch signal type with its list of GesturePoint items; both fields are private
         * and the getter returns the stored list itself.
         */
        private int keyType; // touch信号类型
        private List<GesturePoint> posList;

        public int getKeyType() {
            return keyType;
        }

        public void setKeyType(int keyType) {
            this.keyType = keyType;
        }

        public List<GesturePoint> getPosList() {
            return posList;
        }

        public void setPosList(List<GesturePoint> posList) {
            this.posList = posList;
        }
    }


    /*
        方向按键的属性
     */
    public class DirectionKey {
        /**
         * Keeps the same radiusSize and moveSpeed settings as OrientationKey plus a direction int,
         * but only stores them; it computes no positions, unlike
         * OrientationKey.invalidateOrientationCode.
         */
        public int direction;   //方向
        public int radiusSize;  //半径的大小
        public int moveSpeed;  //移动速度

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public int getRadiusSize() {
            return radiusSize;
        }

        public void setRadiusSize(int radiusSize) {
            this.radiusSize = radiusSize;
        }

        public int getMoveSpeed() {
            return moveSpeed;
        }

        public void setMoveSpeed(int moveSpeed) {
            this.moveSpeed = moveSpeed;
        }
    }
}
