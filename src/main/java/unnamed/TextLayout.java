/*
 * Draws text wrapped by summed per-character widths. findLineBreak returns the index after a
 * newline, or the first character that overflows, or 0 when the rest fits, and 0 ends the loop.
 * Lines before startLine are skipped without moving y, and drawing stops at bottomBoundary.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
	
	private static int findLineBreak(String text, Font font, int maxWidth) {
		int currentWidth = 0;
		char currentChar;
		
		for (int pos = 0; pos < text.length(); pos++) {
			if ((currentChar = text.charAt(pos)) == '\n') return pos + 1;
			// If even the first character overflows, this returns 0, so the whole rest is drawn as
			// one final line.
			if ((currentWidth += font.charWidth(currentChar)) > maxWidth) return pos;
		}
		return 0; 
	}
	
	public static int stringWidth(String text, Font font) {
		int totalWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			totalWidth += font.charWidth(text.charAt(i));
		}
		return totalWidth;
	}
	
	public static int[] drawWrappedText(Graphics g, String text, Font font, int maxWidth, int bottomBoundary, int startLine, int x, int y, int extraLineSpacing) {
		int lineIndex;
		int excessLineCount = 0;
		int nextLineStart;
		
		for (lineIndex = 0; (nextLineStart = findLineBreak(text, font, maxWidth)) != 0; text = text.substring(nextLineStart, text.length())) {
			String lineText;
			if (text.charAt(nextLineStart - 1) == '\n') {
				lineText = text.substring(0, nextLineStart - 1);
			} else {
				lineText = text.substring(0, nextLineStart);
			}
			if (lineIndex >= startLine && y < bottomBoundary) {
				g.drawString(lineText, x, y, 0);
				y = y + font.getHeight() + extraLineSpacing;
			}
			if (y >= bottomBoundary) excessLineCount++;
			lineIndex++;
		}
		if (lineIndex >= startLine && y < bottomBoundary) g.drawString(text, x, y, 0);
		if (y >= bottomBoundary) excessLineCount++;
		// Returns the y after the last drawn line and a count of the lines reached once y was at
		// or below bottomBoundary.
		return new int[]{ y, excessLineCount };
	}

}
