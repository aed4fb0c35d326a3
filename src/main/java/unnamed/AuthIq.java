/*
 * Builds a jabber:iq:auth set request: an iq element with the given id holding a query child.
 * Username, password and resource children are added to the query in that order, each only when
 * its argument is non-null.
 */
package unnamed;

public class AuthIq extends XmlElement
{
   public AuthIq(String login, String password, String resource, String id)
   {
	  this.setAttribute("id", id);
	  this.setAttribute("type", "set");
	  XmlElement query = new XmlElement("query", null, null);
	  query.setAttribute("xmlns", "jabber:iq:auth");
	  this.addChild(query);

	  if (login != null)
	  {
		 XmlElement username = new XmlElement("username", null, null);
		 username.appendText(login);
		 query.addChild(username);
	  }
	  if (password != null)
	  {
		 XmlElement passwordElement = new XmlElement("password", null, null);
		 passwordElement.appendText(password);
		 query.addChild(passwordElement);
	  }
	  if (resource != null)
	  {
		 XmlElement resourceElement = new XmlElement("resource", null, null);
		 resourceElement.appendText(resource);
		 query.addChild(resourceElement);
	  }
   }

   /**
    * Returns iq as this element's tag name.
    */
   public String getTagName()
   {
	  return "iq";
   }
}
