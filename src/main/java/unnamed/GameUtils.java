/*
 * Static helpers for a 240x320 MIDP game screen: loading PNG images, wrapping and splitting text,
 * saving and loading RMS records by ID, drawing clipped image regions, digit strips, soft-key
 * labels and framed panels, and parsing length-prefixed strings. The methods share one Random
 * through nextPositiveInt. The two panel painters read GameRunner.diceImages for corner, tile and
 * pointer art, and the dialog painter also colors the speech text held in GameRunner.world,
 * scrolled by GameScreen.menuScroll and spaced by AnimTable.charWidth and lineHeight. Painting
 * calls reset the clip to the full screen, and drawImageRegion saves and restores the clip around
 * each draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
	
	/**
	 * One generator shared by every call to randomInRange, so the sequence runs on across callers.
	 */
	private static Random random = new Random();
	
	public static Image loadImage(String resPath){
		return loadImage(resPath, true);
	}
	
	/**
	 * The suffix is added only when ".png" is absent from the whole path, so "/bg" becomes
	 * "/bg.png". Any failure, including a missing resource or a null path, returns null, so
	 * callers must check the result.
	 */
	public static Image loadImage(String resPath, boolean appendSuffix) {
		Image image;
		try {
			if (appendSuffix && resPath.indexOf(".png") == -1) {
				resPath += ".png";
			}
			image = Image.createImage(resPath);
		} catch (Exception e) {
			image = null;
		}
		return image;
	}
	
	// A width of 0 splits only at '|'; otherwise '|' or exceeding the width starts a new line
	public static String[] wrapText(Font font, String s, int width) {
		StringBuffer buffer1 = null;
		Vector vector1 = new Vector();
		StringBuffer buffer2 = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (width == 0) {
				if (s.charAt(i) == '|') {
					vector1.addElement(buffer2.toString());
					buffer2.delete(0, buffer2.toString().length());
					if (s.charAt(i) != '|') {
						buffer2.append(s.charAt(i));
					}
				} else {
					buffer2.append(s.charAt(i));
				}
				continue;
			}
			// Test-builds the line plus this character, so the width check sees the width the line
			// would have if the character joined it.
			buffer1 = new StringBuffer();
			buffer1.append(buffer2.toString());
			buffer1.append(s.charAt(i));
			if (font.stringWidth(buffer1.toString()) <= width && s.charAt(i) != '|') {
				buffer2.append(s.charAt(i));
				continue;
			} 
			// On overflow or '|', the current line is flushed and the character starts the next
			// one; a '|' is dropped. With 10 px characters and width 30, "abcd" gives "abc" and
			// "d". A first character wider than the width flushes an empty line.
			vector1.addElement(buffer2.toString());
			buffer2.delete(0, buffer2.toString().length());
			if (s.charAt(i) != '|') {
				buffer2.append(s.charAt(i));
			}
		}
		
		// The last buffer is always added, so an empty input gives [""] and a trailing '|' gives a
		// trailing empty line.
		vector1.addElement(buffer2.toString());
		String[] stringArray = new String[vector1.size()];
		vector1.copyInto(stringArray);
		return stringArray;
	}
	
	/**
	 * A null or empty string or delimiter returns a one-element array holding str as given.
	 * Otherwise delimiterIndex tracks how much of a multi-character delimiter has matched. Empty
	 * segments are skipped, so "a,,b" split on "," gives ["a","b"], and a string made only of
	 * delimiters returns null.
	 */
	public static String[] splitByDelimiter(final String str, String delimiter) {
		String[] segments;
		if (str == null || str.length() <= 0 || delimiter == null || delimiter.length() <= 0) {
			segments = new String[]{str};
			return segments;
		}
		
		int delimiterIndex = 0;
		int substringStart = 0;
		int strLen = str.length();
		int lastDelimiterIndex = delimiter.length() - 1;
		Vector segmentVector = new Vector();
		for (int i = 0; i < strLen; i++) {
			char findChar = str.charAt(i);
			if (findChar == delimiter.charAt(delimiterIndex)) {
				if (delimiterIndex < lastDelimiterIndex) {
					delimiterIndex++;
					continue;
				}
				// i is the delimiter's last character, so the segment ends at i -
				// lastDelimiterIndex. For "x::y" on "::", i=2 gives "x".
				if (substringStart < i - lastDelimiterIndex) {
					segmentVector.addElement(str.substring(substringStart, i - lastDelimiterIndex));
				}
				delimiterIndex = 0;
				substringStart = i + 1;
			} else {
				// A mismatch restarts the match, but a character equal to the delimiter's first
				// one counts as one matched character.
				delimiterIndex = (findChar == delimiter.charAt(0)) ? 1 : 0;
			}
		}
			
		if (substringStart < strLen) {
			segmentVector.addElement(str.substring(substringStart));
		}
		if (segmentVector.isEmpty()) {
			segments = null;
		} else {
			segments = new String[segmentVector.size()];
			for (int j = 0; j < segmentVector.size(); j++) {
				segments[j] = (String)segmentVector.elementAt(j);
			}
		}
		return segments;
	}
	
	/**
	 * Opens the store, creating it if needed. An ID below getNextRecordID is overwritten in place.
	 * Otherwise each missing ID from 1 to recordId-1 gets a one-byte placeholder before the data
	 * is added. Starting from an empty store, recordId 3 gives placeholders at IDs 1 and 2 and the
	 * data at ID 3. Errors are printed, not thrown.
	 */
	public static void saveRecord(byte[] recordData, String storeName, int recordId) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			int nextId = recordStore.getNextRecordID();
			
			if (nextId > recordId) {
				recordStore.setRecord(recordId, recordData, 0, recordData.length);
			} else {
				if (recordId > 1) {
					byte[] placeholder = new byte[1];
					for (int i = 1; i < recordId; i++) {
						byte[] existingRecord = loadRecord(storeName, i);
						if (existingRecord == null) {
							recordStore.addRecord(placeholder, 0, placeholder.length);
						}
					}
				}
				recordStore.addRecord(recordData, 0, recordData.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The store is opened without creating it, so a missing store or record ID returns null
	 * instead of throwing. saveRecord relies on this to find gaps.
	 */
	public static byte[] loadRecord(String storeName, int recordId) {
		byte[] outData = null;
		try {
			RecordStore storeOpen;
			storeOpen = RecordStore.openRecordStore(storeName, false);
			outData = storeOpen.getRecord(recordId);
			storeOpen.closeRecordStore();
		} catch (Exception e) {			
		}
		return outData;
	}
	
	public static boolean recordStoreExists(String storeName) {
		// listRecordStores returns null when the suite owns no stores.
		String[] storeList = RecordStore.listRecordStores();
		if (storeList == null) {
			return false;
		} 
		int i;
		
		for (i = storeList.length; --i >= 0;) {
			if (storeList[i].equals(storeName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Always paints white and skips empty strings. The anchor goes to drawString unchanged.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		if (text.length() > 0) {
			g.setColor(0xffffff);
			g.drawString(text, x, y, anchor);
		}
	}
	
	public static void drawImageRegion(Graphics g, Image img, int x, int y, int xSrc, int ySrc, int w, int h, int trans) {
		try {
			// MIDP transforms run from 0 to 7; any larger value falls back to no transform.
			if (trans > 7) {
				trans = 0;
			}			
			
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			
			// Transforms 4 to 7 rotate by 90 or 270 degrees, which swaps the drawn width and
			// height, so the clip becomes h by w.
			if (trans < 4) {
				g.setClip(x, y, w, h);
			} else {
				g.setClip(x, y, h, w);
			}
			g.drawRegion(img, xSrc, ySrc, w, h, trans, x, y, 0);
			
			// The clip is set outright rather than intersected, so the caller's clip is restored
			// here.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * img is a horizontal strip of the glyphs 0 to 9, each charWidth wide. With num 42 and
	 * charWidth 8, '4' is taken from source x 32 and drawn at x, and '2' from source x 16 at x+8.
	 * num is expected to be non-negative.
	 */
	public static void drawNumber(Graphics g, Image img, int x, int y, int num, int charWidth, int charHeight) {
		StringBuffer buffer = null;
		(buffer = new StringBuffer()).append(num);
		int bufferLen = buffer.length();
		
		for (int index = 0; index < bufferLen; index++) {
			drawImageRegion(g, img, x + charWidth * index, y, charWidth * (buffer.charAt(index) - '0'), 0, charWidth, charHeight, Sprite.TRANS_NONE);
		}
	}
	
	/**
	 * Left and right labels sit font height plus yOffset above the bottom, inset keyX from each
	 * edge; the right one is right-aligned by its width. drawText true forces white, otherwise
	 * color is used.
	 */
	public static void drawSoftKeys(Graphics g, String centerKey, String leftKey, String rightKey, boolean drawText, int keyX, int yOffset, int screenWidth, int screenHeight, Font font, int color, int textRightX, int textRightY) {
		if (leftKey != null) {
			if (drawText) {
				drawText(g, leftKey, keyX, screenHeight - font.getHeight() - yOffset, 0);
			} else {
				g.setColor(color);
				g.drawString(leftKey, keyX, screenHeight - font.getHeight() - yOffset, 0);
			}
		}
		if (rightKey != null) {
			if (drawText) {
				drawText(g, rightKey, screenWidth - font.stringWidth(rightKey) - keyX, screenHeight - font.getHeight() - yOffset, 0);
			} else {
				g.setColor(color);
				g.drawString(rightKey, screenWidth - font.stringWidth(rightKey) - keyX, screenHeight - font.getHeight() - yOffset, 0);
			}
		}
		if (centerKey != null) {
			if (drawText) {
				// Subtraction binds tighter than the shift, so this centers the label on the whole
				// screen, (screenWidth - labelWidth) / 2.
				drawText(g, centerKey, screenWidth - font.stringWidth(centerKey) >> 1, screenHeight - font.getHeight() >> 1, 0);
			} else {
				g.setColor(color);
				g.drawString(centerKey, screenWidth - font.stringWidth(centerKey) >> 1, screenHeight - font.getHeight() >> 1, 0);
			}
		}
	}
	
	/**
	 * Both bounds are inclusive, and min > max returns min. randomInRange(1, 6) maps a
	 * non-negative int mod 6 to 1..6.
	 */
	public static int randomInRange(int min, int max) {
		int result = 0;
		if (min > max) {
			result = min;
		} else {
			result = (nextPositiveInt() % (max - min + 1)) + min;
		}
		return result;
	}
	
	/**
	 * Shifting left and then unsigned right clears bit 31, giving 0..Integer.MAX_VALUE, so the
	 * modulo in randomInRange is never negative.
	 */
	private static int nextPositiveInt() {
		int seed = random.nextInt();
		seed <<= 1;
		return seed >>> 1;
	}
	
	public static String readCharString(DataInputStream dis) throws Exception {
		StringBuffer buffer;
		// An unsigned 16-bit count of 2-byte chars follows. Stream errors reach the caller.
		int len = dis.readUnsignedShort();
		buffer = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			buffer.append(dis.readChar());
		}
		return buffer.toString();
	}
	
	/**
	 * Reads a signed 16-bit byte count, then decodes the bytes as standard UTF-8. Any failure, a
	 * negative length included, prints the error and returns "".
	 */
	public static String readUtf8String(DataInputStream dis) {
		String result;
		try {
			int len = dis.readShort();
			byte[] stringChars = new byte[len];
			for (int i = 0; i < stringChars.length; i++) {
				stringChars[i] = dis.readByte();
			}
			result = new String(stringChars, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			result = new String("");
		}
		return result;
	}
	
	/**
	 * Swaps 0 with 1 and 2 with 3; any other value returns unchanged.
	 */
	public static int flipDirection(int dir) {
		int result = dir;
		switch (dir) {
			case 0:
				result = 1;
				break;
			case 1:
				result = 0;
				break;
			case 2:
				result = 3;
				break;
			case 3:
				result = 2;
		}
		return result;
	}
	
	/**
	 * diceImages[0] is the corner art, and its size sets how far the border lines stop short of
	 * each corner. The order is a dark outer line, a 2 px light band, then a dark line inset 3 px.
	 */
	public static void drawFramedPanel(Graphics g, int x, int y, int width, int height) {
		g.setClip(0, 0, 240, 320);
		
		if (GameRunner.diceImages[0] == null) {
			return;
		}

		g.setColor(0x2c674c);
		g.drawLine(
			x + GameRunner.diceImages[0].getWidth(), y, 
			x + width - GameRunner.diceImages[0].getWidth(), y
		);
		g.drawLine(
			x, y + GameRunner.diceImages[0].getHeight(), 
			x, y + height - GameRunner.diceImages[0].getHeight()
		);
		g.drawLine(
			x + width - 1, y + GameRunner.diceImages[0].getHeight(), 
			x + width - 1, y + height - GameRunner.diceImages[0].getHeight()
		);
		g.drawLine(
			x + GameRunner.diceImages[0].getWidth(), y + height - 1, 
			x + width - GameRunner.diceImages[0].getWidth(), y + height - 1
		);

		g.setColor(0x88d3e3);
		g.fillRect(x + GameRunner.diceImages[0].getWidth(), y + 1, width - 2 * GameRunner.diceImages[0].getWidth(), 2);
		g.fillRect(x + 1, y + GameRunner.diceImages[0].getHeight(), 2, height - 2 * GameRunner.diceImages[0].getHeight());
		g.fillRect(x + width - 3, y + GameRunner.diceImages[0].getHeight(), 2, height - 2 * GameRunner.diceImages[0].getHeight());
		g.fillRect(x + GameRunner.diceImages[0].getWidth(), y + height - 3, width - 2 * GameRunner.diceImages[0].getWidth(), 2);
		
		g.setColor(0x2c674c);
		g.drawLine(x + GameRunner.diceImages[0].getWidth(), y + 3, x + width - GameRunner.diceImages[0].getWidth(), y + 3);
		g.drawLine(x + 3, y + GameRunner.diceImages[0].getHeight(), x + 3, y + height - GameRunner.diceImages[0].getHeight());
		g.drawLine(x + width - 4, y + GameRunner.diceImages[0].getHeight(), x + width - 4, y + height - GameRunner.diceImages[0].getHeight());
		g.drawLine(x + GameRunner.diceImages[0].getWidth(), y + height - 4, x + width - GameRunner.diceImages[0].getWidth(), y + height - 4);
		
		g.setClip(x + 4, y + 4, width - 8, height - 8);
		
		// width/18+1 tiles cover any remainder; with width 100, six tiles span 108 px and the clip
		// trims them to the 92 px interior.
		for (int dx = 0; dx < width / 18 + 1; dx++) {
			for (int dy = 0; dy < height / 18 + 1; dy++) {
				g.setColor(0x2a140e); 
				g.fillRect(x + 4 + dx * 18, y + 4 + dy * 18, 18, 18);
			}
		}
			
		// The clip is reset before the corners so the interior clip does not cut them off. The
		// corner image is mirrored or rotated for the three other corners.
		g.setClip(0, 0, 240, 320);
		drawImageRegion(g, GameRunner.diceImages[0], x, y, 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), 0);
		drawImageRegion(g, GameRunner.diceImages[0], x + width - GameRunner.diceImages[0].getHeight(), y, 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), Sprite.TRANS_ROT90);
		drawImageRegion(g, GameRunner.diceImages[0], x, y + height - GameRunner.diceImages[0].getHeight(), 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
		drawImageRegion(g, GameRunner.diceImages[0], x + width - GameRunner.diceImages[0].getWidth(), y + height - GameRunner.diceImages[0].getHeight(), 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT90);
	}
	
	/**
	 * Draws the same frame as drawFramedPanel, but tiles the interior with diceImages[1], uses
	 * diceImages[3] one pixel higher as the top-left corner, and draws diceImages[2] at imgX, imgY
	 * with the given transform. Text is then drawn only if world.bubbleLines is set.
	 */
	public static void drawDialogBox(Graphics g, int x, int y, int width, int height, int transform, int imgX, int imgY) {
		g.setClip(0, 0, 240, 320);
		
		if (GameRunner.diceImages[0] != null) {
			g.setColor(0x2c674c);
			g.drawLine(x + GameRunner.diceImages[0].getWidth(), y, x + width - GameRunner.diceImages[0].getWidth(), y);
			g.drawLine(x, y + GameRunner.diceImages[0].getHeight(), x, y + height - GameRunner.diceImages[0].getHeight());
			g.drawLine(x + width - 1, y + GameRunner.diceImages[0].getHeight(), x + width - 1, y + height - GameRunner.diceImages[0].getHeight());
			g.drawLine(x + GameRunner.diceImages[0].getWidth(), y + height - 1, x + width - GameRunner.diceImages[0].getWidth(), y + height - 1);
			
			g.setColor(0x88d3e3);
			g.fillRect(x + GameRunner.diceImages[0].getWidth(), y + 1, width - 2 * GameRunner.diceImages[0].getWidth(), 2);
			g.fillRect(x + 1, y + GameRunner.diceImages[0].getHeight(), 2, height - 2 * GameRunner.diceImages[0].getHeight());
			g.fillRect(x + width - 3, y + GameRunner.diceImages[0].getHeight(), 2, height - 2 * GameRunner.diceImages[0].getHeight());
			g.fillRect(x + GameRunner.diceImages[0].getWidth(), y + height - 3, width - 2 * GameRunner.diceImages[0].getWidth(), 2);
			
			g.setColor(0x2c674c);
			g.drawLine(x + GameRunner.diceImages[0].getWidth(), y + 3, x + width - GameRunner.diceImages[0].getWidth(), y + 3);
			g.drawLine(x + 3, y + GameRunner.diceImages[0].getHeight(), x + 3, y + height - GameRunner.diceImages[0].getHeight());
			g.drawLine(x + width - 4, y + GameRunner.diceImages[0].getHeight(), x + width - 4, y + height - GameRunner.diceImages[0].getHeight());
			g.drawLine(x + GameRunner.diceImages[0].getWidth(), y + height - 4, x + width - GameRunner.diceImages[0].getWidth(), y + height - 4);
			
			g.setClip(x + 4, y + 4, width - 8, height - 8);
			
			for (int dx = 0; dx < width / 18 + 1; dx++) {
				for (int dy = 0; dy < height / 18 + 1; dy++) {
					g.drawImage(GameRunner.diceImages[1], x + 4 + dx * 18, y + 4 + dy * 18, 0);
				}
			}
				
			g.setClip(0, 0, 240, 320);
			drawImageRegion(g, GameRunner.diceImages[3], x, y - 1, 0, 0, GameRunner.diceImages[3].getWidth(), GameRunner.diceImages[3].getHeight(), 0);
			
			drawImageRegion(g, GameRunner.diceImages[0], x + width - GameRunner.diceImages[0].getHeight(), y, 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), Sprite.TRANS_ROT90);
			drawImageRegion(g, GameRunner.diceImages[0], x, y + height - GameRunner.diceImages[0].getHeight(), 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
			drawImageRegion(g, GameRunner.diceImages[0], x + width - GameRunner.diceImages[0].getWidth(), y + height - GameRunner.diceImages[0].getHeight(), 0, 0, GameRunner.diceImages[0].getWidth(), GameRunner.diceImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT90);
			drawImageRegion(g, GameRunner.diceImages[2], imgX, imgY, 0, 0, GameRunner.diceImages[2].getWidth(), GameRunner.diceImages[2].getHeight(), transform);
		}
		
		if (GameRunner.world.bubbleLines == null) {
			return;
		}
		// The clip height is two text lines, so only the lines from menuScroll and the one after
		// it show.
		g.setClip(x + 4 + (AnimTable.charWidth >> 1), y + 4, 240, 2 * AnimTable.lineHeight);
		
		for (int j = GameScreen.menuScroll; j < GameRunner.world.bubbleLines.length; j++) {
			for (int k = 0; k < GameRunner.world.bubbleLines[j].length(); k++) {
				//Check for "：" delimiter
				boolean flag = false;
				int colonIndex;
				// Only a full-width colon after the first character counts. The text before it is
				// tinted by bubbleKind and the colon itself is grey.
				if ((colonIndex = GameRunner.world.bubbleLines[j].indexOf("：")) != -1 && colonIndex > 0) {
					flag = true;
				}
				
				if (flag && k < colonIndex) {
					switch (GameRunner.world.bubbleKind) {
						case '黄':
							g.setColor(0xffff00);
							break;
						case '蓝':
							g.setColor(0x08d8fd);
							break;
						case '红':
							g.setColor(0xf8246f);
							break;
						case '绿':
							g.setColor(0x00ff00);
							break;
						default:
							g.setColor(0xffffff);
							break;
					}
				} else if (flag && k == colonIndex) {
					g.setColor(0xcac3bd);
				} else {
					g.setColor(0xffffff);
					
					// Each bubbleSpans row is {kind, start, length} in character positions counted
					// across all lines. Kinds 0 to 4 are red, 5 green and 6 yellow, and a later
					// matching span overrides an earlier one.
					if (GameRunner.world.bubbleSpans != null && GameRunner.world.bubbleSpans.length > 0) {
						for (int m = 0; m < GameRunner.world.bubbleSpans.length; m++) {
							int charPos = 0;
							
							//Calculate character position by summing lengths of previous lines
							for (int prevLine = 0; prevLine < j; prevLine++) {
								charPos += GameRunner.world.bubbleLines[prevLine].length();
							}
							
							charPos += k;
							
							// With lines "ab" and "cde" and span {5, 3, 2}, 'd' sits at position
							// 2+1=3 and turns green, and so does 'e' at 4.
							if (charPos >= GameRunner.world.bubbleSpans[m][1] && charPos < GameRunner.world.bubbleSpans[m][1] + GameRunner.world.bubbleSpans[m][2]) {
								switch (GameRunner.world.bubbleSpans[m][0]) {
									case 0:
									case 1:
									case 2:
									case 3:
									case 4:
										g.setColor(0xff0000);
										break;
									case 5:
										g.setColor(0x00ff00);
										break;
									case 6:
										g.setColor(0xffff00);
										break;
								}
							}
						}
					}
				}
				
				// Characters advance by a fixed AnimTable.charWidth, not by the font's own width.
				g.drawChar(
					GameRunner.world.bubbleLines[j].charAt(k), 
					x + 4 + (AnimTable.charWidth >> 1) + k * AnimTable.charWidth, 
					y + 4 + (j - GameScreen.menuScroll) * AnimTable.lineHeight, 
					0
				);
			}
		}
	}
	
	/**
	 * Bitwise digit-by-digit floor square root; bit starts at the largest power of four a long
	 * holds. n=10 gives 3, and a negative n gives 0.
	 */
	public static long integerSqrt(long n) {
		long result = 0;
		long bit = 0x4000000000000000L; 
		
		while (bit > 0) {
			if (n >= result + bit) {
				n -= result + bit;
				result = (result >> 1) + bit;
			} else {
				result >>= 1;
			}
			bit >>= 2;
		}
		return result;
	}
	
	/**
	 * Euclidean distance rounded down: (0,0) to (3,4) gives integerSqrt(25) = 5.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		int deltaX = x1 - x2;
		int deltaY = y1 - y2;
		return (int) integerSqrt(deltaX * deltaX + deltaY * deltaY);
	}
	
	/**
	 * Negative values and values of 65535 or more return 0; 65534 returns 5.
	 */
	public static int countDigits(int num) {
		int digits = 0;
		
		if (num >= 0 && num < 10) {
			digits = 1;
		} else if (num >= 10 && num < 100) {
			digits = 2;
		} else if (num >= 100 && num < 1000) {
			digits = 3;
		} else if (num >= 1000 && num < 10000) {
			digits = 4;
		} else if (num >= 10000 && num < 65535) {
			digits = 5;
		}
		
		return digits;
	}
	
	/**
	 * Uses the default time zone and no zero padding, for example "3-7 9:5:2".
	 */
	public static String formatDateTime(long millis) {
		Date date = new Date(millis);
		TimeZone current = TimeZone.getDefault();
		
		Calendar calendar;
		(calendar = Calendar.getInstance(current)).setTime(date);
		
		StringBuffer buffer = new StringBuffer();
		// Calendar fields 2, 5, 11, 12 and 13 are month (0-based, hence +1), day of month, hour of
		// day, minute and second.
		buffer.append(calendar.get(2) + 1);
		buffer.append("-");
		buffer.append(calendar.get(5));
		buffer.append(" ");
		buffer.append(calendar.get(11));
		buffer.append(":");
		buffer.append(calendar.get(12));
		buffer.append(":");
		buffer.append(calendar.get(13));
		
		return buffer.toString();
	}

}
