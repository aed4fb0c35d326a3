package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Represent a tab entry.
 *
 */
class ChatEntry
{        
	String name; // tab name
	String jid;
	Image icon;
	int unreadCount;
	String chatType;
	boolean notifyEnabled;
	boolean isGroup;
	boolean hasGroup;
	private final TabBar owner;
	
	ChatEntry(TabBar owner, String name, JabberId contact, Image image, int width, boolean isOwner){
		this.owner = owner;
		// notifyEnabled keeps the argument only for conference contacts and is false otherwise.
		this.notifyEnabled = false;
		this.name = name;
		// Only the bare jid is stored; any resource is dropped.
		this.jid = contact.getBare();
		this.icon = image;
		this.unreadCount = width;
		this.isGroup = contact.isConference;
		chatType = isGroup ? "groupchat" : "chat";
		if(contact.isConference)
			this.notifyEnabled = isOwner;
		else
			this.notifyEnabled = false;
	}
}
