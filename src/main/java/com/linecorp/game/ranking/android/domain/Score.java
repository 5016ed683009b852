package com.linecorp.game.ranking.android.domain;

/**
 * A user's best scores of one factor: of all time, of the current period and of the previous one.
 */
public class Score {
	/**
	 * A plain bean with setters, unlike the Res classes, so it can be built directly as well as
	 * filled reflectively.
	 */
	private int factor;
	private double scoreBest;
	/**
	 * Nothing here orders the three bests against each other; the setters accept any value.
	 */
	private double curScoreBest;
	private double prevScoreBest;
	private long lastUpdate;

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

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
}
