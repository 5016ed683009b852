/*
 * Adds an integer factor type to the score request, set by the constructor and changeable by
 * setter, while ReqScoreData keeps factor and score.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqScoreDataWithFactorType extends ReqScoreData {

    private int factorType;

    public ReqScoreDataWithFactorType(int factor, int factorType, double score) {
        super(factor, score);
        this.factorType = factorType;
    }

    public int getFactorType() {
        return factorType;
    }

    public void setFactorType(int factorType) {
        this.factorType = factorType;
    }

}
