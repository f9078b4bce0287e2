/*
 * Implements FlushCallback over one batch of events held together with the manager and a count.
 */
package unnamed;

import com.tencent.stat.n;

import java.util.List;

public class EventFlushTask
    implements FlushCallback
{

    final List events;
    final int count;
    final n statManager;

    public EventFlushTask(n manager, List list, int i)
    {
        statManager = manager;
        events = list;
        count = i;
    }

    @Override
    public void flushAndCount()
    {
        statManager.a(events, 1);
        // The count is added to the manager's b field only on this path, not in flushEvents.
        statManager.b += count;
    }

    @Override
    public void flushEvents()
    {
        statManager.a(events);
    }
}
