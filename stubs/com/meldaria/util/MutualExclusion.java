/* Stand-in for the ERP host's utilities (see README): named locks, held until the handle is closed. */
package com.meldaria.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class MutualExclusion {

	private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<String, Semaphore>();

	/**
	 * Takes the locks in name order, so two callers never wait on each other crosswise.
	 */
	public static Handle registryAndWait(String... names) throws InterruptedException {
		String[] sorted = names.clone();
		Arrays.sort(sorted);
		Handle hnd = new Handle();
		try {
			for (String name : sorted) {
				Semaphore lock = LOCKS.computeIfAbsent(name, n -> new Semaphore(1));
				lock.acquire();
				hnd.held.add(lock);
			}
		} catch (InterruptedException e) {
			close(hnd);
			throw e;
		}
		return hnd;
	}

	public static void close(Handle hnd) {
		if (hnd != null) {
			for (Semaphore lock : hnd.held) {
				lock.release();
			}
			hnd.held.clear();
		}
	}

	public static class Handle {
		private final List<Semaphore> held = new ArrayList<Semaphore>();
	}
}
