/**
 * Switches the canvas between screens on numeric action codes, creating the other screens on first
 * use and reusing them afterwards; setScreen resets a screen before making it current. initScreen
 * registers this object as the game's controller and shows the splash screen. Code 0 saves
 * progress and ends the MIDlet, 1 shows loading, and 2 re-initialises the game then shows the
 * menu. Code 3, also sent by quit, returns to the menu except from the loading or splash screen.
 * Code 11 shows the battle field, 15 the game's error text, 16 credits with '#' line breaks, and
 * 17 the level menu; others are ignored.
 */
public final class ScreenManager extends GameCanvas {

	private SplashScreen splash = null;
	private LoadingScreen loading = null;
	private MenuScreen mainMenu = null;
	private TextScreen textScreen = null;
	private BattleField battleField = null;
	private LevelMenu levelMenu = null;

	public final void initScreen() {
		super.game.controller = this;
		this.splash = new SplashScreen();
		setScreen(this.splash);
	}

	public final void quit() {
		pressAction(3);
	}

	private void setScreen(Screen screen) {
		screen.reset();
		super.screen = screen;
	}

	public final void pressAction(int action) {
		switch(action) {
			
			case 0:
				super.game.saveProgress();
                                super.game.midlet.notifyDestroyed();
				return;
                            
			case 1:
				if(this.loading == null) {
					this.loading = new LoadingScreen();
				}

				setScreen(this.loading);
				return;

			case 2:
				super.game.init();
				if(this.mainMenu == null) {
					this.mainMenu = new MenuScreen();
				}

				setScreen(this.mainMenu);
				return;

			case 3:
				if(super.screen == this.loading || super.screen == this.splash) {
					break;
				}

				if(this.mainMenu == null) {
					this.mainMenu = new MenuScreen();
				}

				setScreen(this.mainMenu);
				return;

			case 11:
				if(this.battleField == null) {
					this.battleField = new BattleField();
				}

				setScreen(this.battleField);
				return;

			case 15:
				if(this.textScreen == null) {
					this.textScreen = new TextScreen();
				}

				this.textScreen.setText(super.game.errorMessage);
				setScreen(this.textScreen);
				break;

			case 16:
				if(this.textScreen == null) {
					this.textScreen = new TextScreen();
				}

				this.textScreen.setText(new StringBuffer().append("Разработчик игры:#Компания GameStudio#").append("WAP.GAMESTUDIO.EXAMPLE").toString());
				setScreen(this.textScreen);
				return;

			case 17:
				if(this.levelMenu == null) {
					this.levelMenu = new LevelMenu();
				}

				setScreen(this.levelMenu);
		}
	}

}
