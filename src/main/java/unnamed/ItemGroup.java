/*
 * Stacks child items vertically with a fixed gap, keeps one focused index and scrolls to follow
 * it. scrollPos is the target offset and displayPos eases toward it in update, and paint lays
 * children out from displayPos on every call. onShow moves scrollPos so the focused item lies
 * between minScroll and maxScroll, which setPosition derives. Keys go to a selected child,
 * otherwise move or wrap the focus, or in vertical mode scroll by a quarter of the height.
 * totalHeight is kept current by the methods that add, insert, replace and remove items.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemGroup extends BaseItem
{
	protected ItemList items;
	protected int itemSpacing = 6;
	protected int indent = 10;
	/**
	 * Sum of child heights plus one gap each; vertical scrolling uses it to tell when the bottom
	 * is reached.
	 */
	protected int totalHeight;
	protected int selectedIndex;
	//the y position of the scroll pane
	int scrollPos;
	//this is the actual position to display
	int displayPos;
	int minScroll;
	int maxScroll;
	//up and down scroll the content instead of moving the selection
	boolean vertical = false;
	protected ValueListener listener;
	
	public void setListener(ValueListener listener)
	{
		this.listener = listener;
	}	

	public ItemGroup(int width, int height)
	{
		this(width, height, false);
	}
	
	public ItemGroup(int width, int height, boolean vertical)
	{
		this.vertical = vertical;
		this.width = width;
		this.height = height;
		// Replaces the default gap of 6: a 200-pixel group gets 10.
		itemSpacing = this.height / 20;
		items = new ItemList();
		dirty = true;		
	}
	
	public void addItem(BaseItem item)
	{
		if(items.size() == 0) item.focused = true;
		if(item instanceof MultiTapTextBox) ((MultiTapTextBox)item).setNavigator(this);
		items.add(item);
		totalHeight = totalHeight + item.getHeight2() + itemSpacing;
	}
	
	public void removeItem(int index)
	{
		if(index < 0 || index >= items.size()) return;	
		totalHeight = totalHeight - (((BaseItem)items.get(index)).getHeight2() +itemSpacing);
		// Removing the selected item or one above it moves the selection up one, never below 0.
		if(selectedIndex >= index) if(selectedIndex > 0) selectedIndex--;		
		items.remove(index);
		if(items.size() == 0) return;
		BaseItem item = (BaseItem) items.get(selectedIndex);
		// The item now at the selection is focused but left unselected, then scrolled into view.
		if(item.selected) item.toggleSelected();
		item.focused = true;
		onShow();
	}
	
	public void setItem(int cell, BaseItem item)
	{
		if(cell < 0 || cell >= items.size()) return;
		totalHeight = totalHeight - (((BaseItem)items.get(cell)).getHeight2());
		totalHeight = totalHeight + item.getHeight2();
		if(selectedIndex == cell) item.focused = true;
		items.set(cell, item);
	}

	public void insertItem(int cell, BaseItem item)
	{
		if(cell < 0 || cell > items.size()) return;
		totalHeight = totalHeight + item.getHeight2() + itemSpacing;
		if(selectedIndex == cell) item.focused = true;
		if(item instanceof MultiTapTextBox) ((MultiTapTextBox)item).setNavigator(this);
		items.insert(cell, item);
		// The item it pushed down loses the focus.
		if(selectedIndex == cell && items.size() > 1) ((BaseItem)items.get(cell + 1)).focused = false;
		if(cell < selectedIndex) selectedIndex++;
	}
	
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		// Content starts one gap below the top and maxScroll sits one gap above the bottom;
		// displayPos snaps to scrollPos so no easing runs.
		scrollPos = y + itemSpacing;
		minScroll = y + itemSpacing;
		maxScroll = y + height - itemSpacing;
		displayPos = scrollPos;
	}
	
	public void clearItems()
	{
		items.clear();
		selectedIndex = 0;
		totalHeight = 0;
		scrollPos = posY + itemSpacing;
		displayPos = scrollPos;
	}
	
	public void onShow()
	{
		if(items.size() == 0) return;
		int itemY = scrollPos;
		for(int i = 0; i < selectedIndex; i++) {
			itemY = itemY + ((BaseItem)items.get(i)).getHeight2() + itemSpacing;
		}
		// Example: with maxScroll 190, a focused item at 180 that is 30 high overflows by 20, so
		// scrollPos drops by 20.
		if(itemY < minScroll) {
			scrollPos = scrollPos + minScroll - itemY;
		}
		if(itemY + ((BaseItem)items.get(selectedIndex)).getHeight2() > maxScroll) {
			int delta = (itemY + ((BaseItem)items.get(selectedIndex)).getHeight2()) - maxScroll;
			scrollPos = scrollPos - delta;
		}
		repaint();
	}
	
	public void clampScroll()
	{
		int h = 0;
		for(int i = 0; i < items.size(); i++) {
			h += ((BaseItem)items.get(i)).getHeight2() + itemSpacing;
		}
		// Pulls the content up so its bottom plus 10 pixels sits at maxScroll; content that
		// already ends higher is left alone.
		if(scrollPos + h + 10 > maxScroll) {
			scrollPos = maxScroll - h - 10;
		}
	}
	
	public boolean update()
	{
		boolean changed = false;
		for(int i = 0; i < items.size(); i++) {
			BaseItem field = (BaseItem)items.get(i);
			changed = changed | field.update();
		}
		if(displayPos == scrollPos) {
			dirty = changed;
			return changed;
		}
		// Eases by a third of the distance plus one pixel: from 40 toward 100 the steps are 21,
		// 14, 9 and so on, never overshooting, so it always arrives.
		int delta = (scrollPos - displayPos) / 3;
		delta = delta + (scrollPos > displayPos ? 1 : -1);
		displayPos += delta;
		if(delta > 0 && displayPos > scrollPos) displayPos = scrollPos;
		if(delta < 0 && displayPos < scrollPos) displayPos = scrollPos;
		dirty = true;
		return true;
	}

	public void keyPressed(int key, int action)
	{
		if(items.size() == 0) return;
		int lastSelected = selectedIndex;
		BaseItem item = (BaseItem)items.get(selectedIndex);
		boolean changed = false;
		// A positive key code on a text box puts the box and the group into editing, so the key
		// goes straight to the box.
		if(key > 0 && (item instanceof MultiTapTextBox)) {
			item.selected = true;
			selected = true;
		}
		// A selected child takes the key and the group stops, except for FIRE with a negative key
		// code or when the child is a LabeledItem, which fall through to the group's own handling.
		if(item.selected && !(
				(action == Canvas.FIRE && key < 0) || 
				(item instanceof LabeledItem))) {
			item.keyPressed(key, action);
			if(item.dirty) repaint();
			return;			
		}
		switch(action)
		{
		case Canvas.UP:
			if(vertical) {
				// Vertical UP scrolls the content down a quarter of the height only while it sits
				// above minScroll.
				if(scrollPos < minScroll) {
					scrollPos += height / 4;
					repaint();
				}
				break;
			}
			changed = true;
			selectedIndex = selectedIndex - 1 < 0 ? items.size() - 1 : selectedIndex - 1;
			break;
		case Canvas.DOWN:
			if(vertical) {
				if(scrollPos + totalHeight > maxScroll - itemSpacing) {
					scrollPos -= height / 4;
					repaint();
				}
				break;
			}
			changed = true;
			selectedIndex = selectedIndex + 1 > items.size() - 1 ? 0 : selectedIndex + 1;
			break;
		case Canvas.FIRE:
			item.toggleSelected();
			selected = item.selected;
			if(item.selected) onShow();
			if(item.dirty) repaint();
			break;
		}
		if(changed && items.size() > 1) {
			//move the focus to the new selection
			item = (BaseItem)items.get(selectedIndex);
			item.focused = true;
			items.set(selectedIndex, item);
			item = (BaseItem)items.get(lastSelected);
			item.focused = false;
			items.set(lastSelected, item);
			onShow();
		}
	}
	
	public int getItemCount()
	{
		return items.size();
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(posX, posY, width, height);
		if(selected) {
			g.setColor(0x0000ff);
			g.drawLine(posX, posY, posX + width, posY);
			g.drawLine(posX, posY, posX, posY + height);
			g.setColor(0x0000ff);
			g.drawLine(posX + 1, posY + 1, posX + width - 2, posY + 1);
			g.drawLine(posX + 1, posY + 1, posX + 1, posY + height - 2);
		}		
		if(dirty) dirty = false;
		if(items.size() == 0) return;
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		g.setClip(posX, posY, width, height);
		int runningHeight = displayPos;
		for(int i = 0; i < items.size(); i++) {
			BaseItem item = (BaseItem)items.get(i);
			// Only children overlapping the group's area are positioned and painted, but every
			// child still advances runningHeight.
			if(runningHeight + item.getHeight2() > posY && runningHeight < posY + height) {
				item.setPosition(posX + indent, runningHeight);
				item.paint(g);
			}
			runningHeight = runningHeight + itemSpacing + item.getHeight2();
		}
		BaseItem item = (BaseItem)items.get(selectedIndex);
		if(item instanceof MultiTapTextBox) {
			if(item.selected) {
				((MultiTapTextBox)item).drawIndicator(posX + width - 20, posY + 2, g);
				runningHeight = runningHeight + (((MultiTapTextBox)item).getIndicatorHeight() + 4);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public void repaint()
	{
		dirty = true;
		super.repaint();
	}
	
	public Object getItem(int index)
	{
		if(index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}
	
	public void removeFirst(int count)
	{
		// Removes only the head item, and only when more than count items exist, shifting the
		// selection up with it.
		if(items.size() > count) {
			BaseItem item = (BaseItem)items.remove(0);
			totalHeight -= (item.getHeight2() + itemSpacing);
			if(selectedIndex > 0) selectedIndex--;
		}
	}
}
