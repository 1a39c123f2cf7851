/*
 * Rescales the on-screen positions in a key-mapping template from the scale stored in the template
 * to the current InjectGameManager.scaleX and scaleY. scaleTemplate computes a ratio per axis and
 * writes the new scales into the template. It then passes the ratios to three helpers that
 * multiply x and y of each position in the normal-key, virtual-key and rocker lists, in place. For
 * normal keys it also rewrites mode-specific data: mode 6 keys have their relate prop moved into a
 * SlideScreenProp, and mode 12 keys have some FPS switch-key positions scaled.
 */
package com.dortabex.center.business.manager;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;

import java.util.List;

public class KeyMappingScaler {

    public void scaleTemplate(KeyMappingData.JoystickTemplate joystickTemplate) {
        // A null template, or a null key template below, leaves everything untouched.
        if (joystickTemplate == null) return;

        try {
            KeyMappingData.KeyTemplate keyTemplate = joystickTemplate.getKeyTemplate();
            if (keyTemplate == null) return;

            float oldScaleX = keyTemplate.getxScale();
            float oldScaleY = keyTemplate.getyScale();

            // A zero stored scale is replaced by the current one, which gives a ratio of 1 on both
            // axes. Positions stay put, only the scale fields are filled in, and the division
            // below is never by zero.
            if (oldScaleX == 0 || oldScaleY == 0) {
                oldScaleX = InjectGameManager.scaleX;
                oldScaleY = InjectGameManager.scaleY;
            }

            float newScaleX = InjectGameManager.scaleX;
            float newScaleY = InjectGameManager.scaleY;

            // The template now records the scale its positions are expressed in, so scaling it
            // again at the same screen scale gives ratios of 1.
            keyTemplate.setxScale(newScaleX);
            keyTemplate.setyScale(newScaleY);

            // For example, a stored scale of 1.0 and a current scale of 1.5 give a ratio of 1.5,
            // and a key at x 200 moves to 300.
            float scaleRatioX = newScaleX / oldScaleX;
            float scaleRatioY = newScaleY / oldScaleY;

            scaleNormalKeys(scaleRatioX, scaleRatioY, keyTemplate.getNormalKeyList());
            scaleVirtualKeys(scaleRatioX, scaleRatioY, keyTemplate.getVirtualKeyList());
            scaleRockers(scaleRatioX, scaleRatioY, keyTemplate.getRockerList());

        } catch (Exception e) {
            // Any exception is printed and not rethrown.
            e.printStackTrace();
        }
    }

    private void scaleNormalKeys(float scaleX, float scaleY, List<KeyMappingData.NormalKey> normalKeyList) {
        if (normalKeyList == null) return;

        for (KeyMappingData.NormalKey normalKey : normalKeyList) {
            if (normalKey == null) continue;

            List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
            // Keys with no multi-function entries have nothing to scale.
            if (multiFunctionKeyList == null || multiFunctionKeyList.size() <= 0) continue;

            for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                if (multiFunctionKey == null) continue;

                KeyMappingData.Position position = multiFunctionKey.getPosition();
                if (position != null) {
                    float oldX = position.getX();
                    float oldY = position.getY();
                    position.setX(oldX * scaleX);
                    position.setY(oldY * scaleY);
                }

                // The copy of a key carries its own position, which is scaled by the same ratios.
                KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                if (copyNormalKey != null) {
                    KeyMappingData.Position copyPosition = copyNormalKey.getPosition();
                    if (copyPosition != null) {
                        float oldX = copyPosition.getX();
                        float oldY = copyPosition.getY();
                        copyPosition.setX(oldX * scaleX);
                        copyPosition.setY(oldY * scaleY);
                    }
                }

                KeyMappingData.RockerRelateProp rockerRelateProp = multiFunctionKey.getRelateProp();

                // Mode 6 gets no further scaling. Its RockerRelateProp values are copied unchanged
                // into a new SlideScreenProp and the relate prop is cleared, so afterwards only
                // the slide-screen prop holds them. Without a relate prop the key is left as it
                // is.
                if (multiFunctionKey.getKeyMode() == 6) {
                    if (rockerRelateProp != null) {
                        // 转换为 SlideScreenProp
                        KeyMappingData.SlideScreenProp slideScreenProp = new KeyMappingData.SlideScreenProp();
                        // 复制属性...
                        slideScreenProp.setRelateJostick(rockerRelateProp.getRelateJostick());
                        slideScreenProp.setRockerSize(rockerRelateProp.getRockerSize());
                        slideScreenProp.setScreenRange(rockerRelateProp.getScreenRange());
                        slideScreenProp.setSensitivity(rockerRelateProp.getSensitivity());
                        slideScreenProp.setTime(rockerRelateProp.getTime());

                        multiFunctionKey.setSlideScreenProp(slideScreenProp);
                        multiFunctionKey.setRelateProp(null);
                    }
                } else if (multiFunctionKey.getKeyMode() == 12) {
                    KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                    // This continue moves on to the next multi-function key. The branch is the
                    // last step of the loop body, so nothing else is skipped.
                    if (fpsShoot == null) continue;

                    if (fpsShoot.getSwitchKeys() == null) continue;

                    // Each switch-key array is judged by its first element only. That element must
                    // be non-null with sign "1", and only its position is scaled; the other
                    // elements in the array are not touched.
                    for (KeyMappingData.FpsSwitchKey[] switchKeyArray : fpsShoot.getSwitchKeys()) {
                        if (switchKeyArray == null || switchKeyArray[0] == null) continue;
                        if (!"1".equals(switchKeyArray[0].getSign())) continue;

                        KeyMappingData.Position fpsPosition = switchKeyArray[0].getPosition();
                        if (fpsPosition != null) {
                            float oldX = fpsPosition.getX();
                            float oldY = fpsPosition.getY();
                            fpsPosition.setX(oldX * scaleX);
                            fpsPosition.setY(oldY * scaleY);
                        }
                    }
                }

            }
        }
    }

    private void scaleVirtualKeys(float scaleX, float scaleY, List<KeyMappingData.NormalKey> virtualKeyList) {
        if (virtualKeyList == null) return;

        // Applies the same position scaling as for normal keys, without any key-mode handling. An
        // empty list simply loops zero times.
        for (KeyMappingData.NormalKey normalKey : virtualKeyList) {
            if (normalKey == null) continue;

            List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
            if (multiFunctionKeyList == null) continue;

            for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                if (multiFunctionKey == null) continue;

                KeyMappingData.Position position = multiFunctionKey.getPosition();
                if (position != null) {
                    float oldX = position.getX();
                    float oldY = position.getY();
                    position.setX(oldX * scaleX);
                    position.setY(oldY * scaleY);
                }

                KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                if (copyNormalKey != null) {
                    KeyMappingData.Position copyPosition = copyNormalKey.getPosition();
                    if (copyPosition != null) {
                        float oldX = copyPosition.getX();
                        float oldY = copyPosition.getY();
                        copyPosition.setX(oldX * scaleX);
                        copyPosition.setY(oldY * scaleY);
                    }
                }
            }
        }
    }

    private void scaleRockers(float scaleX, float scaleY, List<KeyMappingData.Rocker> rockerList) {
        if (rockerList == null) return;

        for (KeyMappingData.Rocker rocker : rockerList) {
            if (rocker == null) continue;

            // Only the rocker's position is scaled here.
            KeyMappingData.Position position = rocker.getPosition();
            if (position != null) {
                float oldX = position.getX();
                float oldY = position.getY();
                position.setX(oldX * scaleX);
                position.setY(oldY * scaleY);
            }
        }
    }
}
