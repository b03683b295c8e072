/*
 * Holds one list of club-plus entries, reachable both through the public field and through the
 * getter and setter, which share one reference.
 */
package com.cyvalia.api.entity.home;

import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo;

import java.util.List;

public class QueryClubPlusBean {

    public List<LepMainLearnClubPlusPojo> clubPlusList;

    public List<LepMainLearnClubPlusPojo> getClubPlusList() {
        return clubPlusList;
    }

    public void setClubPlusList(List<LepMainLearnClubPlusPojo> clubPlusList) {
        this.clubPlusList = clubPlusList;
    }

}
