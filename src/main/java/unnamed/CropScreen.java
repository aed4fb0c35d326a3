/*
 * Lets the user frame part of an image: the picture pans under a centred crop rectangle, the
 * rectangle grows or shrinks, and zoom levels rebuild smaller copies of the original pixel by
 * pixel. startZoom and startCrop set processing, show a busy box and hand the screen to
 * ViewUpdateThread or WorkerThread; zoom and performCrop clear the flag again, and while it is set
 * handleKey ignores keys the command bar leaves. performCrop scales the selection so its longer
 * side is 120 pixels, swaps the editing view for a result list with Reset and Next, and maps the
 * rectangle back onto the original for Next.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CropScreen extends Screen implements ValueListener
{
	byte imageData[];
	Image originalImage;
	/**
	 * Drawn image: the original at level 0, a shrunken copy at higher levels, and the cropped
	 * result after performCrop.
	 */
	Image displayImage;
	int offsetX;
	int offsetY;
	int imageWidth;
	int imageHeight;
	int maxDimension;
	/**
	 * Screen coordinates of the crop rectangle until performCrop makes them relative to the
	 * image's corner.
	 */
	int cropX;
	int cropY;
	int cropWidth;
	int cropHeight;
	/**
	 * Pixels taken off both width and height per zoom level; zoomSteps is the highest level
	 * allowed and zoomLevel the current one.
	 */
	int zoomStep;
	int zoomSteps = 3;
	int zoomLevel;
	private boolean processing;
	private boolean moveMode;

	private int sideMargin = 10;
	private int contentTop = 10;
	private Image handImage;
	private Image arrowImage;
	private boolean cropDone = false;
	ItemGroup resultList;
	private ChoiceItem titleBar;
	private CommandPanel commandBar;
	int contentHeight;
	private int scaledCropX;
	private int scaledCropY;
	private int scaledCropWidth;
	private int scaledCropHeight;
	int progress = 0;
	
	public CropScreen(byte imageData[])
	{
		titleBar = new ChoiceItem("Crop Image", null, width, 1, new int[]{255, 255, 255});
		titleBar.setPosition(0, 0);
		
		commandBar = new CommandPanel(width);
		commandBar.setPosition(0, height - commandBar.getHeight2());
		commandBar.setOwner(this);
		commandBar.setListener(this);
		commandBar.setRightCommand("Back");
		commandBar.addOption("Move Indicator", null);
		commandBar.addOption("Stretch Indicator", null);
		commandBar.addOption("Zoom In", null);
		commandBar.addOption("Zoom Out", null);
		commandBar.addOption("Crop", null);
		contentHeight = height - titleBar.getHeight2() - commandBar.getHeight2();
		contentTop = titleBar.getHeight2();
		
		this.imageData = imageData;
		originalImage = Image.createImage(imageData, 0, imageData.length);
		displayImage = Image.createImage(imageData, 0, imageData.length);

		imageWidth = displayImage.getWidth();
		imageHeight = displayImage.getHeight();
		maxDimension = imageWidth > imageHeight ? imageWidth : imageHeight;
		// With a 640x480 image on a 240-wide screen: step = (640 - 240) / 3 = 133, above the 64
		// floor; levels = 400 / 133 = 3, raised to 4 below, then cut to 479 / 133 = 3 so the last
		// level is 241x81.
		zoomStep = (maxDimension - width) / zoomSteps;
		//if the image size is too large, force a limit on the zoom step
		if(zoomStep < maxDimension / 10) zoomStep = maxDimension / 10;
		//recalculate the steps using the final step value
		zoomSteps = (maxDimension - width) / zoomStep;
		// Rounds the level count up so the last level reaches the screen width when the division
		// leaves a remainder.
		if(zoomSteps * zoomStep < maxDimension - width) zoomSteps++;
		// Both sides lose the step, so the last level must leave the shorter side some pixels.
		int minDimension = imageWidth < imageHeight ? imageWidth : imageHeight;
		if(zoomSteps * zoomStep >= minDimension) zoomSteps = (minDimension - 1) / zoomStep;
		if(zoomStep < 0) zoomSteps = 0;
		offsetX = (width - imageWidth) / 2;
		offsetY = contentTop + (contentHeight - imageHeight) / 2;
		moveMode = true;
		try {
			handImage = Image.createImage("/tangan.png");
			arrowImage = Image.createImage("/panah.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		cropWidth = 120;
		cropHeight = 120;
		cropX = (width - cropWidth) / 2;
		cropY = contentTop + (contentHeight - cropHeight) / 2;		
	}
	
	public boolean update()
	{
		// Once a crop result exists only the result list decides whether to redraw; before that
		// the screen reports a change on each call while a zoom or crop is pending.
		if(resultList != null) return resultList.update();
		if(processing && !cropDone) return true;
		return false;		
	}
	
	public void performCrop()
	{
		// A rectangle larger than the image is cut to the image size and aligned with the image's
		// corner.
		if(cropWidth > imageWidth) {
			cropWidth = imageWidth;
			cropX = offsetX;
		}
		if(cropHeight > imageHeight) {
			cropHeight = imageHeight;
			cropY = offsetY;
		}
		// From here cropX and cropY are relative to the image's corner, which the mapping to
		// original pixels below relies on.
		cropX = cropX - offsetX;
		cropY = cropY - offsetY;
		Image unscaled = Image.createImage(cropWidth, cropHeight);
		// Drawing the image shifted by the negative corner leaves just the crop area in the new
		// image.
		unscaled.getGraphics().drawImage(displayImage, -cropX, -cropY, 0);
		// The longer side becomes 120: a 150x120 crop gives 120x96, a 120x150 crop gives 96x120.
		int scaleSize = cropWidth > cropHeight ? cropWidth : cropHeight;
		int finalWidth = 120 * cropWidth / scaleSize;
		int finalHeight = 120 * cropHeight / scaleSize;
		Image result = Image.createImage(finalWidth, finalHeight);
		Graphics g = result.getGraphics();
		for(int y = 0; y < finalHeight; y++) {
			for(int x = 0; x < finalWidth; x++) {
				g.setClip(x, y, 1, 1);
				//scale the image on the pixel level
				int drawX = x - (x * cropWidth / finalWidth);
				int drawY = y - (y * cropHeight / finalHeight);
				//shift the source so the sampled pixel falls inside the clip
				g.drawImage(unscaled, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			}
		}
		resultList = new ItemGroup(width, contentHeight, true);
		TextBlock block = new TextBlock("", result, width - 20, width - 20, null, null, 1);
		resultList.addItem(block);
		
		block = new TextBlock("This cropped image has been resize to " + 
				finalWidth + " x " + finalHeight, null, width - 20, width - 20, null, null, 0);
		resultList.addItem(block);
		resultList.setPosition(0, titleBar.getHeight2());
		resultList.setListener(this);
		commandBar.clearOptions();
		commandBar.setRightCommand("Back");
		commandBar.addOption("Reset", null);
		commandBar.addOption("Next", null);
		processing = false;
		refresh();
		cropDone = true;
		//get the real crop info for the original image
		//do this by ratio comparison
		scaledCropX = cropX * originalImage.getWidth() / imageWidth;
		scaledCropY = cropY * originalImage.getHeight() / imageHeight;
		scaledCropWidth = cropWidth * originalImage.getWidth() / imageWidth;
		scaledCropHeight = cropHeight * originalImage.getHeight() / imageHeight;
		displayImage = result;
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, contentTop, width, contentHeight);
		if(!cropDone) {
			g.drawImage(displayImage, offsetX, offsetY, 0);
			g.setColor(0x00FF);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(cropX, cropY, cropWidth, cropHeight);
			g.setStrokeStyle(Graphics.SOLID);
			if(processing && !cropDone) {
				g.setColor(0xffffff);
				String msg = "Process Image";
				Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				int msgWidth = font.stringWidth(msg);
				int boxX = (width - msgWidth) / 2;
				int boxY = contentTop + (contentHeight - font.getHeight() - 10) / 2;
				g.fillRect(boxX - 5, boxY, msgWidth + 10, font.getHeight() + 10);
				g.setColor(0x000000);
				g.setFont(font);
				g.drawString(msg, boxX + 5, boxY + 5, 0);
			}
			// The bottom-left icon shows what the arrow keys do: the hand for panning the image,
			// the arrow for stretching the rectangle.
			if(moveMode) g.drawImage(handImage, 5, height - commandBar.getHeight2() - handImage.getHeight() - 5, 0);
			else g.drawImage(arrowImage, 5, height - commandBar.getHeight2() - arrowImage.getHeight() - 5, 0);
		} else {
			if(resultList != null) {
				resultList.paint(g);
			}
		}
		titleBar.paint(g);
		commandBar.paint(g);
	}
	
	/**
	 * Level 0 shows the original. Each higher level takes zoomLevel * zoomStep pixels off both
	 * sides, so zoomOut = true makes the picture smaller. That is why the "Zoom Out" menu entry
	 * passes true.
	 */
	public void zoom(boolean zoomOut)
	{
		boolean outOfRange = false;
		if(zoomOut) {
			// Requests beyond the level bounds change nothing, but the rectangle clamp and the
			// clearing of processing below still run.
			if(zoomLevel < zoomSteps) {
				zoomLevel++;
			} else {
				outOfRange = true;
			}
		} else {
			if(zoomLevel > 0) {
				zoomLevel--;
			} else {
				outOfRange = true;
			}
		}
		if(!outOfRange) {
			if(zoomLevel == 0) {
				imageWidth = originalImage.getWidth();
				imageHeight = originalImage.getHeight();
				offsetX = (width - imageWidth) / 2;
				offsetY = contentTop + (contentHeight - imageHeight) / 2;
				displayImage = originalImage;
			} else {
				// Both sides shrink by the same pixel count, so the aspect ratio changes: 640x480
				// at level 1 with step 133 becomes 507x347.
				imageWidth = originalImage.getWidth() - zoomLevel * zoomStep;
				imageHeight = originalImage.getHeight() - zoomLevel * zoomStep;
				try {
					Image scaledImage = Image.createImage(imageWidth, imageHeight);
					Graphics g = scaledImage.getGraphics();
					for(int y = 0; y < imageHeight; y++) {
						for(int x = 0; x < imageWidth; x++) {
							g.setClip(x, y, 1, 1);
							//scale the image on the pixel level
							int srcX = x * originalImage.getWidth() / imageWidth;
							int srcY = y * originalImage.getHeight() / imageHeight;
							//shift the source so the sampled pixel falls inside the clip
							g.drawImage(originalImage, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
							progress = (x * y) * 100 / (imageWidth * imageHeight);
						}
					}
					offsetX = (width - imageWidth) / 2;
					offsetY = contentTop + (contentHeight - imageHeight) / 2;
					displayImage = scaledImage;
				} catch(Exception e) {
					// The smaller image could not be made, so the previous level stays.
					zoomLevel += zoomOut ? -1 : 1;
					imageWidth = displayImage.getWidth();
					imageHeight = displayImage.getHeight();
				}
			}
		}
		// A smaller image can leave the rectangle too big; it is shrunk to the image size and
		// aligned with the image's corner.
		if(cropWidth > imageWidth) {
			cropWidth = imageWidth;
			cropX = offsetX;
		}
		if(cropHeight > imageHeight) {
			cropHeight = imageHeight;
			cropY = offsetY;
		}
		processing = false;
		refresh();
	}
	
	public void handleKey(int key, int gameAction)
	{
		commandBar.keyPressed(key, gameAction);
		if(commandBar.handled) return;
		if(processing) return;
		// In move mode the arrows pan the image 3 pixels under the fixed rectangle; in stretch
		// mode LEFT and UP shrink the rectangle, RIGHT and DOWN grow it.
		if(gameAction == Canvas.LEFT) {
			if(moveMode) {
				offsetX -= 3;
				// Keeps the image's right edge at or beyond the rectangle's right edge: cropX 60,
				// cropWidth 120 and image width 241 give a minimum offsetX of 180 - 241 = -61.
				offsetX = offsetX + displayImage.getWidth() > cropX + cropWidth ? offsetX: cropX + cropWidth - displayImage.getWidth();
				show();
			} else {
				resizeCrop(true);
			}
		} else if(gameAction == Canvas.RIGHT) {
			if(moveMode) {
				offsetX += 3;
				offsetX = offsetX < cropX ? offsetX : cropX;
				show();
			} else {
				resizeCrop(false);
			}
		} else if(gameAction == Canvas.UP) {
			if(moveMode) {
				offsetY -= 3;
				offsetY = offsetY + displayImage.getHeight() > cropY + cropHeight ? offsetY: cropY + cropHeight - displayImage.getHeight();
				show();
			} else {
				resizeCrop(true);
			}
		} else if(gameAction == Canvas.DOWN) {
			if(moveMode) {
				offsetY += 3;
				offsetY = offsetY < cropY ? offsetY : cropY;
				show();
			} else {
				resizeCrop(false);
			}
		} else if(key == Canvas.KEY_STAR) {
			moveMode = !moveMode;
			show();
		} else if(key == Canvas.KEY_NUM7) {
			startZoom(false);
		} else if(key == Canvas.KEY_NUM9) {
			startZoom(true);
		} else if(gameAction == Canvas.FIRE) {
			if(!cropDone) startCrop();
		}
		if(resultList != null) resultList.keyPressed(key, gameAction);
	}

	public void resizeCrop(boolean negative)
	{
		int delta = 3;
		if(negative) delta = -3;
		cropWidth = cropWidth + delta;
		cropHeight = cropHeight + delta;
		if(negative) {
			cropWidth = cropWidth > 100 ? cropWidth : 100;
			cropWidth = cropWidth < imageWidth ? cropWidth : imageWidth;
			cropX = (width - cropWidth) / 2;
			cropHeight = cropHeight > 100 ? cropHeight : 100;
			cropHeight = cropHeight < imageHeight ? cropHeight : imageHeight;
			cropY = contentTop + (contentHeight - cropHeight) / 2;
		} else {
			int maxsize = displayImage.getWidth() < width - (sideMargin * 2) ? displayImage.getWidth() : width - (sideMargin * 2);
			cropWidth = cropWidth < maxsize ? cropWidth : maxsize;
			cropX = (width - cropWidth) / 2;
			if(offsetX > cropX) offsetX = cropX;
			maxsize = displayImage.getHeight() < contentHeight ? displayImage.getHeight() : contentHeight;
			cropHeight = cropHeight < maxsize ? cropHeight : maxsize;
			cropY = contentTop + (contentHeight - cropHeight) / 2;
			if(offsetY > cropY) offsetY = cropY;
		}
		show();
	}
	
	public void onKeyRepeat(int key, int gameAction)
	{
		// Held keys repeat the same action, so an arrow kept down keeps panning or stretching.
		handleKey(key, gameAction);
	}
	
	
	public void startZoom(boolean zoomOut)
	{
		// processing is set and show() called before the worker starts, so later keys are ignored
		// and a second request returns at once.
		if(processing) return;
		processing = true;
		show();
		new ViewUpdateThread(this, zoomOut).start();
	}
	
	public void startCrop()
	{
		// As in startZoom, a Crop chosen from the menu while a zoom or crop runs is ignored.
		if(processing) return;
		processing = true;
		show();
		new WorkerThread(this).start();
	}
	
	public void onValueChanged(BaseItem item, String value)
	{
		if("Back".equals(value)) {
			Buzzme.show(new CameraScreen());
		} else if("Move Indicator".equals(value)) {
			moveMode = true;
			show();
		} else if("Stretch Indicator".equals(value)) {
			moveMode = false;
			show();
		} else if("Zoom Out".equals(value)) {
			startZoom(true);
		} else if("Zoom In".equals(value)) {
			startZoom(false);
		} else if("Crop".equals(value)) {
			if(!cropDone) startCrop();
		} else if("Reset".equals(value)) {
			Buzzme.show(new CropScreen(imageData));
		} else if("Next".equals(value)) {
			// Next passes the cropped picture, the original bytes and the crop rectangle in
			// original-image pixels, and clears Settings.takingPicture before showing the chat
			// canvas.
			BuzzChatCanvas.getInstance().onPhotoSelected(displayImage, imageData, scaledCropX, scaledCropY, scaledCropWidth, scaledCropHeight);
			Settings.takingPicture = false;
			Buzzme.show(BuzzChatCanvas.getInstance());
		}
	}
}
