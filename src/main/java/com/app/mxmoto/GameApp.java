/*
 * Acts as the libGDX game root. It installs the score listener and starts on the main menu. Each
 * frame it updates and draws the current screen, and replaces that screen when it reports it is
 * finished. Every screen is cast to BaseScreen, so setScreen must only receive BaseScreen
 * subclasses. Resize, pause and resume are passed to the current screen only after create has run.
 */
package com.app.mxmoto;

import com.app.mxmoto.callback.ValueCallback;
import com.app.mxmoto.game.BaseScreen;
import com.app.mxmoto.game.GameScreen;
import com.app.mxmoto.game.MainMenu;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public final class GameApp extends Game {
        private AdController adController;
        /**
         * Set at the end of create, so resize, pause and resume do not call methods on the null
         * screen that exists before the first setScreen.
         */
        private boolean created = false;
        private ValueCallback scoreListener;

        public GameApp(AdController adController, ValueCallback scoreListener) {
                this.adController = adController;
                this.scoreListener = scoreListener;
        }

        @Override
        public final void create() {
                // Stored on the static bridge, so game code can report scores without holding a
                // reference to this object.
                ScoreBridge.setScoreListener(scoreListener);
                setScreen(new MainMenu(adController));

                created = true;
        }

        @Override
        public final void dispose() {
        }

        @Override
        public final void render() {
                BaseScreen screen = (BaseScreen) super.getScreen();
                // Update runs before render with the same frame delta, so each frame draws the
                // state it has just advanced to.
                screen.update(Gdx.graphics.getDeltaTime());
                screen.render(Gdx.graphics.getDeltaTime());
                if (screen.isFinished()) {
                        // Id 4 opens a game screen, while id 1 and any other id return to the main
                        // menu. In each case the finished screen is disposed before its
                        // replacement is set.
                        switch (screen.getNextScreenId()) {
                        case 1:
                                screen.dispose();
                                setScreen(new MainMenu(adController));
                                break;
                        case 4:
                                screen.dispose();
                                setScreen(new GameScreen(adController));
                                break;
                        default:
                                screen.dispose();
                                setScreen(new MainMenu(adController));
                                break;
                        }
                }
        }

        @Override
        public final void resize(int width, int height) {
                if (created) {
                        ((BaseScreen) super.getScreen()).resize(width, height);
                }
        }

        @Override
        public final void pause() {
                if (created) {
                        ((BaseScreen) super.getScreen()).pauseGame(true, true);
                }
        }

        @Override
        public final void resume() {
                if (created) {
                        ((BaseScreen) super.getScreen()).resumeGame();
                }
        }
}
