/*
 * Turns four held direction keys into one of eight touch positions around a centre.
 * invalidateOrientationCode must run first, after the key names, position and radiusSize are set:
 * it maps each key's code to a direction code (top 1, right 2, bottom 5, left 8) and builds the
 * positions. invalidateAction records presses and releases in downCodes, and
 * getOrientationPosition combines the held codes into one direction code and looks up its
 * position.
 */
package com.zennemex.injectmotionevent.bean;

import android.util.SparseArray;

import com.zennemex.injectmotionevent.core.KeyMapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 十字按键的实体类
 */
public class OrientationKey {
    public String keyName;  //方向键唯一key
    public Position position; // 位置
    public String leftKeyName;  // 向左移动的键
    public String topKeyName; // 向上移动的键
    public String rightKeyName;// 向右移动的键
    public String bottomKeyName;// 向下移动的键
    public int radiusSize;  //半径的大小
    public int moveSpeed;  //移动速度

    private int leftCode;
    private int topCode;
    private int rightCode;
    private int bottomCode;


    /**
     * Raw key code to direction code; empty until invalidateOrientationCode fills it, so
     * isOrientationKey returns false before that.
     */
    private SparseArray<Integer> codeProxy = new SparseArray<>();
    private SparseArray<Position> posMap = new SparseArray<>();
    /**
     * Direction codes of held keys, newest first and without duplicates.
     */
    public List<Integer> downCodes = new ArrayList<>();

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getLeftKeyName() {
        return leftKeyName;
    }

    public void setLeftKeyName(String leftKeyName) {
        this.leftKeyName = leftKeyName;
    }

    public String getTopKeyName() {
        return topKeyName;
    }

    public void setTopKeyName(String topKeyName) {
        this.topKeyName = topKeyName;
    }

    public String getRightKeyName() {
        return rightKeyName;
    }

    public void setRightKeyName(String rightKeyName) {
        this.rightKeyName = rightKeyName;
    }

    public String getBottomKeyName() {
        return bottomKeyName;
    }

    public void setBottomKeyName(String bottomKeyName) {
        this.bottomKeyName = bottomKeyName;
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

    @Override
    public String toString() {
        return "OrientationKey{" +
                " leftKeyName=" + leftKeyName +
                " topKeyName=" + topKeyName +
                " rightKeyName=" + rightKeyName +
                " bottomKeyName=" + bottomKeyName +
                " }";
    }

    public boolean isOrientationKey(int code){
       return codeProxy.get(code) != null;
    }

    /**
     * Returns null when no key is held. Up held, then right pressed gives [2, 1]; 2+1=3 is odd, so
     * the result is rightTop. Up and down held gives [5, 1]; 6 is even, so code stays 5 and the
     * newest key wins.
     */
    public Position getOrientationPosition(){
        int code = 0;
        int size = downCodes.size();
        if(size == 0){
            return null;
        }else{
            if (downCodes.size()>3){
                size = 3;
            }
            code = downCodes.get(0);
            // 两个方向的代码之和为奇数时表示斜向
            for (int i = 1 ; i < size ; i++){
                 int keyCode =  code + downCodes.get(i);
                 if(keyCode%2 != 0){
                     code = keyCode;
                     break;
                 }
            }
            return posMap.get(code);
        }
    }

    public void invalidateAction(int keycode,int action){
        Integer code = codeProxy.get(keycode);
        if(code!=null){
            if(action == 0){
                if(!downCodes.contains(code)){
                    downCodes.add(0,code);
                }
            }else{
                // code is an Integer, so remove(Object) drops it by value rather than by index.
                downCodes.remove(code);
            }
        }
    }


    /**
     * Top and bottom codes are odd and left and right codes even, so only a vertical plus a
     * horizontal key adds to an odd sum.
     */
    public void invalidateOrientationCode(){
            leftCode = KeyMapManager.keyNameToCode.get(leftKeyName);
            rightCode = KeyMapManager.keyNameToCode.get(rightKeyName);
            bottomCode = KeyMapManager.keyNameToCode.get(bottomKeyName);
            topCode= KeyMapManager.keyNameToCode.get(topKeyName);
            codeProxy.put(topCode,1);
            codeProxy.put(rightCode,2);
            codeProxy.put(bottomCode,5);
            codeProxy.put(leftCode,8);

            // Radius 100 gives offLen 70 (70.71 truncated), placing diagonal points about 99 from
            // the centre; Y grows downward, so top subtracts radiusSize.
            int offLen = (int)(radiusSize/Math.sqrt(2));
            Position top = new Position();
            top.X = position.X;
            top.Y = position.Y-radiusSize;

            Position right = new Position();
            right.X = position.X + radiusSize;
            right.Y = position.Y;

            Position rightTop = new Position();
            rightTop.X = position.X + offLen;
            rightTop.Y = position.Y - offLen;

            Position bottom = new Position();
            bottom.X = position.X;
            bottom.Y = position.Y+radiusSize;

            Position rightBottom = new Position();
            rightBottom.X = position.X + offLen;
            rightBottom.Y = position.Y+ offLen;

            Position left = new Position();
            left.X = position.X - radiusSize;
            left.Y = position.Y;

            Position leftTop = new Position();
            leftTop.X = position.X - offLen;
            leftTop.Y = position.Y - offLen;

            Position leftBottom = new Position();
            leftBottom.X = position.X - offLen;
            leftBottom.Y = position.Y+ offLen;

            posMap.put(1,top);
            posMap.put(2,right);
            posMap.put(3,rightTop);
            posMap.put(5,bottom);
            posMap.put(7,rightBottom);
            posMap.put(8,left);
            posMap.put(9,leftTop);
            posMap.put(13,leftBottom);
    }


}
