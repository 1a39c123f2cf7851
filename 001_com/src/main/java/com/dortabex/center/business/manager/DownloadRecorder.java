package com.dortabex.center.business.manager;

import com.dortabex.center.common.bean.GameInfo;

/**
 * Records a game whose download starts, in DownloadedGameCache, so the installed package can be
 * matched to it later.
 */
public class DownloadRecorder {

    private static final DownloadRecorder instance = new DownloadRecorder();

    public static DownloadRecorder getInstance() {
        return instance;
    }

    public void record(GameInfo gameInfo) {
        DownloadedGameCache.getInstance().addGame(gameInfo);
    }
}
