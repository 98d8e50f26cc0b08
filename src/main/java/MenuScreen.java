/*
 * Main menu screen: draws a logo, a five-item list with the selected item highlighted, and a
 * decorated footer. It turns key actions into selection moves or into action codes forwarded to
 * the game. render repaints only when dirty is set, and onAction sets it after every key so the
 * next render redraws.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
    
    private int selected = 0;
    /**
     * Labels for start game, level, about the company, more games and exit; the FIRE cases in
     * onAction use these positions 0 to 4.
     */
    private String[] menuItems = new String[]{"начать игру", "уровень", "о компании", "ещё игры", "выход"};
    /**
     * These are looked up by name from the game's loader once, when the screen is constructed.
     */
    private Image logoImage = super.game.loader.getImage("biglogo");
    private Image panelLeft = super.game.loader.getImage("pnl");
    private Image panelCenter = super.game.loader.getImage("pnc");
    private Image panelRight = super.game.loader.getImage("pnr");

    
    /**
     * Draws nested fills, a one-pixel light outline whose corners step inward, and two small
     * shadowed squares near the ends. buffer centres the squares vertically: height 20 gives (20 -
     * 6) / 2 = 7, so they span rows 7 to 12 and sit 7 pixels in from each side.
     */
    private static void drawButton(Graphics graphics, int x, int y, int width, int height) {
        
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        
        graphics.setColor(3619612);
        graphics.fillRect(x + 2, y + 3, width - 4, height - 4);
        
        graphics.setColor(5133102);
        graphics.fillRect(x + 3, y + 4, width - 6, height - 6);
        
        graphics.setColor(12701068);
        graphics.fillRect(x + 2, y, width - 4, 1);
        graphics.fillRect(x + 1, y + 1, 1, 1);
        graphics.fillRect(x + width - 2, y + 1, 1, 1);
        graphics.fillRect(x, y + 2, 1, height - 4);
        graphics.fillRect(x + width - 1, y + 2, 1, height - 4);
        graphics.fillRect(x + 1, y + height - 2, 1, 1);
        graphics.fillRect(x + width - 2, y + height - 2, 1, 1);
        graphics.fillRect(x + 2, y + height - 1, width - 4, 1);
        
        int buffer = (height - 6) / 2;
        
        graphics.setColor(0);
        graphics.fillRect(1 + x + buffer, 1 + y + buffer, 6, 6);
        graphics.fillRect(1 + x + width - buffer - 6, 1 + y + buffer, 6, 6);
        
        graphics.setColor(9753604);
        graphics.fillRect(x + buffer, y + buffer, 6, 6);
        graphics.fillRect(x + width - buffer - 6, y + buffer, 6, 6);
    }
    
    /**
     * Draws the logo at the top first. At the bottom, fills of 34, 33, 32 and 31 pixels overlap so
     * that each earlier colour shows as a one-pixel line above the next. The centre panel is added
     * only on screens wider than 170 pixels.
     */
    private void drawFooter(Graphics graphics) {
        graphics.drawImage(this.logoImage, super.width / 2, 5, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0);
		graphics.fillRect(0, height - 34, super.width, 34);
		
		graphics.setColor(5133102);
		graphics.fillRect(0, height - 33, super.width, 33);
		
		graphics.setColor(12701068);
		graphics.fillRect(0, height - 32, super.width, 32);
		
		graphics.setColor(6519314);
		graphics.fillRect(0, height - 31, super.width, 31);
		
		graphics.setColor(5793312);
		graphics.fillRect(0, height - 1, super.width, 1);

		graphics.drawImage(this.panelLeft, 0, height - this.panelLeft.getHeight(), Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(this.panelRight, super.width - this.panelRight.getWidth(), height - this.panelRight.getHeight(), Graphics.LEFT | Graphics.TOP);

		if (super.width > 170) {
			graphics.drawImage(this.panelCenter, super.width / 2 - 6, height - this.panelCenter.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}

	}
    
    public final void render(Graphics graphics) {
        // Clears dirty before drawing, so repeated calls draw only once until onAction sets it
        // again.
        if(!this.dirty) {
            return;
        }
        
        int y;
        this.dirty = false;
        Font font = graphics.getFont();
        int itemHeight = font.getHeight() + 8;
        int totalHeight;

        // When all items fit, the block is centred: font height 14 gives itemHeight 22 and a total
        // of 110, so on a 208-pixel screen y starts at 49. Otherwise the list scrolls so the top
        // of the selected item lands at mid-screen: height 100 with item 3 selected gives y = 50 -
        // 66 = -16.
        if((totalHeight = this.menuItems.length * itemHeight) < height) {
            y = (height - totalHeight) / 2;
        } else {
            y = height / 2 - this.selected * itemHeight;
        }

        drawBackground(graphics);
        drawFooter(graphics);

        for(int index = 0; index < this.menuItems.length; index++) {
            if(this.selected == index) {
                // Leaves a margin of width / 24 on each side: width 176 gives x = 7 and a button
                // width of 162.
                drawButton(graphics, super.width / 24, y, super.width - super.width / 12, itemHeight - 2);
            }

            graphics.setColor(0);
            // This black copy, offset by one pixel, forms a shadow under the coloured text drawn
            // next.
            graphics.drawString(this.menuItems[index], super.width / 2 + 1, y + 4, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(9145744);
            
            if(this.selected == index) {
                graphics.setColor(9753604);
            }
            
            graphics.drawString(this.menuItems[index], super.width / 2, y + 3, Graphics.HCENTER | Graphics.TOP);
            
            y += itemHeight;
           
        }
    }
    
    public final void onAction(int action) {
        switch(action) {
                case Canvas.UP:
                    if(this.selected > 0) {
                            this.selected--;
                    }
                        
                    break;

                case Canvas.DOWN:
                            if(this.selected < this.menuItems.length - 1) {
                                    this.selected++;
                            }
                        
                           break;

                case Canvas.FIRE:
                        switch(this.selected) {
                                case 0:
                                    // Starts from counter, the value that RecordSaver stores and
                                    // restores.
                                    super.game.selectedLevel = super.game.counter;
                                    super.game.forwardAction(11);
                                    break;

                                case 1:
                                    super.game.forwardAction(17);
                                    break;

                                case 2:
                                    super.game.forwardAction(16);
                                    break;

                                case 3:
                                    try {
                                            String menuLink;
                                            String returnTarget = "http://wap.gamestudio.example/g/?r=pftn";
                                            // getAppProperty reads the application descriptor or
                                            // manifest. A MenuLink entry replaces the built-in
                                            // address, and one particular suffix is swapped for
                                            // another fixed address.
                                            if((menuLink = super.game.midlet.getAppProperty("MenuLink")) != null) {
                                                    returnTarget = menuLink.trim();
                                            }

                                            if(returnTarget.endsWith("distributor.example/event.php?v=1")) {
                                                    returnTarget = "http://wapg.distributor.example/event.php?v=272&d=PARTNER_ID";
                                            }

                                            // platformRequest can throw
                                            // ConnectionNotFoundException, an IOException
                                            // subclass, which is ignored. Action 0 is forwarded
                                            // whether or not the request succeeds.
                                            super.game.midlet.platformRequest(returnTarget);
                                    } catch (IOException exception) {
                                            
                                    }

                                    super.game.forwardAction(0);
                                    break;

                                case 4:
                                    super.game.forwardAction(0);
                        }
                    
                    break;
                    
                // These cases compare the action value with the '#' and '*' character codes rather
                // than with Canvas game actions; both forward 911.
                case '#':
                    super.game.forwardAction(911);
                    break;
                    
                case '*':
                    super.game.forwardAction(911);
                    break;
        }

        // This is set for every action, even unhandled ones, so the next render always redraws.
        this.dirty = true;
        System.gc();
    }
}
