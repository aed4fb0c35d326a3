/*
 * Stores one ChatState per key in a Hashtable, created by the first putValue for that key; the
 * getters fall back to defaults when a key is unknown.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Maps each key to a ChatState holding occupants plus password, member limit and password flag.
 */
public class PreferenceStore 
{
	Hashtable entries;
	
	public PreferenceStore()
	{
		entries = new Hashtable();
	}
	
	public void putValue(String key, String value, boolean selected)
	{
		// A new key gets a fresh ChatState, and later values for the same key are added to it.
		if(!entries.containsKey(key)) {
			ChatState pref = new ChatState(this);
			pref.addOccupant(value, selected);
			entries.put(key, pref);
		} else {
			ChatState pref = (ChatState)entries.get(key);
			pref.addOccupant(value, selected);
		}
	}
	
	public void removeValue(String key, String value)
	{
		if(entries.containsKey(key)) {
			ChatState pref = (ChatState)entries.get(key);
			if(pref == null) return;
			pref.removeOccupant(value);
		}
	}
	
	public Object[] getValues(String key)
	{
		// An unknown key has no entry, so this call throws NullPointerException instead of
		// returning a default.
		return ((ChatState)entries.get(key)).getOccupants();
	}
	
	public void remove(String key)
	{
		entries.remove(key);
	}
	
	public String getString(String key)
	{
		// Unknown keys read as an empty password, 30 members and no password.
		if(entries.containsKey(key)) {
			return ((ChatState)entries.get(key)).password;
		}
		return "";
	}
	
	public int  getInt(String key)
	{
		if(entries.containsKey(key)) {
			return ((ChatState)entries.get(key)).maxMembers;
		}
		return 30;
	}
	
	public boolean getBoolean(String key)
	{
		if(entries.containsKey(key)) {
			return ((ChatState)entries.get(key)).passwordEnabled;
		}
		return false;
	}
	
	public void setEntry(String key, boolean passwordEnabled, String password, int maxMembers)
	{
		// Only existing keys are updated; setEntry on a key that has had no putValue does nothing.
		if(entries.containsKey(key)) {
			((ChatState)entries.get(key)).maxMembers = maxMembers;
			((ChatState)entries.get(key)).passwordEnabled = passwordEnabled;
			((ChatState)entries.get(key)).password = password;
		}
	}
}
