/*
 * Lays out a screen as a caption strip on top, a command panel along the bottom and an input group
 * filling the space between them, then passes updates, painting and keys to those parts. While the
 * command panel reports that it is confirming, the caption and input are neither painted nor given
 * keys, so only the command panel is drawn and driven.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FormItem extends Screen {
	public CommandPanel commands;
	ChoiceItem label;
	public ItemGroup input;
	int originX=0;
	int originY=0;
	int backgroundColor;
	
	public FormItem(String caption,boolean isList){
		this(caption,isList,false);
	}
	
	public FormItem(String caption,boolean isList,boolean orientationVertical){
		// With no colours given, the first entry of this default array becomes the background
		// colour.
		this(caption,isList,orientationVertical,new int[]{0xffffff,0xff,0x318AF7});
	}
	
	public FormItem(String caption,boolean isList,boolean orientationVertical, int[] colors){
		commands=new CommandPanel(width);
		label=new ChoiceItem(caption,null,width,1,colors);
		label.setPosition(originX,originY);
		commands.setPosition(originX,originY+height-commands.getHeight2());
		// The input gets whatever height is left once the caption and command heights are taken
		// from the screen height.
		if(isList)
			input=new ChoiceList(width,height-label.getHeight2()-commands.getHeight2());
		else
			input=new ItemGroup(width,height-label.getHeight2()-commands.getHeight2(),orientationVertical);
		input.setListener(this);
		commands.setOwner(this);
		input.setPosition(originX,originY+label.getHeight2());
		backgroundColor=colors[0];
	}
	
	public boolean update(){
			if(input==null)
				return false;
			return input.update();
	}
	
	public void paint(Graphics g){
		if(!commands.isConfirming()){
			label.paint(g);
			if(input!=null)
				input.paint(g);
		}
		commands.paint(g);
			
	}
	
	public void handleKey(int keyCode,int gameAction){
		if(!commands.isConfirming()&&input!=null){
			input.keyPressed(keyCode,gameAction);
		}
		commands.keyPressed(keyCode,gameAction);
	}
}
