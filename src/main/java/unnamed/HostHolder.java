/*
 * Keeps a final reference to the XmlParser given at construction.
 */
package unnamed;

class HostHolder
{
	private final XmlParser host;

	HostHolder(XmlParser host)
	{
		this.host = host;
	}
}
