/*
 * A game ranking: the player's current rank and a list of GameRecord entries shared with
 * GameBallCompInfo.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏排行
 */
public class GameRegion implements Serializable {

    /**
     * An int that is 0 when the data sets no rank.
     */
    private int myCurrentRanking;//我的当前排名
    private List<GameBallCompInfo.GameRecord> gameRank;//排行列表

    public int getMyCurrentRanking() {
        return myCurrentRanking;
    }

    public void setMyCurrentRanking(int myCurrentRanking) {
        this.myCurrentRanking = myCurrentRanking;
    }

    public List<GameBallCompInfo.GameRecord> getGameRank() {
        return gameRank;
    }

    public void setGameRank(List<GameBallCompInfo.GameRecord> gameRank) {
        this.gameRank = gameRank;
    }
}
