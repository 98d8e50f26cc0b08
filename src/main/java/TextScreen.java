/*
 * Shows a scrollable text page, using '#' in the text as a forced line break. render runs a
 * three-step state machine. State 0 draws a please-wait message; the next call wraps the text for
 * the current font and width and computes maxScroll; later calls redraw only when dirty. setText
 * returns to state 0 so that new text is wrapped again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScreen extends Screen {
  private int state = 0;
  private int scrollOffset = 0;
  private String text = "-";
  private String[] lines;
  public int maxScroll = 0;
  
  public TextScreen() {
    setDefaultText();
  }
  
  public final void setText(String text) {
    this.text = text;
    this.state = 0;
    this.scrollOffset = 0;
    this.dirty = true;
  }
  
  private void setDefaultText() {
    setText("BOMBER2");
  }
  
  /**
   * Lines must fit within width - 8, matching the 4-pixel left margin used in render. Past that
   * limit, the line breaks after the last space beyond index 1, keeping the space at the end of
   * the line; with no such space it breaks mid-word. '#' ends a line and is dropped, so "a##b"
   * gives "a", "" and "b".
   */
  private void wrapText(Graphics graphics) {
    Vector lineList = new Vector();
    Font font = graphics.getFont();
    String remaining = this.text;
    
    while(remaining.length() > 0) {
      int breakPos;
      for(breakPos = 0; breakPos < remaining.length(); breakPos++) {
        if(font.stringWidth(remaining.substring(0, breakPos + 1)) > width - 8) {
          int scanPos;
          for(scanPos = breakPos; scanPos > 1 && remaining.charAt(scanPos - 1) != ' '; scanPos--) {
            
          }
          if(scanPos > 1) {
            breakPos = scanPos;
          }
          break;
        }
        if(remaining.charAt(breakPos) == '#') {
          break;
        }
      }
      
      String line = remaining.substring(0, breakPos);
      remaining = remaining.substring(breakPos);
      if(remaining.length() > 0 && remaining.charAt(0) == '#') {
        remaining = remaining.substring(1);
      }
      
      lineList.addElement(line);
    }
    
    this.lines = new String[lineList.size()];
    lineList.copyInto(this.lines);
  }
  
  public final void render(Graphics graphics) {
    if(this.state == 0) {
      drawBackground(graphics);
      graphics.setColor(0xffffff);
      
      Font font = graphics.getFont();
      graphics.drawString("Пожалуйста,", width / 2, 20, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("подождите...", width / 2, 20 + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
      this.state = 1;
      return;
    }
    
    if(this.state == 1) {
      Font font = graphics.getFont();
      wrapText(graphics);
      // Each row is font height + 2 tall within height - 4 pixels. For example, 20 lines with font
      // 14 on a 208-pixel screen give 20 - 204 / 16 = 20 - 12 = 8. When the text fits, the value
      // is negative and DOWN never scrolls.
      this.maxScroll = this.lines.length - (height - 4) / (font.getHeight() + 2);
      this.state = 2;
    }
    
    if(!this.dirty) {
      return;
    }
    
    this.dirty = false;
    Font font = graphics.getFont();
    drawBackground(graphics);
    graphics.setColor(0xffffff);
    
    int y = 2;
    int lineIdx = this.scrollOffset;
    
    // Rows past the last line are blank. The loop ends once y reaches height, so the bottom row
    // may be clipped.
    do {
      String lineText;
      if(lineIdx < this.lines.length) {
        lineText = this.lines[lineIdx];
      } else {
        lineText = "";
      }
      
      graphics.drawString(lineText, 4, y, Graphics.LEFT | Graphics.TOP);
      y += font.getHeight() + 2;
      lineIdx++;
    } while(y < height);
    
    super.game.drawCorner(graphics);
  }
  
  public final void onAction(int action) {
    switch(action) {
      case Canvas.UP:
        if(this.scrollOffset > 0) {
          this.scrollOffset--;
        }
        break;
        
      case Canvas.DOWN:
        if(this.scrollOffset < this.maxScroll) {
          this.scrollOffset++;
        }
        break;
        
      case Canvas.FIRE:
        super.game.forwardAction(3);
        break;
        
      default:
        break;
    }
    
    this.dirty = true;
    System.gc();
  }
}
