package unnamed;

import java.util.Hashtable;

/**
 * Maps each key to a ChatState holding targets plus status, timeout and enabled flag.
 */
public class PreferenceStore 
{
	Hashtable entries;
	
	public PreferenceStore()
	{
		entries = new Hashtable();
	}
	
	/**
	 * Creates the ChatState on first use of a key.
	 */
	public void putValue(String key, String value, boolean selected)
	{
		if(!entries.containsKey(key)) {
			ChatState pref = new ChatState(this);
			pref.addTarget(value, selected);
			entries.put(key, pref);
		} else {
			ChatState pref = (ChatState)entries.get(key);
			pref.addTarget(value, selected);
		}
	}
	
	/**
	 * Unknown keys are a no-op.
	 */
	public void setValue(String key, String value)
	{
		if(entries.containsKey(key)) {
			ChatState pref = (ChatState)entries.get(key);
			if(pref == null) return;
			pref.removeTarget(value);
		}
	}
	
	public Object[] getValues(String key)
	{
		// An unknown key yields null here, which throws NullPointerException.
		return ((ChatState)entries.get(key)).getTargets();
	}
	
	public void remove(String key)
	{
		entries.remove(key);
	}
	
	public String getString(String key)
	{
		// Unknown keys read as "", 30 or false in these getters.
		if(entries.containsKey(key)) {
			return ((ChatState)entries.get(key)).status;
		}
		return "";
	}
	
	public int  getInt(String key)
	{
		if(entries.containsKey(key)) {
			return ((ChatState)entries.get(key)).timeoutSeconds;
		}
		return 30;
	}
	
	public boolean getBoolean(String key)
	{
		if(entries.containsKey(key)) {
			return ((ChatState)entries.get(key)).enabled;
		}
		return false;
	}
	
	public void setEntry(String key, boolean enabled, String status, int timeoutSeconds)
	{
		// Only existing entries are updated, and no entry is created.
		if(entries.containsKey(key)) {
			((ChatState)entries.get(key)).timeoutSeconds = timeoutSeconds;
			((ChatState)entries.get(key)).enabled = enabled;
			((ChatState)entries.get(key)).status = status;
		}
	}
}
