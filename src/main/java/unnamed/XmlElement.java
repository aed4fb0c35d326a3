/*
 * A minimal XML tree node holding a tag name, an attribute table, text, ordered children and a
 * parent link. toString serializes recursively: the open tag with escaped attributes, then the
 * escaped text, then each child, then the close tag. Subclasses override getTagName to fix the tag
 * written.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlElement {
	protected XmlElement parent;
	
	/**
	 * Stays null until the first addChild; findChild and toString handle the null case.
	 */
	protected Vector children=null;
	
	protected String text="";
	
	private String tagName;
	
	protected Hashtable attributes;
	
	public XmlElement(){
		this("unknown",null,null);
	}
	
	public XmlElement(XmlElement parent_,Hashtable attr)
	{
		 this("unknown",parent_,attr) ;
	}
	
	public XmlElement(String tagName, XmlElement parent_,Hashtable attr)
	{
		attributes = attr;
		parent = parent_;
		this.tagName = tagName;
	}
	
	public void addChild(XmlElement elem)
	{
		if (children == null)
		{
			children = new Vector();
		}
		children.addElement(elem);
	}
	
	public void appendText(String data)
	{
		text += data;
	}
	
	/**
	 * Returns the first direct child with a matching tag; deeper descendants are not searched.
	 */
	public XmlElement findChild(String tag)
	{
		if (children == null) {
			return null;
		}
		
		XmlElement elem = null;
		for (int i=0; i < children.size(); i++)
		{
			elem = (XmlElement) children.elementAt(i);
			if (elem.getTagName().equals(tag))
			{
				return elem; 
			}
		}
		return null;
	}
	
	public XmlElement getParent()
	{
		return parent;
	}
	
	
	/**
	 * Uses UTF-8, the stream's encoding.
	 */
	public byte[] toBytes()
	{
		try {
			return toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform default encoding.
			return toString().getBytes();
		}
	}
	
	public String getText(){
		
		if (text != null) {
			
			return text;
		}
		
		return "";
	}
	
	public String getAttribute(String attr)
	{
		// A missing table or a missing key both read as "", so an absent attribute looks the same
		// as an empty one.
		if (attributes == null) return "";
		String val = (String) attributes.get(attr);
		if (val == null) return "";
		return val;
	}
	
	public void setAttribute(String name,String value){
		// A null name or value is ignored rather than stored.
		if (name==null||value==null) return;
		
		if (attributes==null) attributes=new Hashtable();
		
		attributes.put(name,value);
	}
	
	public Vector getChildren(){
		return children;
	}
	
	public void setChildren(Vector v){
		children = v;
	}
	
	
	public String escape(String txt)
	{
		// Escapes the five XML special characters. For example, a<b & "c" becomes a&lt;b &amp;
		// &quot;c&quot;.
		if (txt == null) return "";
		if (txt.length()==0) return "";
		StringBuffer back = new StringBuffer();
		for (int i=0; i < txt.length(); i++)
		{
			char sym = txt.charAt(i);
			switch (sym)
			{
				case '>': back.append("&gt;");
						break;
				case '<': back.append("&lt;");
					break;
				case '"': back.append("&quot;");
					break;
				case '\'' : back.append("&apos;");
					break;
				case '&': back.append("&amp;");
					break;
				default: back.append(sym);
			}
		}
		return back.toString();
	}
	
	public String toString()
	{
		StringBuffer back = new StringBuffer(openTag());
		// Text is always written before the children, whatever order it was appended in.
		if (text!=null)
				back.append(escape(text));
		if (children != null) {
				Enumeration enu = children.elements();
				while (enu.hasMoreElements()) {
					back.append(((XmlElement)enu.nextElement()).toString());
				}
		}
		back.append(closeTag());
		return back.toString();
	}
	
	protected void writeAttributes(StringBuffer str)
	{
		
		// Keys follow the Hashtable's enumeration order, so attribute order is not fixed.
		Enumeration enumAttr = attributes.keys();
		while (enumAttr.hasMoreElements())
		{
			String attr = (String) enumAttr.nextElement();
			String val = (String) attributes.get(attr);
			
			str.append(' ');
			str.append(attr);
			str.append("=\"");
			str.append(escape(val));
			str.append('"');
			
		}
	}
	
	public String openTag()
	{
		StringBuffer tmp=null;
		try {
		tmp = new StringBuffer("<");
		tmp.append(getTagName());
		
		if (attributes != null) {
			writeAttributes(tmp);
		}
		tmp.append('>');
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		// If building the tag throws, the exception is printed, and whatever part of the tag was
		// built is returned.
		return tmp.toString();
	}
	
	public String closeTag()
	{
		StringBuffer back = new StringBuffer("</");
		back.append(getTagName());
		back.append('>');
		
		return back.toString();
		
	}
	
	public String getTagName()
	{
		return tagName;
	}
}
