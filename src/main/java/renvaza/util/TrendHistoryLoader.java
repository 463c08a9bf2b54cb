/*
 * Loads trend history on a separate thread. It calls the trend's loadHistoryEntries in a loop and
 * passes itself, so the trend can report progress through the public setters. The loop stops once
 * loading is flagged finished, enough records are counted, or 5 s have passed. It then tells the
 * trend which of its two loads ended.
 */
package renvaza.util;

import renvaza.visual.VisualTrend;

public class TrendHistoryLoader extends Thread {
	// Members

	private VisualTrend	m_Trend;
	/**
	 * Volatile so that a setLoadedFinished call made from another thread stops the loop; the other
	 * fields are not volatile.
	 */
	private volatile boolean	m_bLoaded				= false;
	private boolean			m_bStart				= true;
	private boolean			m_bHistoryBuffer		= true;
	private long				m_lStartLoadingTime;
	private long				m_lHistoryTime;
	private long				m_lCurrentHistoryTime;
	private int					m_nLength;
	private int					m_nSize;
	private int					m_nLoadedRecords;

	// Constructor

	public TrendHistoryLoader(VisualTrend trend, int nSize, boolean bHistoryBuffer, long uStart) {
		super();

		this.m_Trend = trend;
		this.m_bLoaded = false;
		this.m_bStart = true;
		this.m_bHistoryBuffer = bHistoryBuffer;
		// The 5000 ms limit in run counts from construction, not from start(), so any delay before
		// the thread starts shortens the loading window.
		this.m_lStartLoadingTime = System.currentTimeMillis();
		this.m_lHistoryTime = uStart;
		this.m_lCurrentHistoryTime = this.m_lHistoryTime;

		this.m_nLength = this.m_Trend.getTrendHAxis().getScaleLength();
		this.m_nSize = nSize;
	}

	// Runnable

	@Override
	public void run() {
		// With nSize 0 the loop makes one pass and ends, since 0 >= 0.
		while (!this.m_bLoaded) {
			this.m_Trend.loadHistoryEntries(this, this.m_bHistoryBuffer, this.m_bStart, this.m_lCurrentHistoryTime, this.m_nSize, this.m_nLength);

			// Only the first pass gets true as its start flag.
			this.m_bStart = false;
			// a setLoadedFinished during the pass above is kept
			this.m_bLoaded = this.m_bLoaded || this.m_nLoadedRecords >= this.m_nSize;

			if (System.currentTimeMillis() - this.m_lStartLoadingTime > 5000)
				this.m_bLoaded = true;
		}

		if (this.m_bHistoryBuffer)
			this.m_Trend.setLoadingOfHistoryFinished();
		else
			this.m_Trend.setLoadingOfBufferFinished();
	}

	public void setLoadedFinished() {
		this.m_bLoaded = true;
	}

	public void setLoadedRecords(int nLoadedRecords) {
		this.m_nLoadedRecords = nLoadedRecords;
	}

	public int getLoadedRecords() {
		return this.m_nLoadedRecords;
	}

	public void setLastHistoryTime(long lLastHistoryTime) {
		this.m_lCurrentHistoryTime = lLastHistoryTime;
	}
}
