/*
 * Event carrying a game-info JSON string stored unparsed, so subscribers must decode it
 * themselves; the setter can replace it.
 */
package com.dortabex.center.business.otto;

public class DownLoadRecommendEvent extends BaseEvent {
    private String gameInfoJson;

    public DownLoadRecommendEvent(String gameInfoJson) {
        this.gameInfoJson = gameInfoJson;
    }

    public String getGameInfoJson() {
        return gameInfoJson;
    }

    public void setGameInfoJson(String gameInfoJson) {
        this.gameInfoJson = gameInfoJson;
    }
}
