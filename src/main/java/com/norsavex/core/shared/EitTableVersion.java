/*
 * Read-only record of a table id, a version number and a minimum start time and maximum end time.
 * All four are set once by the constructor and only read afterwards.
 */
package com.norsavex.core.shared;

import com.norsavex.core.shared.annotation.UnstableApi;

@UnstableApi
public class EitTableVersion {
	private int tableId;
	private int version;
	private long minStartTime;
	private long maxEndTime;


	public EitTableVersion(int tableId, int version, long minStartTime, long maxEndTime) {
		this.tableId = tableId;
		this.version = version;
		this.minStartTime = minStartTime;
		this.maxEndTime = maxEndTime;
	}


	public int getTableId() {
		return tableId;
	}


	public int getVersion() {
		return version;
	}


	public long getMinStartTime() {
		return minStartTime;
	}


	public long getMaxEndTime() {
		return maxEndTime;
	}

}
