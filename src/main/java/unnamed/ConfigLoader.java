/*
 * Reads every row of the config table through the manager's readable database, builds a
 * ConfigRecord from each row and passes it to StatConfig.a.
 */
package unnamed;

import android.database.Cursor;

import com.tencent.stat.StatConfig;
import com.tencent.stat.n;

import org.json.JSONObject;

public class ConfigLoader implements Runnable
{
    final n statManager;

    public ConfigLoader(n manager)
    {
        statManager = manager;
    }

    @Override
    public void run()
    {
        Cursor cursor = null;
        try
        {
            cursor = n.b(statManager).getReadableDatabase().query("config", null, null, null, null, null, null);
            while(cursor.moveToNext())
            {
                // Columns are read by position (0 type, 1 JSON text, 2 plain text, 3 status), so
                // the table's column order must match this.
                int i = cursor.getInt(0);
                String s = cursor.getString(1);
                String s1 = cursor.getString(2);
                int j = cursor.getInt(3);
                ConfigRecord configrecord = new ConfigRecord(i);
                configrecord.type = i;
                // Malformed JSON throws here and ends the loop early, while records already passed
                // on stay applied.
                configrecord.json = new JSONObject(s);
                configrecord.text = s1;
                configrecord.status = j;
                StatConfig.a(configrecord);
            }
        }
        catch(Throwable throwable)
        {
            n.d().e(throwable);
        }
        finally
        {
            // Closing in finally releases the cursor even when a row fails part-way.
            if(cursor != null)
                cursor.close();
        }
    }
}
