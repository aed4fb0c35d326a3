package unnamed;

/**
 * Holds a name/value pair with a start and an end index, unchecked.
 */
public class Record
{
	String name;
	String value;

	int startIndex;
	int endIndex;
}
