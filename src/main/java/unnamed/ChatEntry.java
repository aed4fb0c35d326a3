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
	int width;
	String chatType;
	boolean isOwner;
	boolean isRoom;
	boolean hasNewMessage;
	private final TabBar owner;
	
	ChatEntry(TabBar owner, String name, JabberId contact, Image image, int width, boolean isOwner){
		this.owner = owner;
		// isOwner keeps the argument only for conference contacts and is false otherwise.
		this.isOwner = false;
		this.name = name;
		// Only the bare jid is stored; any resource is dropped.
		this.jid = contact.getBare();
		this.icon = image;
		this.width = width;
		this.isRoom = contact.isConference;
		chatType = isRoom ? "groupchat" : "chat";
		if(contact.isConference)
			this.isOwner = isOwner;
		else
			this.isOwner = false;
	}
}
