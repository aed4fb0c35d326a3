/*
 * Stacks two text blocks. The left text runs at full width, and the right text sits below it, 20
 * pixels narrower and shifted 10 to the right, so the pair's height is the sum of both blocks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LabelPair extends BaseItem {
 TextBlock leftField;
 TextBlock rightField;

 public LabelPair(String leftText, String rightText, int width, int leftColor,
		 int rightColor) {
	this.width = width;

	leftField = new TextBlock(leftText, null, this.width, this.width, null,
		null, 0);
	leftField.setColor(leftColor);

	rightField = new TextBlock(rightText, null, this.width
		- 20, this.width - 20, null,
		null, 0);
	rightField.setColor(rightColor);

	this.height = leftField.getHeight2() + rightField.getHeight2();
 }

 public void setPosition(int x, int y) {
	leftField.setPosition(x, y);
	rightField.setPosition(x + 10, y
		+ leftField.getHeight2());
 }

 public void paint(Graphics g) {
	leftField.paint(g);
	rightField.paint(g);
 }
}
