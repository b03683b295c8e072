/*
 * Builds the data for one round from the query result. setIndex picks an entry of its list, then
 * fills the falling-cube data from that entry's option cards and the chimney data from its answer
 * entries. Both lists are cleared and refilled on every setIndex call. The getters return these
 * same list objects, so a caller holding them sees each refill.
 */
package com.cyvalia.common.view.chimney;

import com.cyvalia.api.entity.game.GameCleaner;
import com.cyvalia.api.entity.game.GameCleanerCard;
import com.cyvalia.api.entity.online.QueryTemplateOut;

import java.util.ArrayList;
import java.util.List;

public class ChimneyDataFactory {

    QueryTemplateOut queryTemplateOut;

    List<CubeData> cubeDataList;
    List<ChimneyItemData> chimneyItemDataList;

    int index = 0;

    public ChimneyDataFactory(QueryTemplateOut queryTemplateOut) {
        this.queryTemplateOut = queryTemplateOut;
        this.cubeDataList = new ArrayList<CubeData>();
        this.chimneyItemDataList = new ArrayList<ChimneyItemData>();
    }

    public void setIndex(int index) {
        this.index = index;
        // Cubes are rebuilt before chimneys, and both always read the same entry.
        initFallCubeData();
        initChimneyItems();
    }


    private void initFallCubeData() {

        cubeDataList.clear();

        // index must be a valid position in the query list, or get throws.
        List<GameCleanerCard> cards = queryTemplateOut.getList().get(index)
            .getOptionsChildOutList();

        for (GameCleanerCard c : cards) {
            cubeDataList.add(new CubeData(c.getImgUrl(), c.getRelationId(), c.getAudioUrl()));
        }


    }

    private void initChimneyItems() {


        chimneyItemDataList.clear();

        List<GameCleaner> chimneys = queryTemplateOut.getList().get(index)
            .getAnswerChildOutList();


        for (GameCleaner c : chimneys) {
            chimneyItemDataList.add(new ChimneyItemData(c.getRelationId(), c.getContext()));
        }
    }


    public List<CubeData> getCubeDataList() {
        return cubeDataList;
    }

    public List<ChimneyItemData> getChimneyItemDataList() {
        return chimneyItemDataList;
    }


}
