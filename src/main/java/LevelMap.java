/*
 * Decodes one of several packed levels from the /l.bin resource into a 26x26 tile grid, up to six
 * item slots and a start cell, and keeps remaining counts of three kinds for tryPlace. The
 * constructor reads all level data once. reset clears the grid and the slots, loadLevel unpacks
 * one level into character codes, and buildLevel turns those codes into tile values. Tile 51 is
 * protected: setTile never overwrites it, so fillRect leaves it in place.
 */
import java.io.DataInputStream;

public final class LevelMap extends GameComponent {
    public int[][] tiles = new int[26][26];
    public ItemSlot[] slots = new ItemSlot[6];
    public int startX = 1;
    public int startY = 1;
    /**
     * Remaining amounts per kind, in the order basic, fast, armoured as passed to buildLevel.
     */
    public int[] counts = new int[3];
    public int selected = 0;
    private char[] tileCodes = new char[26 * 26];
    public int placedTier = 0;
    public int[] mapData;

    public LevelMap() {
        loadData();

        for (int index = 0; index < 6; index++) {
            this.slots[index] = new ItemSlot(this);
        }
    }
    
    public final void rollSlot() {
        this.selected = super.context.random.randomRange(0, usedSlots() - 1);
    }
        
    /**
     * Picks a random kind among those with a nonzero count and asks the selected slot to consume
     * it. Returns the slot index, or -1 if the slot refuses.
     */
    public final int tryPlace() {
        int roll = super.context.random.randomRange(0, Math.max(0, activeCount() - 1));
        int chosen = -1;
        
        for(int kind = 0; kind < 3; kind++) {
            // ++chosen runs only for kinds with a nonzero count, so it counts active kinds. For
            // example, counts {0, 3, 2} with roll 1 skip kind 0, reach 0 at kind 1 and 1 at kind
            // 2, so kind 2 is chosen.
            if(this.counts[kind] > 0 && roll == ++chosen) {
                chosen = kind;
                break;
            }
        }
        
        if(!this.slots[selected].consume(chosen)) {
            return -1;
        }
        
        placedTier = chosen;
        
        return this.selected;
    }
    
    public final int totalCount() {
        int total = 0;
        
        for(int index = 0; index < 3; index++) {
            total += this.counts[index];
        }
        
        return total;
    }
    
    private int activeCount() {
        int count = 0;
        
        for(int index = 0; index < 3; index++) {
            if(this.counts[index] > 0) {
                count++;
            }
        }
        
        return count;
    }
    
    private int usedSlots() {
        int used = 0;
        
        for(int index = 0; index < 6; index++) {
            if(this.slots[index].enabled) {
                used++;
            }
        }
        
        return used;
    }
    
    /**
     * After reset, slots are enabled in order from index 0, so every enabled slot is checked for a
     * duplicate before the first free one is claimed. The '$' cells of one 2x2 block all map to
     * the same corner and so take only one slot. Once all six slots are taken, new positions are
     * dropped.
     */
    private void markSlot(int x, int y) {
        for(int index = 0; index < 6; index++) {
            ItemSlot item = this.slots[index];
            
            if(!item.enabled) {
                item.enabled = true;
                item.cellX = x;
                item.cellY = y;
                return;
            }
            
            if(item.cellX == x && item.cellY == y) {
                return;
            }
        }
    }

    public final void reset(int level) {
        for(int y = 0; y < 26; y++) {
            for(int x = 0; x < 26; x++) {
                this.tiles[x][y] = 0;
            }
        }

        for(int index = 0; index < 6; index++) {
            this.slots[index].enabled = false;
        }
        
        loadLevel(level);
    }
    
    private void setTile(int x, int y, int tile) {
        if(x < 0 || x >= 26) {
            return;
        }
        
        if(y < 0 || y >= 26) {
            return;
        }
        
        if(this.tiles[x][y] != 51) {
            this.tiles[x][y] = tile;
        }
    }
        
    public final void fillRect(int x, int y, int width, int height, int tile) {
        for(int pixelY = y; pixelY < y + height; pixelY++) {
            for(int pixelX = x; pixelX < x + width; pixelX++) {
                setTile(pixelX, pixelY, tile);
            }
        }
    }
    
