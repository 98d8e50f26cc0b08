/*
 * Runs one level of a tank game on a 26x26 cell board: the player's tank, enemy tanks spawned from
 * level slots, shots, bonuses and explosions. Tanks and bonuses fill a 2x2 block of cells,
 * addressed by the top-left cell plus a pixel offset. tick() advances the state in a fixed order:
 * timers, occupancy rebuild, enemy movement and spawning, player movement and fire, bonus pickup,
 * shots, then the victory check. onAction and onRelease only set directions and flags, which the
 * next tick reads. render() draws over a cached terrain image that is repainted whenever tiles
 * change, and all objects live in fixed pools reused through their active or alive flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleField extends Screen
{
	/**
	 * Shot speed in pixels per tick; baseSpeed applies to every shot and boostSpeed to player
	 * shots once game.upgrade is at least 1. Both drop to 3 and 4 on screens narrower than 160.
	 */
	private int baseSpeed = 4;
	private int boostSpeed = 6;

	/**
	 * Top-left pixel of the board, chosen so the 26 cells are centred on the screen.
	 */
	private int boardX, boardY;         // Смещение поля в пикселях
	private int cellWidth, cellHeight;       // Ширина и высота ячейки в пикселях
	/**
	 * Added to every draw position; the constructor and paintShots keep them at zero.
	 */
	private int shakeX, shakeY;   // Текущий сдвиг отрисовки

	// Объекты игрового мира
	private LevelMap level = new LevelMap();

	
	private Image background;
	/**
	 * Set to 1 for each cell covered by an active tank or by the player; canMove treats those
	 * cells as blocked. Rebuilt at the start of every tick and patched by markOccupancy while
	 * tanks move.
	 */
	private int[][] occupancy = new int[26][26];

	// Спрайты и графические ресурсы
	private Image brickImage = game.loader.getImage("b");
	private Image steelImage = game.loader.getImage("s");
	private Image forestImage = game.loader.getImage("f");
	private Image waterImage = game.loader.getImage("w");
	private Image baseImage = game.loader.getImage("x");

	/**
	 * Indexed [tier][direction]. Direction follows facing: 0 down, 1 up, 2 left, 3 right.
	 */
	private Image[][] tankImages = new Image[3][4];
	private Image[] bonusImages = new Image[6];
	private Image[] playerImages = new Image[4];
	private Image[] explosionImages = new Image[3];

	/**
	 * The pool sizes 10, 12, 5 and 23 are repeated as literals in every loop below, so resizing a
	 * pool means changing those loops too.
	 */
	private Upgrade[] tanks = new Upgrade[10];
	private Mover[] shots = new Mover[12];
	private Shot[] bonuses = new Shot[5];
	private Unit[] explosions = new Unit[23];
	private Marker player = new Marker();

	// Текущие игровые параметры
	private int dirX, dirY;
	/**
	 * True when the last non-zero direction set was on the X axis. movePlayer steers that axis
	 * last, so it wins.
	 */
	public boolean lastHorizontal = false;
	private String hudText = "";
	/**
	 * 0 down, 1 up, 2 left, 3 right; also indexes playerImages and is the direction passed to
	 * moveFrom when firing.
	 */
	private int facing;           // Направление взгляда игрока (для спрайта)
	private boolean shielded = true;
	private int shieldTimer = 75;
	/**
	 * While positive, updateTanks returns at once, so enemies neither move nor fire.
	 */
	private int freezeTimer = 0;
	/**
	 * Counts down the steel walls around the base; when it reaches zero, tick calls
	 * fortifyBase(false) to put brick back.
	 */
	private int fortifyTimer = 0;

	/**
	 * Pixel centre around which updateBaseBlast scatters explosions once the game is lost.
	 */
	public int blastX, blastY;
	/**
	 * Counts down to 20 and holds there until an enemy may spawn; below 20 the spawn warning
	 * shows, and at 0 a tank is placed.
	 */
	public int spawnTimer = 50;
	/**
	 * Zero while play goes on. Set to 1 on loss and raised every tick; at 60, updateBaseBlast
	 * forwards action 3.
	 */
	private int gameOverTimer = 0;
	private int introTimer = 0;
	/**
	 * Set to 50 when no enemies remain. The banner shows while it is between 1 and 19, and the
	 * level advances at 1.
	 */
	private int victoryTimer = 0;
	public boolean paused = false;
	public Image tileBuffer;
	public boolean autoFire = false;

	public BattleField()
	{
		// game.screenWidth / 13 is the width of a two-cell block, halved and rounded up. Example:
		// 240 / 13 = 18, which is even, so 9; 176 / 13 = 13, which is odd, so (13 + 1) / 2 = 7.
		cellWidth = game.screenWidth / 13;
		if(cellWidth % 2 != 0) cellWidth = (cellWidth + 1) / 2;
		else cellWidth = cellWidth / 2;
		cellHeight = game.screenHeight / 13;
		if(cellHeight % 2 != 0) cellHeight = (cellHeight + 1) / 2;
		else cellHeight = cellHeight / 2;

		// 176-wide screens at least 156 high are forced to 6-pixel cells, in place of the 7
		// computed above.
		if(game.screenWidth == 176 && game.screenHeight >= 156)
		{
			cellWidth = 6;  // Ширина ячейки
			cellHeight = 6; // Высота ячейки
		}
		// Cells are kept square by taking the smaller side. Example on 240x320: width gives 9 and
		// height gives 320 / 13 = 24, halved to 12, so both become 9.
		if(cellWidth < cellHeight) cellHeight = cellWidth;
		else cellWidth = cellHeight;

		// Example: 26 * 9 = 234, so boardX = (240 - 234) / 2 = 3 and boardY = (320 - 234) / 2 =
		// 43.
		boardX = (game.screenWidth - 26 * cellWidth) / 2;
		boardY = (game.screenHeight - 26 * cellHeight) / 2;

		for(int i = 0; i < 10; i++)
			tanks[i] = new Upgrade();

		for(int i = 0; i < 12; i++)
		{
			shots[i] = new Mover();
		}

		for(int i = 0; i < 5; i++)
			bonuses[i] = new Shot();
		for(int i = 0; i < 23; i++)
			explosions[i] = new Unit();

		shakeX = 0;
		shakeY = 0;

		for(int i = 0; i < 4; i++)
		{
			playerImages[i] = game.loader.getImage("h" + i);
		}
		for(int t = 0; t < 3; t++)
		{
			for(int d = 0; d < 4; d++)
			{
				tankImages[t][d] = game.loader.getImage("tank" + t + d);
			}
		}
		for(int t = 0; t < 3; t++)
		{
			explosionImages[t] = game.loader.getImage("ex" + t);
		}
		for(int t = 0; t < 6; t++)
		{
			bonusImages[t] = game.loader.getImage("bns" + t);
		}

		// Full-screen offscreen image holding the frame and static terrain; paintTerrain fills it
		// once per level, and fillCell patches it as tiles are destroyed.
		background = Image.createImage(game.screenWidth, game.screenHeight);
		// Scratch image the size of one steel sprite, used by paintTerrain to build partly steel
		// 2x2 blocks.
		tileBuffer = Image.createImage(steelImage.getWidth(), steelImage.getHeight());

		if(game.screenWidth < 160)
		{
			baseSpeed = 3;
			boostSpeed = 4;
		}
	}

	public final void reset()
	{
		super.reset();
		resetLevel();
	}

	private void resetLevel()
	{
		// The map must load before player.spawn, which reads level.startX and level.startY from
		// it.
		level.reset(game.selectedLevel);
		paintTerrain(background.getGraphics());

		player.spawn(level.startX, level.startY);
		dirX = 0;
		dirY = 0;
		gameOverTimer = 0;
		facing = 1;

		// The high score is saved before the lives check below zeroes the score of a finished
		// game.
		if(game.score > game.highScore)
		{
			game.highScore = game.score;
			game.saveProgress();
		}

		// Negative lives means the previous game ended, so a new game starts with 2 lives and no
		// score or upgrades.
		if(game.lives < 0)
		{
			game.lives = 2;
			game.score = 0;
			game.upgrade = 0;                
		}
		shielded = true;
		shieldTimer = 75;
		freezeTimer = 0;
		fortifyTimer = 0;
		autoFire = false;
		introTimer = 30;
		victoryTimer = 0;

		// Pooled objects are not recreated; clearing their flags frees every slot.
		for(int i = 0; i < 10; i++)
		{
			tanks[i].active = false;
		}
		for(int i = 0; i < 12; i++)
		{
			shots[i].active = false;
			shots[i].spent = false;
			shots[i].fromPlayer = false;
		}
		for(int i = 0; i < 5; i++)
		{
			bonuses[i].alive = false;
		}
		for(int i = 0; i < 23; i++)
		{
			explosions[i].active = false;
		}
		spawnTimer = ItemSlot.defaultTimeout;
	}

	private void advanceLevel()
	{
		// game.counter keeps the highest level reached and is saved before the next level loads.
		game.selectedLevel++;
		if(game.selectedLevel > game.counter) game.counter = game.selectedLevel;
		game.saveProgress();
		resetLevel();            
	}

	private void paintShots(Graphics g)
	{
		int x;
		int y;
		for(int i = 0; i < 12; i++)
		{
			Mover shot = shots[i];
			if(shot.active)
			{

				// Pixel position of the shot's top-left cell. The square is drawn at +cellWidth
				// and +cellHeight, the centre of the 2x2 block the shot moves along.
				x = boardX + shot.posX * cellWidth + shot.offX;
				y = boardY + shot.posY * cellHeight + shot.offY;

				shakeX = 0;
				shakeY = 0;

				// Spent shots are not drawn but stay in the pool until their countdown ends.
				if(!shot.spent)
				{
					// Основной элемент снаряда
					g.setColor(0x999900);
					g.fillRect(x + shakeX + cellWidth - 1, y + shakeY + cellHeight - 1, 3, 3);
					// След вдоль вектора движения
					g.setColor(0xCCCCCC);
					// The trail runs from the centre to twice dx and dy pixels ahead.
					g.drawLine(
						x + shakeX + cellWidth, 
						y + shakeY + cellHeight, 
						x + shakeX + cellWidth + shot.dx * 2, 
						y + shakeY + cellHeight + shot.dy * 2);
				}
			}
		}
	}

	private void addExplosion(int px, int py)
	{
		// Takes the first free slot and sets a 6-step lifetime; when all 23 are busy, the
		// explosion is dropped.
		for(int i = 0; i < 23; i++)
		{
			Unit explosion = explosions[i];
			if(!explosion.active)
			{
				explosion.posX = px;
				explosion.posY = py;
				explosion.timer = 6;
				explosion.active = true;
				return;
			}
		}
	}

	private void paintExplosions(Graphics g)
	{
		for(int i = 0; i < 23; i++)
		{
			Unit explosion = explosions[i];
			if(explosion.active)
			{
				// Maps the timer to a frame. Timers 6, 5 and 4 give frame 0, timers 3 and 2 give
				// frame 1, timers 1 and 0 give frame 2. posX and posY here are pixel centres, not
				// cells.
				int frame = explosion.timer / 2;
				if(frame > 2) frame = 2;
				frame = 2 - frame;

				g.drawImage(explosionImages[frame], explosion.posX - explosionImages[frame].getWidth() / 2, explosion.posY - explosionImages[frame].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				// The timer counts down in the paint pass, so an explosion lasts seven rendered
				// frames, not ticks.
				explosion.timer--;
				if(explosion.timer < 0) explosion.active = false;
			} 

		}
	}

	private void paintTanks(Graphics g)
	{
		int px, py;
		for(int i = 0; i < 10; i++)
		{
			if(tanks[i].active)
			{
				Upgrade tank = tanks[i];
				px = boardX + tank.posX * cellWidth + tank.offX;
				py = boardY + tank.posY * cellHeight + tank.offY;
				g.drawImage(tankImages[tank.tier][tank.direction], px + shakeX, py + shakeY, Graphics.LEFT | Graphics.TOP);
				if(tank.carriesBonus)
				{
					// The outline flashes between two colours on alternate ticks for tanks that
					// drop a bonus when destroyed.
					if(super.ticks % 2 == 0) g.setColor(0xff00ff);
					else g.setColor(0xffff00);
					g.drawRect(px + shakeX - 1, py + shakeY - 1, tankImages[tank.tier][tank.direction].getWidth() + 2, tankImages[tank.tier][tank.direction].getHeight() + 2);
				}
			}
		}
	}

	private void paintBonuses(Graphics g)
	{
		int px, py;
		for(int i = 0; i < 5; i++)
		{
			Shot bonus = bonuses[i];
			if(bonus.alive)
			{
				px = boardX + bonus.cellX * cellWidth;
				py = boardY + bonus.cellY * cellHeight;
				g.setColor(0xff0000);
				if(super.ticks % 4 == 0) g.setColor(0xffff00);
				// Fills the bonus's 2x2 block inside a 1-pixel margin: red most ticks, yellow
				// every fourth.
				g.fillRect(px + 1, py + 1, 2 * cellWidth - 2, 2 * cellHeight - 2);
				// Centres an icon of 9 pixels. Example with cellWidth 9: (18 - 9) / 2 = 4.
				g.drawImage(bonusImages[bonus.kind], px + (2 * cellWidth - 9) / 2, py + (2 * cellHeight - 9) / 2, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void paintPlayer(Graphics g)
	{
		int px, py;
		px = boardX + player.posX * cellWidth + player.offX;
		py = boardY + player.posY * cellHeight + player.offY;
		int da = facing;
		g.drawImage(playerImages[da], px + shakeX, py + shakeY, Graphics.LEFT | Graphics.TOP);
		if(shielded)
		{
			if(super.ticks % 2 == 0) g.setColor(0xff0000);
			else g.setColor(0xffffff);
			g.drawRect(px + shakeX - 1, py + shakeY - 1, playerImages[da].getWidth() + 2, playerImages[da].getHeight() + 2);
		}
	}


	private void paintBackground(Graphics g)
	{

		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP); 
	}

	private void paintFrame(Graphics g)
	{
		game.tileImage(g, game.background);
		g.setColor(0xcccccc);
		// Frame sits 1 pixel outside the 26x26 board.
		g.drawRect(boardX - 1, boardY - 1, cellWidth * 26 + 2, cellHeight * 26 + 2);
	}

	private void paintTerrain(Graphics gback)
	{
		paintFrame(gback);
		Graphics g;
		for(int j = 0; j < 26; j++)
			for(int i = 0; i < 26; i++)
			{
				// Steel is drawn per 2x2 block at even coordinates. The even tests run first, so i
				// + 1 and j + 1 never go past 25.
				if(j % 2 == 0 && i % 2 == 0 && (level.tiles[i][j] == 2 || level.tiles[i + 1][j] == 2 || level.tiles[i][j + 1] == 2 || level.tiles[i + 1][j + 1] == 2))
				{
					g = tileBuffer.getGraphics();
					// Starts from the full steel sprite, then paints ground over each quarter
					// whose cell is not steel.
					g.drawImage(steelImage, 0, 0, Graphics.LEFT | Graphics.TOP);
					if(level.tiles[i][j] != 2) fillQuarter(g, 0, 0);
					if(level.tiles[i + 1][j] != 2) fillQuarter(g, 1, 0);
					if(level.tiles[i][j + 1] != 2) fillQuarter(g, 0, 1);
					if(level.tiles[i + 1][j + 1] != 2) fillQuarter(g, 1, 1);
					gback.drawImage(tileBuffer, boardX + i * cellWidth + shakeX, boardY + j * cellHeight + shakeY, Graphics.LEFT | Graphics.TOP);
				}
			}
		// Second pass draws brick (1) and water (4) over the steel pass. Forest (3) is left to
		// paintForest so it can cover tanks.
		for(int j = 0; j < 26; j++)
			for(int i = 0; i < 26; i++)
			{
				if(level.tiles[i][j] == 1)
					gback.drawImage(brickImage, boardX + i * cellWidth + shakeX, boardY + j * cellHeight + shakeY, Graphics.LEFT | Graphics.TOP);
				if(level.tiles[i][j] == 4)
					gback.drawImage(waterImage, boardX + i * cellWidth + shakeX, boardY + j * cellHeight + shakeY, Graphics.LEFT | Graphics.TOP);
				// The base image is drawn once, at the base cell with no base cell to its left or
				// above.
				if(level.tiles[i][j] == 51)
				{
					boolean draw = true;
					if(i > 0 && level.tiles[i - 1][j] == 51) draw = false;
					if(j > 0 && level.tiles[i][j - 1] == 51) draw = false;
					if(draw)
						gback.drawImage(baseImage, boardX + i * cellWidth + shakeX, boardY + j * cellHeight + shakeY, Graphics.LEFT | Graphics.TOP);
				}
			}
	}
	/**
	 * Paints one cell-sized quarter of tileBuffer, where i and j are 0 or 1, in the same ground
	 * colour fillCell uses.
	 */
	private void fillQuarter(Graphics gback, int i, int j)
	{
		gback.setColor(0x2a2a13);
		gback.fillRect(i * cellWidth, j * cellHeight, cellWidth, cellHeight);
	}

	private void paintHud(Graphics g)
	{
		// Number of enemies still to come, as reported by the level.
		int orbs = level.totalCount();
			
		// Icons are used only when the margin between board and screen edge is taller than a
		// player icon plus 2; otherwise compact 2x2 dots are drawn.
		if((super.height - 26 * cellHeight) / 2 > (playerImages[1].getHeight() + 2))
		{
			Image icon = tankImages[0][1];
			for(int i = 0; i < orbs; i++)
			{ 
				// Enemy icons go leftwards from the right edge, 5 pixels apart.
				g.drawImage(icon, super.width - icon.getWidth() - 5 * (i + 1), 1, Graphics.LEFT | Graphics.TOP);
			}
			Image lifeIcon = playerImages[1]; 
			for(int i = 0; i < game.lives; i++)
			{
				g.drawImage(lifeIcon, 1 + i * (lifeIcon.getWidth() + 1), super.height - lifeIcon.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
			}
			// Upgrade icons continue on the same row after the last life icon.
			int xx = 1 + (lifeIcon.getWidth() + 1) * game.lives;
			int yy = super.height - lifeIcon.getHeight() - 1;
			Image b = bonusImages[1];
			for(int i = 0; i < game.upgrade; i++)
			{
				g.drawImage(b, xx + i * (b.getWidth() + 1), yy, Graphics.LEFT | Graphics.TOP);
			}
		}
		else
		{
			g.setColor(0xcccc);
			for(int i = 0; i < orbs; i++)
			{
				g.fillRect(super.width - (i + 1) * 3, 1, 2, 2);
			}
			// Compact mode shows lives then upgrades in one row at a 3-pixel pitch. Example: 2
			// lives and 1 upgrade give dots 0 and 1 yellow and dot 2 red.
			int fill = game.lives + game.upgrade;
			g.setColor(0xcccc00);
			for(int i = 0; i < fill; i++)
			{
				if(i == game.lives) g.setColor(0xcc0000);
				g.fillRect(1 + i * 3, 1, 2, 2);
			}
		}        
	}
    
	private void paintSpawnWarning(Graphics g)
	{
		// Shown only while 0 < spawnTimer < 20, after spawnTank has chosen level.selected.
		if(spawnTimer == 0) return;
		if(spawnTimer >= 20) return;
		ItemSlot slot = level.slots[level.selected];
		int x = boardX + slot.cellX * cellWidth + cellWidth;
		int y = boardY + slot.cellY * cellHeight + cellHeight;

		// The square shrinks and repeats. Example with cellWidth 9: ticks % 9 = 0 gives div 9 and
		// an 18-pixel square, and 8 gives div 1 and a 2-pixel square.
		int div = cellWidth - super.ticks % cellWidth;
		g.setColor(0xcccc);
		g.fillRect(x - div, y - div, div * 2, div * 2);
	}

	private void paintHudText(Graphics g)
	{
		g.setColor(0x008000);
		g.drawString(hudText, 1, 1, Graphics.LEFT | Graphics.TOP);
	}


	private void updateBaseBlast()
	{
		if(gameOverTimer == 0) return;
		// Called from render, so during game over one explosion per frame lands within one cell of
		// blastX, blastY.
		addExplosion(blastX + game.random.randomRange(-cellWidth, cellWidth), blastY + game.random.randomRange(-cellHeight, cellHeight));
		if(gameOverTimer >= 60) game.forwardAction(3);
	}

	// Общий экран сообщения (победа или пауза)
	private void paintBanner(Graphics g, String message, int bgColor, int textColor)
	{
		// Bar one font line plus 2 pixels tall, centred vertically, across the full width.
		int barH = Screen.fontHeight(g) + 2;
		g.setColor(bgColor);
		g.fillRect(0, height / 2 - barH / 2, width, barH);
		Screen.drawOutlinedText(g, message, width / 2, height / 2 - barH / 2, textColor);
	}

	public final void render(Graphics g)
	{
		// Draw order sets layering: bonuses and the spawn warning under tanks, forest over tanks,
		// player and shots, explosions and the HUD on top, banners last.
		paintBackground(g);
		paintBonuses(g);
		paintSpawnWarning(g);
		paintTanks(g);
		paintPlayer(g);
		paintShots(g);
		paintForest(g);
		paintExplosions(g);
		paintHud(g);
		updateBaseBlast();
		hudText = "I:" + game.score + " HI:" + game.highScore;
		paintHudText(g);

		// victoryTimer starts at 50, so the banner covers only the last 19 ticks before
		// advanceLevel.
		if(victoryTimer > 0 && victoryTimer < 20)
			paintBanner(g, "ПОБЕДА!", 0x00ff00, 0xffffff);
		if(paused)
			paintBanner(g, "ПАУЗА", 0x00ffff, 0xffffff);
		
		game.drawCorner(g);
	}

	private void paintForest(Graphics g)
	{
		for(int j = 0; j < 26; j++)
		{
			for(int i = 0; i < 26; i++)
			{
				if(level.tiles[i][j] == 3)
				{
					g.drawImage(forestImage, boardX + i * cellWidth + shakeX, 
						boardY + j * cellHeight + shakeY, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * Applies dirX. On a row boundary (offY 0), a move from a cell boundary needs canMove, while a
	 * move already mid-cell carries on. Between rows the tank cannot turn, so it slides
	 * vertically: down or up when only the neighbouring row is open, or back towards offY 0 when
	 * the current row is open.
	 */
	private void steerHorizontal()
	{
		// Горизонтальное движение (вдоль X)
		if(dirX == 0) return;
		if(player.offY == 0)
		{
			if(player.offX == 0)
			{
				if(canMove(player.posX, player.posY, dirX, 0)) player.dx = dirX;
			}
			else
			{
				player.dx = dirX;
			}
		}
		else
		{
			// 1. Поворот на клетку ниже при движении вправо или влево
			if(dirY == 0 && canMove(player.posX, player.posY + 1, dirX, 0) && canMove(player.posX, player.posY, 0, 1) && !canMove(player.posX, player.posY, dirX, 0))
				player.dy = 1;
			// 2. Поворот на клетку выше при движении вправо или влево
			else if(dirY == 0 && canMove(player.posX, player.posY - 1, dirX, 0) && canMove(player.posX, player.posY, 0, -1) && !canMove(player.posX, player.posY, dirX, 0))
				player.dy = -1;
			// 3. Автоприсоединение к ближайшей клетке при движении вправо или влево
			else if(dirY == 0 && canMove(player.posX, player.posY, dirX, 0))
			{
				player.dy = 1;
				// Moves against the offset. Example: offY 3 gives dy -1, and movePlayer's
				// zero-crossing clamp stops the tank at 0.
				if(player.offY > 0) player.dy = -1;
			}
		}
		// Horizontal motion cancels any vertical slide set here or by an earlier steer call.
		if(player.dx != 0) player.dy = 0;
	}

	/**
	 * Mirror of steerHorizontal for dirY: it slides left or right to reach a column boundary
	 * before moving vertically.
	 */
	private void steerVertical()
	{
		// Вертикальное движение (вдоль Y)
		if(dirY == 0) return;
		if(player.offX == 0)
		{
			if(player.offY == 0)
			{
				if(canMove(player.posX, player.posY, 0, dirY)) player.dy = dirY;
			}
			else
			{
				player.dy = dirY;
			}
		}
		else
		{
			// 1. Поворот на клетку правее при движении вверх или вниз
			if(dirX == 0 && canMove(player.posX + 1, player.posY, 0, dirY) && canMove(player.posX, player.posY, 1, 0) && !canMove(player.posX, player.posY, 0, dirY))
				player.dx = 1;
			// 2. Поворот на клетку левее при движении вверх или вниз
			if(dirX == 0 && canMove(player.posX - 1, player.posY, 0, dirY) && canMove(player.posX, player.posY, -1, 0) && !canMove(player.posX, player.posY, 0, dirY))
				player.dx = -1;
			// 3. Автоприсоединение к ближайшей клетке при движении вверх или вниз
			else if(dirX == 0 && canMove(player.posX, player.posY, 0, dirY))
			{
				player.dx = 1;
				if(player.offX > 0) player.dx = -1;
			}
		}
		if(player.dy != 0) player.dx = 0;
	}

	private void movePlayer()
	{
		// Motion is recomputed from scratch every tick, so the tank stops when no direction is
		// held.
		player.dx = 0;
		player.dy = 0;
		// Facing is first taken from the pressed direction, so a blocked press still turns the
		// sprite. Actual motion overrides it below.
		if(lastHorizontal)
		{
			if(dirX > 0) facing = 3;
			else if(dirX < 0) facing = 2;
		}
		else
		{
			if(dirY > 0) facing = 0;
			else if(dirY < 0) facing = 1;
		}

		// Последнее нажатое направление обрабатывается последним
		if(lastHorizontal)
		{
			steerVertical();
			steerHorizontal();
		}
		else
		{
			steerHorizontal();
			steerVertical();
		}

		// Блокировка управления после поражения
		if(gameOverTimer > 0)
		{
			player.dx = 0;
			player.dy = 0;
		}
		// Коррекция направления спрайта по фактическому вектору движения
		if(player.dy > 0) facing = 0;
		if(player.dy < 0) facing = 1;
		if(player.dx < 0) facing = 2;
		if(player.dx > 0) facing = 3;

		// Скорость игрока зависит от уровня буста
		int speed = 2 + game.upgrade / 2;
		if(speed > 4) speed = 4;
		player.offX += player.dx * speed;
		player.offY += player.dy * speed;

		// Перенормализация анимационного смещения и обновление логических координат
		if(player.dx > 0)
		{
			// Движение вправо
			if(player.offX > 0 && (player.offX - player.dx * speed) < 0) player.offX = 0;
			// Past half a cell, the logical cell advances and the offset becomes negative from the
			// new cell. Example with cellWidth 9: offX 5 > 4 gives posX + 1 and offX -4.
			if(player.offX > cellWidth / 2)
			{
				player.posX++;
				player.offX -= +cellWidth;
			}
		}
		else if(player.dx < 0)
		{
			// Движение влево
			if(player.offX < 0 && player.offX - player.dx * speed > 0) player.offX = 0;
			if(player.offX < -cellWidth / 2)
			{
				player.posX--;
				player.offX += cellWidth;
			}
		}
		if(player.dy > 0)
		{
			// Движение вниз
			if(player.offY > 0 && player.offY - player.dy * speed < 0) player.offY = 0;
			if(player.offY > cellHeight / 2)
			{
				player.posY++;
				player.offY -= +cellHeight;
			}
		}
		else if(player.dy < 0)
		{
			// Движение вверх
			if(player.offY < 0 && player.offY - player.dy * speed > 0) player.offY = 0;
			if(player.offY < -cellHeight / 2)
			{
				player.posY--;
				player.offY += cellHeight;
			}
		}
	}

	/**
	 * Tells whether the 2x2 block at (px, py) can shift one cell by a single unit step (vx, vy).
	 * The two cells of its leading edge must be inside the board, unoccupied, and hold tile 0, 3,
	 * 50 or 52.
	 */
	private boolean canMove(int px, int py, int vx, int vy)
	{
		if(px + vx < 0 || px + 1 + vx >= 26 || py + vy < 0 || py + 1 + vy >= 26) return false;

		int dx = 0, dy = 0, flank = 0;
		// Positive steps test the cell two ahead of the block's top-left, because the block spans
		// two cells. Example from (4, 6): right tests (6, 6) and (6, 7); left tests (3, 6) and (3,
		// 7); up tests (4, 5) and (5, 5).
		if(vx > 0) dx = 1;
		if(vy > 0) dy = 1;

		int xf = 0, yf = 0;
		if(vx != 0)
		{
			xf = px + vx + dx;
			yf = py + 1;
			flank = level.tiles[px + vx + dx][py + 1];
		}
		if(vy != 0)
		{
			xf = px + 1;
			yf = py + vy + dy;
			flank = level.tiles[px + 1][py + vy + dy];
		}
		int middle = level.tiles[px + vx + dx][py + vy + dy];
		boolean freeMiddle = ((occupancy[px + vx + dx][py + vy + dy] == 0) && (middle == 0 || middle == 3 || middle == 50 || middle == 52));
		boolean freeSide = ((occupancy[xf][yf] == 0) && (flank == 0 || flank == 3 || flank == 50 || flank == 52));
		if(freeMiddle && freeSide) return true;
		return false;
	}

	/**
	 * Only non-zero directions change lastHorizontal, so releasing a key keeps the existing axis
	 * priority.
	 */
	private void setDirX(int direction)
	{
		dirX = direction;
		if(direction != 0) lastHorizontal = true;
	}

	private void setDirY(int direction)
	{
		dirY = direction;
		if(direction != 0) lastHorizontal = false;
	}

	private void spawnTank()
	{
		// The countdown pauses at 20. That gate lets a spawn begin only when the cap allows and
		// enemies remain.
		if(spawnTimer > 0 && spawnTimer != 20) spawnTimer--;
		if(spawnTimer == 20)
		{
			int alive = countAliveTanks();
			// Cap on live enemies is 4 + level / 4, and never more than the 10 pool slots.
			// Example: level 9 allows 6.
			if(alive >= 4 + game.selectedLevel / 4 || alive == 10) return;
			int burst = level.totalCount();
			if(burst < 5) game.forwardAction(97);
			if(burst == 0) return;
			// Picks the spawn slot used by the warning, and moves the timer to 19 so the warning
			// runs down to 0.
			level.rollSlot();
			spawnTimer--;
		}
		if(spawnTimer == 0)
		{
			// Поиск свободного слота под появление новой цели
			int slot = level.tryPlace();
			// A negative result leaves spawnTimer at 0, so placement is retried every tick.
			if(slot < 0) return;
			ItemSlot spawnSlot = level.slots[slot];
			for(int i = 0; i < 10; i++)
			{
				Upgrade tank = tanks[i];
				if(!tank.active)
				{
					tank.spawn(spawnSlot.cellX, spawnSlot.cellY);
					tank.tier = level.placedTier;
					tank.hitsLeft = 1;
					// Tier 2 needs 3 hits, the others 1, and every tank past level 40 takes one
					// more.
					if(tank.tier == 2) tank.hitsLeft = 3;
					if(game.selectedLevel > 40) tank.hitsLeft++;
					// True when totalCount here returns 1, 5, 9 and so on. Example: 5 gives (5 -
					// 1) % 4 = 0.
					tank.carriesBonus = (level.totalCount() - 1) % 4 == 0;
					spawnTimer = ItemSlot.defaultTimeout;
					return;
				}
			}
		}
	}

	private int countAliveTanks()
	{
		int count = 0;
		for(int i = 0; i < 10; i++)
			if(tanks[i].active) count++;
		return count;
	}

	private void checkVictory()
	{
		int alive = 0;
		for(int i = 0; i < 10; i++)
		{
			if(tanks[i].active)
			{
				alive++;
			}
		}

		// Victory needs no live tanks and none left to spawn. The victoryTimer guard keeps a
		// running countdown from restarting.
		if(alive == 0 && victoryTimer == 0 && level.totalCount() == 0)
			victoryTimer = 50;
	}

	private void updateTanks()
	{
		if(freezeTimer > 0)
		{
			freezeTimer--;
			return;
		}
		for(int i = 0; i < 10; i++)
			if(tanks[i].active)
			{
				Upgrade tank = tanks[i];
				// Below 160 pixels wide, tanks other than tier 1 move only on even ticks, half
				// speed.
				if(super.width >= 160 || tank.tier == 1 || super.ticks % 2 != 1)
				{

					if(tank.dx != 0)
					{
						tank.offX += tank.dx;

						// Same zero-crossing clamp as the player, so tanks stop exactly at cell
						// boundaries where new decisions are made.
						if(tank.offX > 0 && tank.offX - tank.dx < 0) tank.offX = 0;
						if(tank.offX < 0 && tank.offX - tank.dx > 0) tank.offX = 0;
						if(tank.offX > cellWidth / 2)
						{
							// Called before posX or posY changes, so the cleared and marked
							// columns or rows are relative to the old cell.
							markOccupancy(tank);
							tank.posX++;
							tank.offX -= +cellWidth;
						}
						else if(tank.offX < -cellWidth / 2)
						{
							markOccupancy(tank);
							tank.posX--;
							tank.offX += cellWidth;
						}
					}
					else if(tank.dy != 0)
					{
						tank.offY += tank.dy;
						if(tank.offY > 0 && tank.offY - tank.dy < 0) tank.offY = 0;
						if(tank.offY < 0 && tank.offY - tank.dy > 0) tank.offY = 0;
						if(tank.offY > cellHeight / 2)
						{
							markOccupancy(tank);
							tank.posY++;
							tank.offY -= +cellHeight;
						}
						else if(tank.offY < -cellHeight / 2)
						{
							markOccupancy(tank);
							tank.posY--;
							tank.offY += cellHeight;
						}
					}

					// Firing and turning are decided only on exact cell alignment.
					if(tank.offX == 0 && tank.offY == 0)
					{
						int vx = 0, vy = 0;
						if(game.random.randomRange(0,10) > 3) fireTank(i);
						// Проверка возможности продолжения движения в текущем направлении
						if(tank.dx != 0 || tank.dy != 0)
						{
							// A random roll may force a fresh direction even when the path is
							// open; otherwise an open path keeps the tank going via continue.
							if(game.random.randomRange(0,4) != 0)
							{
								if(tank.dx > 0) vx = 1;
								else if(tank.dx < 0) vx = -1;
								if(tank.dy > 0) vy = 1;
								else if(tank.dy < 0) vy = -1;
								if(canMove(tank.posX, tank.posY, vx, vy))
								{
									continue;
								}
							}
						}

						// Блок поиска нового направления при невозможности продолжения текущего или в случайном порядке
						tank.dx = 0;
						tank.dy = 0;
						chooseTankDirection(tank);
					}
				}
			}
	}

	/**
	 * Patches occupancy during a tank's step. Moving right at posX 7, it clears column 6 in rows
	 * posY and posY + 1 and sets column 8 in both. Only the cleared line is bounds-checked.
	 */
	private void markOccupancy(Upgrade tank)
	{
		int vx = 0, vy = 0;
		if(tank.dx > 0) vx = 1;
		else if(tank.dx < 0) vx = -1;
		if(tank.dy > 0) vy = 1;
		else if(tank.dy < 0) vy = -1;
		if(tank.dx != 0)
		{
			if(tank.posX - vx >= 0 && tank.posX - vx < 26)
			{
				occupancy[tank.posX - vx][tank.posY] = 0;
				occupancy[tank.posX - vx][tank.posY + 1] = 0;
			}
			occupancy[tank.posX + vx][tank.posY] = 1;
			occupancy[tank.posX + vx][tank.posY + 1] = 1;
		}
		if(tank.dy != 0)
		{
			if(tank.posY - vy >= 0 && tank.posY - vy < 26)
			{
				occupancy[tank.posX][tank.posY - vy] = 0;
				occupancy[tank.posX + 1][tank.posY - vy] = 0;
			}
			occupancy[tank.posX][tank.posY + vy] = 1;
			occupancy[tank.posX + 1][tank.posY + vy] = 1;
		}
	}

	private void chooseTankDirection(Upgrade tank)
	{
		// Each open direction is recorded as -1 or 1, and closed ones stay 0.
		int vx = 0, vy = 0, vxp = 0, vyp = 0;

		// Проверка свободных направлений перемещения вокруг текущего положения танка
		if(canMove(tank.posX, tank.posY, -1, 0)) vx = -1;
		if(canMove(tank.posX, tank.posY, 1, 0)) vxp = 1;
		if(canMove(tank.posX, tank.posY, 0, -1)) vy = -1;
		if(canMove(tank.posX, tank.posY, 0, 1)) vyp = 1;
			tank.roll(vx, vxp, vy, vyp);
			// Множитель скорости танка
			vx = tank.multiplier();
			if(tank.dx != 0) tank.dx *= vx;
			if(tank.dy != 0) tank.dy *= vx;
			if(tank.dy > 0) tank.direction = 0;
			if(tank.dy < 0) tank.direction = 1;
			if(tank.dx < 0) tank.direction = 2;
			if(tank.dx > 0) tank.direction = 3;
	}

	private void fireTank(int who)
	{
		Upgrade tank = tanks[who];
		// One shot per enemy: countShotsOf matches owner to the pool index and also counts spent
		// shots.
		int count = countShotsOf(who);
		if(count >= 1) return;
		for(int i = 0; i < 12; i++)
			if(!shots[i].active)
			{
				shots[i].moveFrom(tank, false, tank.direction, cellWidth, cellHeight);
				shots[i].owner = who;
				return;
			}
	}

	private void updateBonuses()
	{
			for(int i = 0; i < 5; i++)
			{
				Shot bonus = bonuses[i];
				if(bonus.alive)
				{
					bonus.timeLeft--;
					if(bonus.timeLeft <= 0) bonus.alive = false;
					else
					{
						int vx = bonus.cellX - player.posX;
						int vy = bonus.cellY - player.posY;
						// The pickup triggers when the top-left cells are within one cell on both
						// axes, so the two 2x2 blocks overlap.
						if(vx >= -1 && vx <= 1 && vy >= -1 && vy <= 1)
						{
							bonus.alive = false;
							game.score += 500;
							switch(bonus.kind)
							{
							case 0:
								game.lives++;
								break;
							case 1:
								// Увеличение уровня ускорения игрока (максимум до уровня 3)
								if(game.upgrade < 3)
									game.upgrade++;
								break;
							case 2:
								destroyTanks();
								break;
							case 3:
								freezeEnemies();
								break;
							case 4:
								fortifyBase(true);
								break;
							case 5:
								activateShield();
								break;
							}
							game.vibrate();
						}
					}
				}
			}
	}

	private void activateShield()
	{
		shielded = true;
		shieldTimer = 400;
	}

	private void freezeEnemies()
	{
		freezeTimer = 400;
	}

	private void fortifyBase(boolean steel)
	{
		// Обкладка базы кирпичом (1) или сталью (2)
		int tile = 1;
		if(steel) tile = 2;
		// For every cell found holding 51 during the scan, level.fillRect covers the 3x3 area
		// around it with the tile. The cached terrain is then repainted.
		for(int i = 0; i < 26; i++)
			for(int j = 0; j < 26; j++)
			{
				if(level.tiles[i][j] == 51) level.fillRect(i - 1, j - 1, 3, 3, tile);
			}
		paintTerrain(background.getGraphics());
		// Only steel is timed; tick calls fortifyBase(false) when the timer ends, which lays
		// brick.
		if(steel) fortifyTimer = 400;
	}

	private void destroyTanks()
	{
		for(int i = 0; i < 10; i++)
		{
			Upgrade tank = tanks[i];
			if(tank.active)
			{
				// Tanks destroyed here do not drop bonuses, unlike those killed in checkShotHits.
				game.score += tank.points();
				tank.active = false;
				addExplosion(boardX + tank.posX * cellWidth + cellWidth + tank.offX, boardY + tank.posY * cellHeight + cellHeight + tank.offY);
				// Снаряд на месте уничтоженного танка
				for(int j = 0; j < 12; j++)
				{
					// Takes a free shot slot at the tank and starts its countdown at once; with no
					// free slot, nothing is taken.
					if(!shots[j].active)
					{
						shots[j].moveFrom(tank, false, tank.direction, 0, 0);
						shots[j].startCountdown();
						break;
					}
				}
			}
		}
	}

	private void rebuildOccupancy()
	{
		for(int j = 0; j < 26; j++)
			for(int i = 0; i < 26; i++)
			{
				occupancy[i][j] = 0;
			}
		for(int i = 0; i < 10; i++)
		{
			Upgrade tank = tanks[i];
			if(tank.active)
			{
				occupancy[tank.posX][tank.posY] = 1;
				occupancy[tank.posX + 1][tank.posY] = 1;
				occupancy[tank.posX][tank.posY + 1] = 1;
				occupancy[tank.posX + 1][tank.posY + 1] = 1;
			}
		}
		// The player's block is marked too, so enemies cannot drive into it, and canMove for the
		// player only tests cells outside its own block.
		occupancy[player.posX][player.posY] = 1;
		occupancy[player.posX + 1][player.posY] = 1;
		occupancy[player.posX][player.posY + 1] = 1;
		occupancy[player.posX + 1][player.posY + 1] = 1;
	}

	private void updateShots()
	{
		boolean hit = false;
		for(int i = 0; i < 12; i++)
			if(shots[i].active)
			{
				Mover shot = shots[i];
				// The countdown advances every tick, whether or not the shot is spent.
				shot.tickCountdown();
				hit = false;
				if(!shot.spent)
				{
					// Взаимное уничтожение встретившихся снарядов
					for(int k = 0; k < 12; k++)
						if(k != i && shots[k].active)
						{
							Mover other = shots[k];
							// Two shots in the same cell cancel: the other is freed at once, and
							// this one gets a zero countdown so the release check below can free
							// it in this pass.
							if(shot.posX == other.posX && shot.posY == other.posY)
							{
								shot.startCountdown();
								other.startCountdown();
								shot.countdown = 0;
								other.countdown = 0;
								other.active = false;
								other.spent = false;
								other.fromPlayer = false;
								break;
							}
						}
				}
				// Обновление позиции снаряда
				if(!shot.spent)
				{
					int speed = baseSpeed;
					if(shot.fromPlayer && game.upgrade >= 1) speed = boostSpeed;
					shot.offX += shot.dx * speed;
					shot.offY += shot.dy * speed;
					if(shot.dx > 0)
					{
						// Shots roll over at half a cell like tanks, but with no zero-crossing
						// clamp.
						if(shot.offX > cellWidth / 2)
						{
							shot.posX++;
							shot.offX -= +cellWidth;
						}
					}
					else if(shot.dx < 0)
					{
						if(shot.offX < -cellWidth / 2)
						{
							shot.posX--;
							shot.offX += cellWidth;
						}
					}
					if(shot.dy > 0)
					{
						if(shot.offY > cellHeight / 2)
						{
							shot.posY++;
							shot.offY -= +cellHeight;
						}
					}
					else if(shot.dy < 0)
					{
						if(shot.offY < -cellHeight / 2)
						{
							shot.posY--;
							shot.offY += cellHeight;
						}
					}

					hit = false;
					// Leaving the board counts as a hit. Example with cellWidth 9: posX 0 and offX
					// -5 gives posX -1, clamped back to 0.
					if(shot.posX < 0)
					{
						shot.posX = 0;
						shot.offX = 0;
						hit = true;
					}
					if(shot.posX >= 26)
					{
						shot.posX = 25;
						shot.offX = 0;
						hit = true;
					}
					if(shot.posY < 0)
					{
						shot.posY = 0;
						shot.offY = 0;
						hit = true;
					}
					if(shot.posY >= 26)
					{
						shot.posY = 25;
						shot.offY = 0;
						hit = true;
					}

					// After an edge hit, the short-circuit skips the terrain and tank checks.
					if(hit || moveShot(shot))
					{
						shot.startCountdown();
						addExplosion(boardX + shot.posX * cellWidth + cellWidth + shot.offX, boardY + shot.posY * cellHeight + cellHeight + shot.offY);
					}
					
				}
				if(shot.spent)
				{
					if(shot.countdown == 0)
					{
						shot.active = false;
						shot.spent = false;
						shot.fromPlayer = false;
					}
				}
			}
	}

	private boolean moveShot(Mover shot)
	{
		// The path is checked first, so a shot can break a wall and hit a tank in the same step.
		boolean hit = checkShotPath(shot);

		return checkShotHits(shot) || hit;
	}

	private int countPlayerShots()
	{
		int count = 0;
		for(int i = 0; i < 12; i++)
			if(shots[i].active && shots[i].fromPlayer && !shots[i].spent)
				count++;
		return count;
	}

	private int countShotsOf(int who)
	{
		int count = 0;
		for(int i = 0; i < 12; i++)
			if(shots[i].active && !shots[i].fromPlayer)
				if(shots[i].owner == who) count++;
		return count;
	}

	private void fire()
	{
		if(game.lives < 0) return;
		int rate = 1;
		// One live player shot at a time, two from upgrade 2.
		if(game.upgrade >= 2) rate = 2;
		int count = countPlayerShots();
		if(count >= rate) return;
		for(int i = 0; i < 12; i++)
			if(!shots[i].active)
			{
				shots[i].moveFrom(player, true, facing, cellWidth, cellHeight);
				return;
			}
	}

	private boolean checkShotHits(Mover shot)
	{
		boolean hit = false;
		if(shot.spent) return false;
		// A shot covers two cells: its own, plus the one to the right for vertical shots or the
		// one below for horizontal ones. In column or row 25 there is no second cell (sx stays
		// -1).
		int i = shot.posX, j = shot.posY, sx = -1, sy = -1;
		if(shot.dy != 0 && shot.posX < 25)
		{
			sx = shot.posX + 1;
			sy = shot.posY;
		}
		if(shot.dx != 0 && shot.posY < 25)
		{
			sx = shot.posX;
			sy = shot.posY + 1;
		}
		// Проверка попадания снаряда игрока в танки
		for(int k = 0; k < 10; k++)
		{
			Upgrade tank = tanks[k];
			// Only player shots damage tanks, so enemy fire passes through other enemies.
			if(!tank.active || !shot.fromPlayer) continue;
			for(int p = tank.posX; p < tank.posX + 2; p++)
			{
				// Once a tank is hit, the remaining tanks are skipped, so one shot damages at most
				// one tank.
				if(hit) break;
				for(int q = tank.posY; q < tank.posY + 2; q++)
				{
					if((p == i && q == j) || (p == sx && q == sy))
					{
						tank.hitsLeft--;
						if(tank.hitsLeft <= 0)
						{
							// Удаление танка из действия, добавление в игровой счёт очков
							game.score += tank.points();
							tank.active = false;
							addExplosion(boardX + tank.posX * cellWidth + cellWidth + tank.offX, boardY + tank.posY * cellHeight + cellHeight + tank.offY);
							if(tank.carriesBonus) spawnBonus(tank.posX, tank.posY);
						}
						hit = true;
						game.vibrate();
						break;
					}
				}
			}
		}

		if(!shot.fromPlayer)
		{
			// Проверка попадания вражеского снаряда в игрока
			for(int p = player.posX; p < player.posX + 2; p++)
			{
				if(hit) break;
				for(int q = player.posY; q < player.posY + 2; q++)
				{
					if((p == i && q == j) || (p == sx && q == sy))
					{
						// A shielded player still absorbs the shot (hit is true), but loses no
						// life.
						if(!shielded && game.lives >= 0) killPlayer();
						hit = true;
						break;
					}
				}
			}
		}
		return hit;
	}

	private void spawnBonus(int cellX, int cellY)
	{
		for(int i = 0; i < 5; i++)
			if(!bonuses[i].alive)
			{
				bonuses[i].cellX = cellX;
				bonuses[i].cellY = cellY;
				// kind indexes bonusImages and the switch in updateBonuses. With all 5 slots busy,
				// the bonus is dropped.
				bonuses[i].kind = game.random.randomRange(0, 5);
				bonuses[i].alive = true;
				// Время жизни бонуса
				bonuses[i].timeLeft = 200;
				return;
			}
	}

	private void killPlayer()
	{
		blastX = boardX + player.posX * cellWidth + cellWidth;
		blastY = boardY + player.posY * cellHeight + cellHeight;
		// Losing a life also costs one upgrade level.
		game.lives--;
		if(game.upgrade > 0) game.upgrade--;
        // Деактивация автоматического ведения огня при потере танка игроком
        if(game.lives >= 0)
        {
            autoFire = false;
            player.spawn(level.startX, level.startY);
            facing = 1;
            dirX = 0;
            dirY = 0;
            shielded = true;
            shieldTimer = 75;
        } 
        if(game.lives < 0)
        {
            // With no lives left, the game-over sequence starts once; tick then stops moving the
            // player.
            if(gameOverTimer == 0) gameOverTimer = 1;
        }
    }

	private void fillCell(Graphics g, int x, int y)
	{
		g.setColor(0x2a2a13);
		// Erases a destroyed tile in the cached terrain with the ground colour fillQuarter uses.
		g.fillRect(boardX + x * cellWidth + shakeX, boardY + y * cellHeight + shakeY, cellWidth, cellHeight);
	}

	private void setBlastAt(int x, int y)
	{
		blastX = boardX + x * cellWidth;
		blastY = boardY + y * cellHeight;
		// Moves the blast towards the base's centre. Example: hitting the top-left of a 2x2 base
		// adds a cell on each axis; hitting its bottom-right adds none, since that cell's corner
		// is already the centre.
		if(x < 25 && level.tiles[x + 1][y] == 51) blastX += +cellWidth;
		if(y < 25 && level.tiles[x][y + 1] == 51) blastY += +cellHeight;
	}

	/**
	 * Returns true when the cell stops the shot. Brick breaks; steel breaks only under a player
	 * shot at upgrade 3; the base ends the game. Other tiles let it pass.
	 */
	private boolean hitCell(Mover shot, int i, int j)
	{
		if(level.tiles[i][j] == 1)
		{
			level.tiles[i][j] = 0;
			fillCell(background.getGraphics(), i, j);
			return true;
		}
		else if(level.tiles[i][j] == 2)
		{
			if(game.upgrade == 3 && shot.fromPlayer)
			{
				level.tiles[i][j] = 0;
				fillCell(background.getGraphics(), i, j);
			}
			return true;
		}
		else if(level.tiles[i][j] == 51)
		{
			if(gameOverTimer == 0)
			{
				// Взрыв базы
				setBlastAt(i, j);
				gameOverTimer = 1;
				// Hitting the base costs all lives, and progress is saved at once.
				game.lives = -1;
				game.saveProgress();
			}
			return true;
		}
		return false;
	}

	private boolean checkShotPath(Mover shot)
	{
		boolean moved = false;
		if(shot.spent) return false;
		int i = shot.posX, j = shot.posY;
		// hitCell is called before the || in each expression, so both cells are damaged even when
		// the first one stops the shot.
		moved = hitCell(shot, i, j);
		if(shot.dy != 0 && shot.posX < 25)
		{
			// Движение по вертикали
			moved = hitCell(shot, i + 1, j) || moved;
		}
		else if(shot.dx != 0 && shot.posY < 25)
		{
			// Движение по горизонтали
			moved = hitCell(shot, i, j + 1) || moved;
		}
		// Дополнительное разрушение при максимальном улучшении
		if(game.upgrade == 3 && shot.fromPlayer && moved)
		{
			if(shot.posX + shot.dx < 26 && shot.posY + shot.dy < 26 && shot.posX + shot.dx >= 0 && shot.posY + shot.dy >= 0)
				moved = hitCell(shot, shot.posX + shot.dx, shot.posY + shot.dy) || moved;
			if(shot.dy != 0 && shot.posX < 25 && shot.posY + shot.dy >= 0 && shot.posY + shot.dy < 26)
			{
				moved = hitCell(shot, shot.posX + 1, shot.posY + shot.dy) || moved;
			}
			else if(shot.dx != 0 && shot.posY < 25 && shot.posX + shot.dx >= 0 && shot.posX + shot.dx < 26)
			{
				moved = hitCell(shot, shot.posX + shot.dx, shot.posY + 1) || moved;
			}
		}
		return moved;
	}

	public final void tick()
	{
		// The base tick runs even while paused; all game updates below are skipped.
		super.tick();
		if(paused) return;

		if(shielded && shieldTimer > 0)
		{
			shieldTimer--;
			if(shieldTimer == 0) shielded = false;
		}
		if(fortifyTimer > 0)
		{
			fortifyTimer--;
			if(fortifyTimer == 0) fortifyBase(false);
		}

		// Пересборка матрицы занятости клеток для быстрой проверки коллизий
		rebuildOccupancy();
		updateTanks();
		spawnTank();
		// Управление корпусом и ведение огня
		if(game.lives >= 0)
		{
			movePlayer();
			if(autoFire && super.ticks % 3 == 0)
			{
				// Автоматическое ведение огня при включённой соответствующей опции
				fire();
			}
		}
		updateBonuses();
		updateShots();
		checkVictory();

		// Checked before the decrement, so the next level loads when the timer would reach 0.
		// resetLevel clears victoryTimer, so the decrement below is skipped.
		if(victoryTimer == 1)
			advanceLevel();

		if(gameOverTimer > 0)
			gameOverTimer++;
		if(introTimer > 0)
			introTimer--;
		if(victoryTimer > 0)
			victoryTimer--;
	}


	// Обработка действий ввода
	public final void onAction(int button)
	{
		// button is matched against both Canvas game actions and key characters.
		switch(button)
		{
			case Canvas.UP:
				setDirY(-1);
				break;
			case Canvas.DOWN:
				setDirY(1);
				break;
			case Canvas.LEFT:
				setDirX(-1);
				break;
			case Canvas.RIGHT:
				setDirX(1);
				break;
			case Canvas.FIRE:
				fire();
				break;
			case '#':
				paused = !paused;
				break;
			case '*':
				// Toggles auto fire and also fires once; onRelease turns auto fire off again, so
				// it lasts while the key is held.
				autoFire = !autoFire;
				fire();
				break;
			case '0':
				// Clears every live enemy and gives a 400-tick shield.
				destroyTanks();
				activateShield();
				break;
		}
	}

	public final void onRelease(int button)
	{
		// Отключение движения в соответствующем направлении при отпускании кнопки
		switch(button)
		{
			case Canvas.UP:
				// A release stops motion only if the tank is not moving the opposite way. Example:
				// hold left, press right, release left: dirX is 1, so the tank keeps moving right.
				if(dirY != 1) setDirY(0);
				break;
			case Canvas.DOWN:
				if(dirY != -1) setDirY(0);
				break;
			case Canvas.LEFT:
				if(dirX != 1) setDirX(0);
				break;
			case Canvas.RIGHT:
				if(dirX != -1) setDirX(0);
				break;
			case '*':
				autoFire = false;
				break;
			case '#':
				break;
		}
	}
}
