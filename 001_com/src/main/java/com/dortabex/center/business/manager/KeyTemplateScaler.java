/*
 * Rescales the screen positions in a saved key template from the scale it was stored with to the
 * current InjectGameManager scale. scaleTemplate works out one change ratio per axis, stamps the
 * current scale into the template, then applies the same ratios to normal keys, virtual keys and
 * rockers. Normal keys also migrate mode-6 relate props into slide-screen props and scale selected
 * FPS switch key positions for mode 12. The template objects are changed in place; nothing is
 * returned.
 */
package com.dortabex.center.business.manager;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;

import java.util.List;

public class KeyTemplateScaler {
    private static KeyTemplateScaler instance;

    private KeyTemplateScaler() {
    }

    public static KeyTemplateScaler getInstance() {
        if (instance == null) {
            synchronized (KeyTemplateScaler.class) {
                if (instance == null) {
                    instance = new KeyTemplateScaler();
                }
            }
        }
        return instance;
    }

    /**
     * A null template or key template does nothing. Any exception is caught and printed, and since
     * the new scale is stamped before the lists are scaled, a failure part way leaves the template
     * marked as current with only some positions moved.
     */
    public void scaleTemplate(KeyMappingData.JoystickTemplate template) {

        if (template == null) return;

        try {
            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();

            if (keyTemplate == null) return;

            // Get the x/y scale ratios
            float xScale = keyTemplate.getxScale();
            float yScale = keyTemplate.getyScale();
            // A template with no stored scale is treated as already at the current scale, which
            // gives ratios of 1 and leaves positions unchanged.
            if (xScale == 0f || yScale == 0f) {
                xScale = InjectGameManager.scaleX;
                yScale = InjectGameManager.scaleY;
            }
            // Update the ratios
            keyTemplate.setxScale(InjectGameManager.scaleX);
            keyTemplate.setyScale(InjectGameManager.scaleY);
            // Calculate the scaling factors between the previous and current scales
            float xScaleChange = InjectGameManager.scaleX / xScale;
            float yScaleChange = InjectGameManager.scaleY / yScale;
            // All three lists use the same pair of ratios.
            scaleNormalKeys(xScaleChange, yScaleChange, keyTemplate.getNormalKeyList());
            scaleVirtualKeys(xScaleChange, yScaleChange, keyTemplate.getVirtualKeyList());
            scaleRockers(xScaleChange, yScaleChange, keyTemplate.getRockerList());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each multi-function key's own position and its copied normal key's position; null
     * keys and empty lists are skipped.
     */
    private void scaleNormalKeys(float xScale, float yScale, List<KeyMappingData.NormalKey> normalKeys) {
        if (normalKeys == null) return;

        for (KeyMappingData.NormalKey normalKey : normalKeys) {
            if (normalKey == null) continue;
            if (normalKey.getMultiFunctionKeyList() == null || normalKey.getMultiFunctionKeyList().size() <= 0)
                continue;
            for (KeyMappingData.MultiFunctionKey multiFunctionKey : normalKey.getMultiFunctionKeyList()) {
                if (multiFunctionKey == null) continue;
                if (multiFunctionKey.getPosition() != null) {
                    KeyMappingData.Position position = multiFunctionKey.getPosition();
                    position.setX(position.getX() * xScale);
                    position.setY(position.getY() * yScale);
                }
                if (multiFunctionKey.getCopyNormalKey() != null && multiFunctionKey.getCopyNormalKey().getPosition() != null) {
                    KeyMappingData.Position positionKey = multiFunctionKey.getCopyNormalKey().getPosition();
                    positionKey.setX(positionKey.getX() * xScale);
                    positionKey.setY(positionKey.getY() * yScale);
                }
                // Key mode 6 moves its relate prop over to a slide-screen prop
                if (multiFunctionKey.getKeyMode() == 6) {
                    // The five props are copied into a new SlideScreenProp and the relate prop is
                    // cleared, so a later pass finds nothing to migrate; this step moves no
                    // positions.
                    if (multiFunctionKey.getRelateProp() != null) {
                        KeyMappingData.RockerRelateProp prop = multiFunctionKey.getRelateProp();
                        KeyMappingData.SlideScreenProp slideScreenProp = new KeyMappingData.SlideScreenProp();
                        slideScreenProp.setRelateJostick(prop.getRelateJostick());
                        slideScreenProp.setRockerSize(prop.getRockerSize());
                        slideScreenProp.setScreenRange(prop.getScreenRange());
                        slideScreenProp.setSensitivity(prop.getSensitivity());
                        slideScreenProp.setTime(prop.getTime());
                        multiFunctionKey.setSlideScreenProp(slideScreenProp);
                        multiFunctionKey.setRelateProp(null);
                    }

                } else if (multiFunctionKey.getKeyMode() == 12) {
                    // Mode 12 scales the position of the first key in each switch group; without
                    // an FpsShoot or switch groups the loop goes on to the next multi-function
                    // key.
                    KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                    if (fpsShoot == null || fpsShoot.getSwitchKeys() == null) continue;
                    for (KeyMappingData.FpsSwitchKey[] fpsSwitchKeyArr : fpsShoot.getSwitchKeys()) {
                        // Only the first key of each switch group is looked at, and only when its
                        // sign is "1". An empty group array is skipped.
                        if (fpsSwitchKeyArr != null && fpsSwitchKeyArr.length > 0 && fpsSwitchKeyArr[0] != null && "1".equals(fpsSwitchKeyArr[0].getSign())) {
                            if (fpsSwitchKeyArr[0].getPosition() != null) {
                                KeyMappingData.Position posFps = fpsSwitchKeyArr[0].getPosition();
                                posFps.setX(posFps.getX() * xScale);
                                posFps.setY(posFps.getY() * yScale);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Same position scaling as for normal keys, with no handling for key modes.
     */
    private void scaleVirtualKeys(float xScale, float yScale, List<KeyMappingData.NormalKey> virtualKeys) {
        if (virtualKeys == null) return;
        for (KeyMappingData.NormalKey virtualKey : virtualKeys) {
            if (virtualKey == null) continue;
            if (virtualKey.getMultiFunctionKeyList() == null) continue;

            for (KeyMappingData.MultiFunctionKey multiFunctionKey : virtualKey.getMultiFunctionKeyList()) {
                if (multiFunctionKey == null) continue;
                if (multiFunctionKey.getPosition() != null) {
                    KeyMappingData.Position position = multiFunctionKey.getPosition();
                    position.setX(position.getX() * xScale);
                    position.setY(position.getY() * yScale);
                }
                if (multiFunctionKey.getCopyNormalKey() != null && multiFunctionKey.getCopyNormalKey().getPosition() != null) {
                    KeyMappingData.Position position = multiFunctionKey.getCopyNormalKey().getPosition();
                    position.setX(position.getX() * xScale);
                    position.setY(position.getY() * yScale);
                }
            }
        }
    }

    /**
     * Only each rocker's position is scaled; null rockers and null positions are skipped.
     */
    private void scaleRockers(float xScale, float yScale, List<KeyMappingData.Rocker> rockers) {
        if (rockers == null) return;
        for (KeyMappingData.Rocker rocker : rockers) {
            if (rocker == null) continue;
            if (rocker.getPosition() != null) {
                KeyMappingData.Position position = rocker.getPosition();
                position.setX(position.getX() * xScale);
                position.setY(position.getY() * yScale);
            }
        }
    }
}
