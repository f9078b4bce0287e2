/*
 * Splits a count into full chunks sized by StatConfig.a() plus one remainder chunk, and passes
 * each chunk size to n.a with the shared manager.
 */
package unnamed;

import com.tencent.stat.StatConfig;
import com.tencent.stat.n;

public class BatchSendRunnable
    implements Runnable
{

    final n statManager;
    final int limit;

    public BatchSendRunnable(n manager, int i)
    {
        statManager = manager;
        limit = i;
    }

    @Override
    public void run()
    {
        int i = StatConfig.a();
        int j;
        int k;
        int l;
        // A limit of -1 takes the count from the manager's b field instead; for example j=25 with
        // chunk size 10 gives two calls with 10 and one with 5.
        if(limit == -1)
            j = statManager.b;
        else
            j = limit;
        k = j / i;
        l = 0;
        while(l < k) 
        {
            n.a(statManager, i);
            l++;
        }
        if(j % i > 0)
            n.a(statManager, j % i);
    }
}
