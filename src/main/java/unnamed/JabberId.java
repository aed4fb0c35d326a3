/*
 * Splits an address of the form user@domain/resource, lowercased, into its parts. It flags the
 * address as a conference when the domain contains "conference". An address without '@' but with a
 * dot is host-only, and its user is the text before the first dot.
 */
package unnamed;

public class JabberId {
	public String user = null;
	public boolean isConference = false;

	private String bare;
	String domain;
	String resource;
	public boolean isHostOnly = false;

	public JabberId(String id) {
		id = id.toLowerCase();
		int i = id.indexOf("/");
		if (i != -1) {
			bare = id.substring(0, i);
			resource = id.substring(i + 1);
		} else {
			bare = id;
		}
	
		i = bare.indexOf("@");
		if (i != -1) {
			domain = bare.substring(i + 1);
			if (domain.indexOf("conference") != -1) {
				isConference = true;
			}
			user = bare.substring(0, i);
		} else if (bare.indexOf('.') != -1) {
			user = bare.substring(0, bare.indexOf('.'));
			isHostOnly = true;
		} else {
			user = bare;
		}
	}

	public String getBare() {
		return bare;
	}
}
