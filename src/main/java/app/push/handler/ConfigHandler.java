/*
 * Applies an UpdateConfig push request to the app's KeyValueStore: it first removes the keys
 * listed in the message's remove string, then writes each String value from the message's update
 * map. Each phase has its own try block, so a failure while removing still lets the update run,
 * and failures are logged rather than thrown.
 */
package app.push.handler;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

import app.event.EventHandler;
import app.log.LogManager;
import app.push.message.request.Request;
import app.push.message.request.UpdateConfig;
import app.storage.KeyValueStore;

public class ConfigHandler implements EventHandler
{
    public Context context;

    public ConfigHandler(Context context)
    {
        this.context = context;
    }


    @Override
    public void handle(Request request)
    {
        UpdateConfig message = (UpdateConfig) request;
        KeyValueStore store = KeyValueStore.getInstance(context);

        String removeJson = message.getRemoveJson();
        try
        {
            // The remove string is parsed as a bracketed list separated by comma and space: "[a,
            // b]" loses its first and last characters and yields keys a and b. A null string, or
            // one shorter than two characters, throws here and is caught below, which skips every
            // removal.
            String[] removeKeys = removeJson.substring(1, removeJson.length() - 1).split(", ");
            for (String key : removeKeys)
                store.remove(key);
        }
        catch (Exception e)
        {
            LogManager.getInstance().warn("Failed to remove config:\n" + e.getMessage());
        }


        HashMap updateMap = null;
        try
        {
            updateMap = message.update;
        }
        catch (Exception e)
        {

        }
        if (updateMap != null)
        {
            try
            {
                for (String key : (Set<String>) updateMap.keySet())
                {
                    // Only String values are stored; entries of any other type are skipped without
                    // a log.
                    if (updateMap.get(key) instanceof String)
                        store.putString(key, (String) updateMap.get(key));
                }
            }
            catch (Exception e)
            {
                LogManager.getInstance().error("Failed to update store:\n" + e.getMessage());
            }
        }
    }
}
