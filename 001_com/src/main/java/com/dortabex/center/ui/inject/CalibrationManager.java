package com.dortabex.center.ui.inject;

import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.callback.ActionCallback;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.listener.ProgressListener;

import java.util.List;

/**
 * The game side of the mapping under the names that the older key editor (KeyAdapterView), the
 * game list and the floating tool use; the work is done by InjectGameManager.
 */
public class CalibrationManager {
    private static final CalibrationManager instance = new CalibrationManager();

    /** Key size factor of this screen against the reference layout; InjectGameManager.initScale sets it. */
    public static float scale = 1f;

    /** The game's screen areas that the key editor offers as keys; null when there are none. */
    public List<GameAreaBean> gameAreas;

    private CalibrationManager() {
    }

    public static CalibrationManager getInstance() {
        return instance;
    }

    public void setGames(List<GameInfoList> games) {
        InjectGameManager.getInstance().sendGameList(games);
    }

    public InjectGameManager.MineGame getAppInfos() {
        return InjectGameManager.getInstance().getMineGame();
    }

    public boolean isStayVisionSupported() {
        return InjectGameManager.getInstance().isStayVisionEnabled();
    }

    /**
     * Downloads a recommended template; the listener gets its name and id, then onFinish.
     */
    public void downloadTemplate(String templateId, final ProgressListener listener) {
        listener.onStart();
        InjectGameManager.getInstance().loadKeyMapDetail(templateId, new ActionCallback() {
            @Override
            public void onComplete() {
                listener.onFinish();
            }

            @Override
            public void onResult(String name, String id) {
                listener.onResult(name, id);
                listener.onFinish();
            }

            @Override
            public void onCancel() {
                listener.onFinish();
            }
        });
    }
}
