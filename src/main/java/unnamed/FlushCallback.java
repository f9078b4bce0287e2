package unnamed;

/**
 * What the Tencent MTA SDK runs when it flushes events (EventFlushTask).
 */
public interface FlushCallback {
	void flushAndCount();

	void flushEvents();
}
