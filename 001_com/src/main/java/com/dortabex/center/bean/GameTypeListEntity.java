package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class GameTypeListEntity implements Serializable {
    private List<GameTypeListEntity.GameTypeEntity> rows;

    public List<GameTypeListEntity.GameTypeEntity> getRows() {
        return rows;
    }

    public static class GameTypeEntity implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
