/*
 * Process-wide singleton over SharedPreferences in which each key lives in its own file, named by
 * the package name followed by the key. Every put clears that file first, so it holds only that
 * entry, and commit writes synchronously. The static Context is replaced on every getInstance
 * call, so all reads and writes use the most recent caller's context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static PrefsStore instance = null;

    private static Context context;
    
    private static SharedPreferences getPrefs(String key) {
		// MODE_MULTI_PROCESS reloads the file on access so writes from other processes are seen.
		return context.getSharedPreferences(context.getPackageName() + key,
				Context.MODE_MULTI_PROCESS);
	}

    public static PrefsStore getInstance(Context context) {
	if (instance == null) {
	    instance = new PrefsStore();
	}

	PrefsStore.context = context;
	return instance;
    }

  

    public long getLong(String key, long defValue) {
	return getPrefs(key).getLong(key, defValue);
    }

    public void putLong(String key, long value) {
    	SharedPreferences.Editor editor = getPrefs(key).edit();
    	editor.clear();
    	editor.putLong(key, value);
    	editor.commit();
    }

    public String getString(String key, String defValue) {
	return getPrefs(key).getString(key, defValue);
    }

	public void putString(String key, String value) {
	    SharedPreferences.Editor editor = getPrefs(key).edit();
	    editor.clear();
	    editor.putString(key, value);
	    editor.commit();
    }


	
	
}
