/*
 * Keeps objects in an array that grows when full; insert and remove shift the tail so entries stay
 * contiguous in slots 0 to size-1, and add is an insert at the end.
 */
package unnamed;

/**
 * Growable Object array; size counts used slots, items.length is the capacity.
 */
public class ItemList
{
	private Object[] items;
	private int size = 0;

	public ItemList()
	{
		items = new Object[10];
	}

	public int size()
	{
		return size;
	}

	public Object get(int index)
	{
		// Out-of-range reads give null rather than throwing, unlike remove.
		if (index < 0 || index >= size) return null;
		return items[index];
	}

	public Object set(int index, Object item)
	{
		Object old = items[index];
		items[index] = item;
		return old;
	}

	public void add(Object item)
	{
		insert(size, item);
	}

	public void insert(int index, Object item)
	{
		// When full, the capacity grows by three quarters plus one with integer division, for
		// example 10 to 10 + 7 + 1 = 18.
		if (size >= items.length)
		{
			// Grows by three quarters, as IntList does by default.
			Object[] newArr = new Object[items.length + items.length * 75 / 100 + 1];
			System.arraycopy(items, 0, newArr, 0, size);
			items = newArr;
		}
		// Moves the entries from index onward one slot right; inserting at size moves none.
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = item;
		size++;
	}

	public Object remove(int index)
	{
		if (index < 0 || index >= size)
		{
			throw new IndexOutOfBoundsException(
					"the index [" + index
							+ "] is not valid for this list with the size ["
							+ size + "].");
		}
		Object old = items[index];
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		size--;
		// Clearing the freed last slot drops the array's reference to the removed object.
		items[size] = null;
		return old;
	}

	public boolean remove(Object item)
	{
		int index = indexOf(item);
		if (index < 0) return false;
		remove(index);
		return true;
	}

	public int indexOf(Object item)
	{
		for (int i = 0; i < size; i++)
		{
			// Matches by equals, with null matching only a null slot; the first match wins.
			if (item == null ? items[i] == null : item.equals(items[i])) return i;
		}
		return -1;
	}

	public boolean contains(Object item)
	{
		return indexOf(item) >= 0;
	}

	public void clear()
	{
		for (int i = 0; i < size; i++) items[i] = null;
		size = 0;
	}

	public Object[] toArray()
	{
		return toArray(new Object[size]);
	}

	/**
	 * Copies the items into target, which must hold at least size entries.
	 */
	public Object[] toArray(Object[] target)
	{
		System.arraycopy(items, 0, target, 0, size);
		return target;
	}

	/**
	 * Drops the unused capacity.
	 */
	public void compact()
	{
		if (items.length != size) items = toArray();
	}
}
