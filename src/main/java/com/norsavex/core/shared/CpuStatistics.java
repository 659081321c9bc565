/*
 * Parses one cpu line of /proc/stat, or of text in the same format, and turns its counters into a
 * busy percentage since boot. Both constructors delegate to parseStats, which sets initialized
 * only after all seven counters have been read. getCpuStatistics reads the real file and returns
 * null rather than an uninitialized object.
 */
package com.norsavex.core.shared;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class CpuStatistics {

	private static final String logTag = "tvsdk_" + CpuStatistics.class.getSimpleName();
	public static final int CPU_ALL = -1;
	private static final String statPath = "/proc/stat";

	private boolean initialized;
	private long user;
	private long nice;
	private long system;
	private long idle;
	private long iowait;
	private long irq;
	private long softirq;


	/**
	 * @param cpu use CPU_ALL to gather aggregated statistics for all cpus, or cpu number (0-n)
	 * @return gathered statistics, or null if the stats are not available
	 */
	public static CpuStatistics getCpuStatistics(int cpu) {
		// The object is always built; whether parsing succeeded is checked afterwards through
		// isInitialized.
		CpuStatistics cpuStatistics = new CpuStatistics(cpu, new File(statPath));

		if (!cpuStatistics.isInitialized()) {
			// could not read proper data
			return null;
		}

		return cpuStatistics;
	}


	public CpuStatistics(int cpu, File file) {
		try (Scanner scanner = new Scanner(file)) {
			parseStats(cpu, scanner);

		} catch (FileNotFoundException e) {
			// A missing file is only logged, and the object stays uninitialized.
			Log.e(logTag, "Exception during cpu stats parsing", e);
		}
	}


	public CpuStatistics(int cpu, String content) {
		try (Scanner scanner = new Scanner(content)) {
			parseStats(cpu, scanner);
		}
	}


	private void parseStats(int cpu, Scanner scanner) {
		// CPU_ALL, or any negative number, selects the aggregate "cpu" line; 2 selects "cpu2".
		String cpuName = "cpu";
		if (cpu >= 0) {
			cpuName += String.valueOf(cpu);
		}

		boolean found = false;
		String[] elements = null;

		parseelemnts:
		while (scanner.hasNextLine()) {
			elements = scanner.nextLine().split("\\s+");
			// Lines with fewer than eight whitespace-separated fields are skipped, which
			// guarantees that indexes 1 to 7 exist before they are read.
			if (elements.length < 8) continue;

			if (elements[0].equals(cpuName)) {
				found = true;
				break parseelemnts;
			}
		}

		// Without a matching line no counter is set and initialized stays false.
		if (!found || (elements == null)) {
			Log.e(logTag, "Cpu stats not available for name '"+ cpuName + "'");
			return;
		}

		// A non-numeric field throws NumberFormatException from here, and initialized then stays
		// false.
		user = Long.parseLong(elements[1]);
		nice = Long.parseLong(elements[2]);
		system = Long.parseLong(elements[3]);
		idle = Long.parseLong(elements[4]);
		iowait = Long.parseLong(elements[5]);
		irq = Long.parseLong(elements[6]);
		softirq = Long.parseLong(elements[7]);

		initialized = true;
	}


	/**
	 * @return the average load in % since boot
	 */
	public float getAverageLoad() {
		// Returns -1 as the value meaning "not available".
		if (!isInitialized()) return -1;
		long workingElements = user + nice + system;
		long allElements = workingElements + idle + iowait + irq + softirq;
		// The load is 100 minus idle's share of the seven counters. With user 300, system 100,
		// idle 500, iowait 50, irq 25, softirq 25 and nice 0, the total is 1000 and the result is
		// 50. All-zero counters give NaN.
		return  100 - (100f * idle) / allElements;
	}


	public boolean isInitialized() {
		return initialized;
	}

}
