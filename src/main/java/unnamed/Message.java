/*
 * Builds a "message" stanza with an optional "to" attribute, a body element wrapping given content
 * and an optional subject. Overriding getTagName makes serialization write "message".
 */
package unnamed;

import java.util.Hashtable;

public class Message extends XmlElement{
	public Message (String to,XmlElement body)
	{
		if (to != null) 
			setAttribute("to",to);
		if (body != null)
			addBody(body);
	}
	
	public Message(String to)
	{
		this(to,null);
	}
	
	public Message()
	{
		this(null);
	}
	
	public Message(XmlElement parent_,Hashtable attr)
	{
		super(parent_,attr);
	}
	
	public void addBody(XmlElement body)
	{
		// The given element becomes a child of a new body element rather than its text.
		XmlElement bodyElem = new XmlElement("body",null,null);
		bodyElem.addChild(body);
		addChild(bodyElem);
	}
	
	public void setSubject(String sub)
	{
		XmlElement subject = new XmlElement("subject",null,null);
		subject.appendText(sub);
		addChild(subject);
	}
	
	public String getTagName()
	{
		return "message";
	}
}
