/*
 * Mutable holder of one factor's cached best scores, rank list and times, each field replaced
 * whole by its setter.
 */
package com.linecorp.game.ranking.android.domain;

import java.util.List;

/**
 * What is cached of one factor; -1 stands for a value not known yet.
 */
public class RankingCachedData {
	private double scoreBest = -1.0;
	private double curScoreBest = -1.0;
	private double prevScoreBest = -1.0;
	/**
	 * Unlike the other numeric fields, lastUpdate starts at 0, not -1.
	 */
	private long lastUpdate;
	/**
	 * Null until set; the setter keeps the caller's list itself, not a copy, so later changes to
	 * that list show here.
	 */
	private List<ScoreWithId> curRankData;
	/**
	 * A long, unlike the double scores, starting at -1 until set.
	 */
	private long cacheResetTime = -1;

	public double getScoreBest() {
		return scoreBest;
	}

	public void setScoreBest(double scoreBest) {
		this.scoreBest = scoreBest;
	}

	public double getCurScoreBest() {
		return curScoreBest;
	}

	public void setCurScoreBest(double curScoreBest) {
		this.curScoreBest = curScoreBest;
	}

	public double getPrevScoreBest() {
		return prevScoreBest;
	}

	public void setPrevScoreBest(double prevScoreBest) {
		this.prevScoreBest = prevScoreBest;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public List<ScoreWithId> getCurRankData() {
		return curRankData;
	}

	public void setCurRankData(List<ScoreWithId> curRankData) {
		this.curRankData = curRankData;
	}

	public long getCacheResetTime() {
		return cacheResetTime;
	}

	public void setCacheResetTime(long cacheResetTime) {
		this.cacheResetTime = cacheResetTime;
	}
}
