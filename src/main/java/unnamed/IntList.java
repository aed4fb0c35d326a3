/*
 * Growable list of ints in an array: add grows the array by growthPercent of its length, removeAt
 * shifts later items down, and trimToSize shrinks the array to the current size.
 */
package unnamed;

public class IntList
{
	private int[] items;
	private int capacity;
	private int growthPercent = 75;
	private int size = 0;

	public IntList(int capacity, int growthPercent)
	{
		this.capacity = capacity;
		this.items = new int[this.capacity];
		this.growthPercent = growthPercent;
	}


	public int size()
	{
		return size;
	}


	public int get(int index)
	{
		// Out-of-range indices return 0 instead of throwing.
		if (index < 0 || index >= this.size) return 0;
		return items[index];
	}


	public int removeAt(int index)
	{
		if (index < 0 || index >= this.size)
		{
			throw new IndexOutOfBoundsException(
					"the index [" + index
							+ "] is not valid for this list with the size ["
							+ this.size + "].");
		}

		int old = items[index];
		for (int i = index + 1; i < this.size; i++)
		{
			items[i - 1] = items[i];
		}
		size--;
		items[size] = 0;

		return old;
	}


	public void add(int item)
	{
		if (this.size >= items.length)
		{
			grow();
		}
		items[size] = item;
		size++;
	}


	private void grow()
	{
		int length = items.length;
		int newcap = length + (length * this.growthPercent / 100);
		// At least one slot is added: length 8 at 75% gives 14, while length 1 gives 1 and is
		// bumped to 2.
		if (newcap == length) newcap++;

		int[] newArr = new int[newcap];
		System.arraycopy(items, 0, newArr, 0, this.size);
		items = newArr;
	}


	public int set(int index, int value)
	{
		// Checks only the array bounds, not size.
		int old = items[index];
		items[index] = value;
		return old;
	}

	public void trimToSize()
	{
		if (items.length != this.size)
		{
			int[] newArray = new int[this.size];
			System.arraycopy(items, 0, newArray, 0, this.size);
			items = newArray;
		}
	}
}
