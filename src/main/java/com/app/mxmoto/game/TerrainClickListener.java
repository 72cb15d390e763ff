/*
 * Handles taps on a terrain card. Touch down marks tapPending, and a drag of more than 10 units
 * cancels it. Release of a tap that is still pending builds the stage select page for that
 * terrain's five stage ids, shows it, and sets menuState to 2, so back returns to terrain select.
 */
package com.app.mxmoto.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

final class TerrainClickListener extends InputListener {

	final MainMenu menu;
	private final int index;
	float dragStartX, dragStartY;

	TerrainClickListener(MainMenu m, int i) {
		menu = m;
		index = i;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		// Returning false while loading means this listener gets no drag or release for that
		// touch.
		if (menu.loading)
			return false;
		menu.loadTimer = 0;
		menu.tapPending = true;
		dragStartX = x;
		dragStartY = y;
		return true;
	}

	@Override
	public final void touchDragged(InputEvent event, float x, float y, int pointer) {
		if (Math.abs(dragStartX - x) > 10 || Math.abs(dragStartY - y) > 10) {
			menu.tapPending = false;
		}
	}

	@Override
	public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		// loadTimer is reset on every release, even one that turns out to be cancelled.
		menu.loadTimer = 0;
		if (!menu.tapPending)
			return;
		if (index >= 0 && index < 5)
			menu.selectedTerrain = index;
		else {
			menu.tapPending = false;
			return;
		}
		menu.clickSound.play(menu.settings.getSoundVolume());
		menu.tapPending = false;

		Table stageTable = new Table();

		// Card 2 gives ids 10 to 14, shown as stages 1 to 5.
		int start = menu.selectedTerrain * 5;
		int end = menu.selectedTerrain * 5 + 5;
		stageTable.row();
		String displayText = "1";
		String skinStyle = "stage-select";
		// Two staggered rows. Row 0 holds offsets 0, 2 and 4, and row 1 holds offsets 1 and 3
		// after a leading blank. Each tile except the last id is followed by a blank 128x105 cell,
		// so the rows read T B T B T and B T B T B.
		for (int i = 0; i < 2; i++) {
			for (int j = start; j < end; j++) {
				if ((i % 2 == 0 && (j - start) % 2 == 0)
						|| ((i % 2 == 1 && (j - start) % 2 == 1))) {
					// An unlocked stage shows its number and best time. A locked stage shows a
					// lock only when the previous id is also locked, so the first locked stage
					// after an unlocked one, or the terrain's first stage, still shows its number.
					if (menu.settings.isSceneUnlocked(j)) {
						displayText = String.valueOf(j + 1 - start) + "\n"
								+ MainMenu.formatTime(menu.settings.getSceneScore(j));
						skinStyle = "stage-select";
					} else {
						if (j > start && !menu.settings.isSceneUnlocked(j - 1)) {
							skinStyle = "stage-lock";
							displayText = null;
						} else {
							displayText = String.valueOf(j + 1 - start);
							skinStyle = "stage-select";
						}
					}
					TextButton scene = new TextButton(displayText, menu.skin, skinStyle);
					scene.addListener(new TileTouchListener(menu, j, start, end));
					stageTable.add(scene).size(128, 105);
					if (j < end - 1)
						stageTable.add().size(128, 105);
				}
			}
			if (i % 2 == 0) {
				stageTable.row();
				stageTable.add().size(128, 105);
			} else
				stageTable.row();
		}
		// Detaches the previous pane's content before a new pane is made.
		if (menu.stageScroll != null)
			menu.stageScroll.clear();
		menu.stageScroll = new ScrollPane(stageTable, menu.skin);
		// Allows horizontal scrolling only.
		menu.stageScroll.setScrollingDisabled(false, true);
		menu.stageScroll.setFillParent(true);
		menu.stage.setViewport(800.0f, 480.0f, true);
		menu.tapPending = false;
		menu.stage.clear();
		menu.stage.addActor(menu.stageScroll);
		menu.stage.addActor(menu.titleTable);
		menu.stage.addActor(menu.backTable);
		menu.stage.addActor(menu.moreTable);
		menu.stage.addListener(new StageBackKeyListener(menu));
		Gdx.input.setInputProcessor(menu.stage);
		menu.menuState = 2;
	}
}
