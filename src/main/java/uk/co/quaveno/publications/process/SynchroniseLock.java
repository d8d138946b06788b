/*
 * Serialises work per publication id through one static map from id to the time its lock was
 * taken. obtainLock retries the synchronized lock check every 100 ms until it succeeds or has
 * waited more than 3000 ms; release drops the id and sweeps out expired entries.
 */
package uk.co.quaveno.publications.process;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.co.quaveno.elements.ElementsException;
import uk.co.quaveno.elements.atom.AtomErrorMarkup;

/**
 * Per-publication lock with wait timeout and lock expiry<br/>
 * 
 */
public class SynchroniseLock {
	
	/**
	 * Created lazily and touched only under the class monitor.
	 */
	private static Map<String, Date> locks = null;
	private static final long lockWait = 100;
	private static final long timeout = 3000;
	private static final long expireAfter = 60*1000;
	private static final Logger log = Logger.getLogger(SynchroniseLock.class);

	public static void obtainLock(String pid) throws ElementsException {
		long wait = 0;
		while (!lock(pid)) {
			try {
				Thread.sleep(lockWait);
				wait += lockWait;
				// Waiting ends after the 31st sleep, when wait reaches 3100.
				if (wait > timeout) {
					throw new ElementsException("Timeout waiting for lock release on pid " + pid, AtomErrorMarkup.SERVICE_TRANSACTION_ERROR);
				}
			} catch (InterruptedException e) {
				throw new ElementsException(e, AtomErrorMarkup.SERVICE_TRANSACTION_ERROR);
			}
		}

	}

	/**
	 * @param pid 
	 * @return true if lock obtained
	 */
	private synchronized static boolean lock(String pid) {
		if (locks == null) {
			locks = new HashMap<String, Date>();
		}
		if (locks.containsKey(pid)) {
			Date date = locks.get(pid);
			// A lock 60 seconds old or older counts as expired and is taken over with a fresh
			// time.
			if (date.getTime() <= (new Date()).getTime() - expireAfter) {
				locks.put(pid, new Date());
				return true;
			}
			return false;
		} else {
			locks.put(pid, new Date());
			log.info("Locking " + pid);
			return true;
		}
	}

	public synchronized static void release(String pid) {
		if (locks == null) {
			return;
		}
		if (locks.containsKey(pid)) {
			locks.remove(pid);
			log.info("Unlocking "+pid);
		}
		
		// drop expired locks
		Iterator<Map.Entry<String, Date>> it = locks.entrySet().iterator();
		// Sweeps every expired entry, even when pid held no lock.
		while (it.hasNext()) {
			Date date = it.next().getValue();
			if (date.getTime() <= (new Date()).getTime() - expireAfter) {
				it.remove();
			}			
		}
	}


}
