/*
 * Holds the pairs as a plain list of rows, each with a String gameId and a String packName. No
 * lookup is offered, so finding an ID means scanning rows. Nothing here rejects duplicate package
 * names or a null list.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 包名变游戏ID
 */

public class PackageNameIdMappingTable implements Serializable{
    private List<NameIdMappingTable> rows;

    public List<NameIdMappingTable> getRows() {
        return rows;
    }

    public void setRows(List<NameIdMappingTable> rows) {
        this.rows = rows;
    }

    public static class NameIdMappingTable{
        private String gameId;
        private String packName;

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getPackName() {
            return packName;
        }

        public void setPackName(String packName) {
            this.packName = packName;
        }
    }
}
