public final class ScreenManager extends GameCanvas {

	private SplashScreen splash = null;
	private LoadingScreen about = null;
	private MenuScreen mainMenu = null;
	private TextScreen textScreen = null;
	private BattleField levelScreen = null;
	private LevelMenu extraScreen = null;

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
				if(this.about == null) {
					this.about = new LoadingScreen();
				}

				setScreen(this.about);
				return;

			case 2:
				super.game.init();
				if(this.mainMenu == null) {
					this.mainMenu = new MenuScreen();
				}

				setScreen(this.mainMenu);
				return;

			case 3:
				if(super.screen == this.about || super.screen == this.splash) {
					break;
				}

				if(this.mainMenu == null) {
					this.mainMenu = new MenuScreen();
				}

				setScreen(this.mainMenu);
				return;

			case 11:
				if(this.levelScreen == null) {
					this.levelScreen = new BattleField();
				}

				setScreen(this.levelScreen);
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
				if(this.extraScreen == null) {
					this.extraScreen = new LevelMenu();
				}

				setScreen(this.extraScreen);
		}
	}

}
