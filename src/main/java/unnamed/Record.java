package unnamed;

/**
 * A row of the room list: the room's title and its details, each with the colour it is drawn in.
 */
public class Record
{
	String details;
	String title;

	int titleColor;
	int detailsColor;
}