    private void buildLevel(int basicCount, int fastCount, int armouredCount) {
        this.startX = 8;
        this.startY = 24;

        int tileX;
        int tileY;
        
        for(int sourceY = 0; sourceY < 26; sourceY++) {
            for(int sourceX = 0; sourceX < 26; sourceX++) {
                // The top-left cell of each block is visited first, so clearing each cell here
                // cannot wipe a marker written by an earlier cell of the same block.
                this.tiles[sourceX][sourceY] = 0;
                
                char tileCode = this.tileCodes[sourceX + sourceY * 26];
                
                // Rounds down to the even corner of the 2x2 block; for example, source 7 becomes
                // 6. '@' and '$' mark that corner, while the other codes set their own cell.
                tileX = sourceX / 2 * 2;
                tileY = sourceY / 2 * 2;
                
                switch(tileCode) {
                    case '@':
                        this.tiles[tileX][tileY] = 52;
                        // The last '@' read wins; with none, the start stays at 8, 24.
                        this.startX = tileX;
                        this.startY = tileY;
                        break;
                    
                    case '!':
                        this.tiles[sourceX][sourceY] = 51;
                        break;
                        
                    case '+':
                        this.tiles[sourceX][sourceY] = 1;
                        break;
                    
                    case ' ':
                        this.tiles[sourceX][sourceY] = 0;
                        break;
                        
                    case '$':
                        this.tiles[tileX][tileY] = 50;
                        markSlot(tileX, tileY);
                        break;
                        
                    case 'x':
                        this.tiles[sourceX][sourceY] = 3;
                        break;
                        
                    case '~':
                        this.tiles[sourceX][sourceY] = 4;
                        break;
                        
                    case '#':
                        this.tiles[sourceX][sourceY] = 2;
                        break;
                }
            }
        }
        
        // slots[0] is disabled only when no '$' was found, so the top-left corner becomes the
        // fallback slot.
        if(!this.slots[0].enabled) {
            this.tiles[0][0] = 50;
            markSlot(0, 0);
        }
                
        for(int row = 0; row < 13; row++) {
            for(int column = 0; column < 13; column++) {
                int tile = this.tiles[column * 2][row * 2];
                if(tile == 51) {
                    continue;
                }

                if(tile == 50 || tile == 52) {
                    // Clears the whole block, including the marker, so 50 and 52 survive only as
                    // slot positions and the start cell. For example, '@' at source (9, 20) sets
                    // the start to (8, 20) and then empties cells 8-9 by 20-21.
                    fillRect(column * 2, row * 2, 2, 2, 0);
                }
            }
        }
        
        this.counts[0] = basicCount;
        this.counts[1] = fastCount;
        this.counts[2] = armouredCount;
        
    }

    private void loadLevel(int level) {
        // Integer division gives 676 / 8 = 84, and adding one gives a stride of 85 ints. That
        // holds 680 nibbles, enough for the 676 cells.
        int levelCount = this.mapData.length / (13 * 13 * 4 / 8 + 1);
        int levelNumber = level;
            
            if(level < 0) {
                levelNumber = 0;
            }
            
        // Larger numbers wrap by repeated subtraction; with 850 ints there are 10 levels, and
        // level 23 decodes level 3.
        while(levelNumber >= levelCount) {
            levelNumber -= levelCount;
        }
        
        int bitOffset = 0;
        int index = levelNumber * 85;

            // Cells are packed eight per int, four bits each.
            for(int y = 0; y < 26; y++) {
                for (int x = 0; x < 26; x++) {
                    // Shift binds before &, so this takes the nibble at position bitOffset
                    // counting from the most significant one (offset 0 shifts by 28). It keeps the
                    // nibble's low three bits, giving 0 to 7.
                    int elementType = this.mapData[index] >> (7 - bitOffset) * 4 & 7;
                    char tileCode = ' ';
                    
                    switch (elementType) {
                        case 1:
                            tileCode = '~';
                            break;
                        case 2:
                            tileCode = '!';
                            break;
                        case 3:
                            tileCode = '+';
                            break;
                        case 4:
                            tileCode = '#';
                            break;
                        case 5:
                            tileCode = '@';
                            break;
                        case 6:
                            tileCode = '$';
                            break;
                        case 7:
                            tileCode = 'x';
                            break;
                    }
                    
                    this.tileCodes[x + y * 26] = tileCode;
                    
                    // The nibble position carries on across rows, so a row can start in the middle
                    // of an int.
                    if(((bitOffset = bitOffset + 1 & 7) == 0)) {
                        index++;
                    }
                    
                }
            }
        
        // The amounts grow with the unwrapped level number and are capped: level 7 gives armoured
        // 1, fast 2 + 3 = 5, and basic 12 capped to 10.
        int armouredCount = level / 5;
        
        if(armouredCount > 15) {
            armouredCount = 15;
        }
        
        int fastCount = 2 + level / 2;
        
        if(fastCount > 10) {
            fastCount = 10;
        }
        
        int basicCount = 5 + level;
        
        if(basicCount > 10) {
            basicCount = 10;
        }
        
        buildLevel(basicCount, fastCount, armouredCount);
    }

    /**
     * If the resource is missing or shorter than its length header, the exception is swallowed,
     * leaving mapData null or with trailing zeros.
     */
    private void loadData() {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/l.bin"));
            int length = stream.readInt();
            
            this.mapData = new int[length];
            
	    for(int index = 0; index < length; index++) {
			this.mapData[index] = stream.readInt();
	    }
            
            stream.close();
        } catch (Exception exception) {
            
        }
	}
    
}
