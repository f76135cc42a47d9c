/*
 * Holds one leaderboard entry as strings. RankItemAdapter parses userpoint with Integer.parseInt,
 * so it must be numeric.
 */
package com.brasanex.byetuo.Adapter;

public class RankItem {

    private String userpoint;
    private String userid;


    public RankItem(String userpoint,String userid) {
        this.userpoint = userpoint;
        this.userid=userid;
    }
    public String getUserpoint() {
        return userpoint;
    }
    public String getId(){
        return userid;
    }


}
