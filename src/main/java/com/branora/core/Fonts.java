package com.branora.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Singleton font container managing game fonts.
 * Loads fonts from assets or falls back to default fonts.
 *
 * <p>Fonts include:
 * <ul>
 *   <li>normalFont - General text display</li>
 *   <li>timeFont - Timer and score display</li>
 * </ul>
 */
public final class Fonts {

	// ==================== Singleton ====================

	/** Singleton instance */
	private static Fonts instance = null;

	// ==================== Font Resources ====================

	/** Normal font for general text */
	private static BitmapFont normalFont = null;
	/** Time font for timer/score display */
	private static BitmapFont timeFont = null;

	/**
	 * Gets the singleton instance.
	 * Loads fonts on first call.
	 *
	 * @return The singleton instance
	 */
	public static Fonts getInstance(){
		// The fonts are static fields, so the getters return null and setFontScale fails until
		// this has run once. First creation takes no lock.
		if(instance == null){
			instance = new Fonts();

			// Load normal font
			if(Gdx.files.internal("data/font/normal.fnt").exists()){
				// false means the glyphs are not flipped for a y-down camera.
				normalFont = new BitmapFont(Gdx.files.internal("data/font/normal.fnt"), false);
			}else {
				// Falls back to the library's built-in font when the asset is absent.
				normalFont = new BitmapFont();
			}

			// Load time font
			if(Gdx.files.internal("data/font/timeFont.fnt").exists()){
				timeFont = new BitmapFont(Gdx.files.internal("data/font/timeFont.fnt"), false);
				// Only the loaded time font gets an explicit colour; the fallback keeps its
				// default.
				timeFont.setColor(Color.WHITE);
			}else {
				timeFont = new BitmapFont();
			}

			// Enable linear filtering
			normalFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			timeFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}

		return instance;
	}

	// ==================== Font Access ====================

	/**
	 * Gets the normal font for general text display.
	 *
	 * @return The normal BitmapFont
	 */
	public static BitmapFont getNormalFont() {
		return normalFont;
	}

	/**
	 * Gets the time font for timer/score display.
	 *
	 * @return The time BitmapFont
	 */
	public static BitmapFont getTimeFont() {
		return timeFont;
	}

	/**
	 * Sets the scale for both fonts from the smaller of the two values.
	 * The time font gets 0.6 of that scale.
	 *
	 * @param scaleX The screen's width over the 800-unit layout width
	 * @param scaleY The screen's height over the 480-unit layout height
	 */
	public static void setFontScale(float scaleX, float scaleY) {
		float scale = Math.min(scaleX, scaleY);
		// Example: (1.5, 1.2) gives a normal scale of 1.2 and a time scale of 0.72.
		timeFont.setScale(scale * 0.6f);
		normalFont.setScale(scale);
	}
}
