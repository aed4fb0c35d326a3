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
		 XmlElement password2 = new XmlElement("password", null, null);
		 password2.appendText(password);
		 query.addChild(password2);
	  }
	  if (resource != null)
	  {
		 XmlElement resource2 = new XmlElement("resource", null, null);
		 resource2.appendText(resource);
		 query.addChild(resource2);
	  }
   }

   public String getTagName()
   {
	  return "iq";
   }
}
