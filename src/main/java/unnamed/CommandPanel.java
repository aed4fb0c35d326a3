/*
 * Soft-key bar that draws a left and a right command label and, on demand, an option menu with
 * optional submenus. The left key opens the option menu and switches the labels to Select and
 * Cancel. While that confirming state lasts, up, down and fire go to the open submenu, or else to
 * the option menu. Choices from the menus pass through onValueChanged. It either opens the submenu
 * registered under the chosen label, or puts the default labels back with restoreCommands and
 * reports the value to the listener.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CommandPanel extends ListenedItem implements ValueListener
{
	/**
	 * True while the option menu is open; the soft keys then read Select and Cancel.
	 */
	private boolean confirming = false;
	private boolean hasOptionMenu = false;

	Menu optionMenu;
	Menu activeSubmenu;


	String rightCommand = null;
	String leftCommand = null;

	/**
	 * Copies kept by the setters so restoreCommands can undo the Select/Cancel relabelling.
	 */
	String defaultRightLabel = null;
	String defaultLeftLabel = null;

	/**
	 * Maps an option label to the menu opened when that option is chosen.
	 */
	Hashtable submenus = new Hashtable();

	Font font;
	int rightLabelWidth;

	Background background;

	int highlightColor = 0xFFFF00;

	public boolean handled = false;
	boolean enabled = true;


	public CommandPanel(int width)
	{
		this.width = width;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		height = font.getHeight() + 10;
		background = new HeaderPainter();
	}


	public void setRightCommand(String rightCommand)
	{
		this.rightCommand = rightCommand;
		defaultRightLabel = this.rightCommand;
		rightLabelWidth = font.stringWidth(this.rightCommand);
	}


	public void setLeftCommand(String leftCommand)
	{
		this.leftCommand = leftCommand;
		defaultLeftLabel = this.leftCommand;
	}


	public void addOption(String label, AnimatedImage img)
	{
		// Each option also sets the left label and its default to Option.
		setLeftCommand("Option");
		if (optionMenu == null) createOptionMenu();
		optionMenu.addItem(label, img);
	}


	public void clearOptions()
	{
		optionMenu = null;
		hasOptionMenu = false;
		confirming = false;
		activeSubmenu = null;
	}


	public void addSubmenu(String label, ListenedItem menu)
	{
		menu.setListener(this);
		submenus.put(label, menu);
	}


	public void createOptionMenu()
	{
		optionMenu = new Menu(width - 5, true);
		optionMenu.setListener(this);
		optionMenu.setScrollLimit(false, 5);
		hasOptionMenu = true;
	}



	public boolean update()
	{
		// Only an open submenu is updated.
		if (activeSubmenu != null) return activeSubmenu.update();
		return false;
	}


	public void paint(Graphics g)
	{
		int startX = posX;
		int startY = posY;

		background.draw(g, posX, posY, width, height);

		if (leftCommand != null)
		{
			g.setFont(font);
			g.setColor(highlightColor);
			// Centres the text: a height of 30 and a baseline of 16 give a y offset of (30 - 18) /
			// 2 = 6.
			g.drawString(leftCommand, startX + 2,
					startY
							+ (height - (font.getBaselinePosition() + 2)) / 2,
					0);
		}

		if (rightCommand != null)
		{
			g.setFont(font);
			g.setColor(highlightColor);
			g.drawString(rightCommand, startX + width - 2 - rightLabelWidth,
					startY
							+ (height - (font.getBaselinePosition() + 2)) / 2,
					0);

			if (optionMenu != null && hasOptionMenu && confirming)
			{
				optionMenu.setPosition(startX + 2, startY);
				optionMenu.paint(g);
			}
		}

		if (activeSubmenu != null)
		{
			activeSubmenu.setPosition(startX + 10, startY - 4);
			activeSubmenu.paint(g);
		}

		if (dirty)
		{
			dirty = false;
		}
	}



	public boolean isConfirming()
	{
		return confirming;
	}


	public void keyPressed(int key, int action)
	{
		// Reset to false only when no branch consumes the key.
		handled = true;

		if (key == -7 && rightCommand != null) // right soft key
		{
			// In confirming mode the label is Cancel, so this closes the menu; otherwise the
			// default label is reported to the listener with this panel as sender.
			onValueChanged(this, rightCommand);

			if (confirming)
			{
				confirming = false;
			}
			dirty = true;
		}
		else if (key == -6) // left soft key
		{
			if (hasOptionMenu)
			{
				// The first press opens the menu; the next sends Select, which chooses the
				// highlighted entry.
				if (!confirming)
				{
					confirming = true;

					rightCommand = "Cancel";
					rightLabelWidth = font.stringWidth(rightCommand);
					leftCommand = "Select";
				}
				else
				{
					onValueChanged(this, leftCommand);
				}
			}
			else if (leftCommand != null)
			{
				listener.onValueChanged(this, leftCommand);
			}
			dirty = true;
		}
		else if (confirming)
		{
			if (action == Canvas.UP || action == Canvas.DOWN
					|| action == Canvas.FIRE)
			{
				if (activeSubmenu != null)
				{
					activeSubmenu.keyPressed(key, action);
				}
				else if (optionMenu != null)
				{
					optionMenu.keyPressed(key, action);
				}
				dirty = true;
			}
		}
		else handled = false;

		if (dirty) repaint();
	}


	public void onValueChanged(BaseItem item, String value)
	{
		if ("Select".equals(value))
		{
			if (activeSubmenu != null)
			{
				onValueChanged(activeSubmenu, activeSubmenu.getItem(activeSubmenu.getSelectedIndex()));
			}
			else
			{
				onValueChanged(optionMenu, optionMenu.getItem(optionMenu.getSelectedIndex()));
			}
		}
		else if ("Cancel".equals(value))
		{
			restoreCommands();
		}
		else if (item.equals(optionMenu))
		{
			// A registered submenu takes over and the option menu is deactivated; any other label
			// ends confirming mode and is reported with this panel as sender.
			activeSubmenu = (Menu) submenus.get(value);
			if (activeSubmenu == null)
			{
				restoreCommands();
				listener.onValueChanged(this, value);
			}
			else
			{
				optionMenu.setActive(false);
			}
		}
		else
		{
			restoreCommands();
			listener.onValueChanged(item, value);
		}
	}


	private void restoreCommands()
	{
		rightCommand = defaultRightLabel;
		rightLabelWidth = font.stringWidth(rightCommand);
		leftCommand = defaultLeftLabel;

		if (activeSubmenu != null)
		{
		}
		if (optionMenu != null)
		{
			optionMenu.setActive(true);
		}

		activeSubmenu = null;
		confirming = false;

		repaint();
	}


	public void setBackground(Background background, int highlightColor)
	{
		this.background = background;
		this.highlightColor = highlightColor;
	}
}
