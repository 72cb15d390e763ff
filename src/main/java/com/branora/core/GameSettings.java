package com.branora.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Singleton managing game settings and score persistence.
 * Handles volume, control mode, accelerometer settings, and level high scores.
 *
 * <p>Settings are persisted using Libgdx Preferences.
 * Score data is guarded by a hash check stored alongside it.
 */
public final class GameSettings {

	// ==================== Singleton ====================

	/** Singleton instance */
	private static GameSettings instance = null;

	// ==================== Audio Settings ====================

	/** Music volume level */
	private float musicVolume = 1.0f;
	/** Sound effect volume level */
	private float soundVolume = 1.0f;

	// ==================== Control Settings ====================

	/** Control mode */
	private int controlMode = 1;
	/** Accelerometer adjustment value */
	private float accelerometerAdjust = 0;
	/** Accelerometer sensitivity multiplier */
	private float accelerometerSensitivity = 10;

	// ==================== Score Data ====================

	/** Array of scores for each level (-1 means no score) */
	private float[] sceneScores = new float[100];

	// ==================== Persistence ====================

	/** Settings preferences store */
	private Preferences settingsPrefs;
	/** Score preferences store */
	private Preferences scenePrefs;

	/**
	 * Private constructor for singleton.
	 * Opens the preference stores.
	 */
	private GameSettings() {
		// These store names hold all saved data; renaming either one starts from empty
		// preferences.
		settingsPrefs = Gdx.app.getPreferences("mxsetting");
		scenePrefs = Gdx.app.getPreferences("mxscene");
	}

	/**
	 * Loads stored settings from preferences.
	 */
	private void loadSettings() {
		// Keys must match save() exactly, spelling included. These defaults apply on first run,
		// not the field initializers, because getInstance always calls this.
		musicVolume = settingsPrefs.getFloat("musicvol", 0.6f);
		soundVolume = settingsPrefs.getFloat("soundvol", 0.6f);
		controlMode = settingsPrefs.getInteger("controlmode", 1);
		accelerometerAdjust = settingsPrefs.getFloat("accelermetoradj", 0f);
		accelerometerSensitivity = settingsPrefs.getFloat("accelermetorsensiv", 10f);
	}

	// ==================== Singleton Access ====================

	/**
	 * Gets the singleton instance.
	 * Creates and initializes settings on first call.
	 *
	 * @return The singleton instance
	 */
	public static GameSettings getInstance(){

		// Lazy creation without locking, so first access should come from one thread.
		if(instance == null){
			instance = new GameSettings();
			instance.loadSettings();

			// Load scene scores
			for(int i = 0;i < instance.sceneScores.length;i ++){
				// A missing key reads as -1, the no-score marker.
				instance.sceneScores[i] = instance.scenePrefs.getFloat("scene" + String.valueOf(i),-1);
			}

			// Verify the stored checksum; reset all scores if it does not match
			String stateInfo = "has";
			// Checksum input is "has" plus every positive score in index order, in float-to-string
			// form; a single score of 12.5 gives "has12.5". Changing this format or the 11384
			// offset resets all saved scores on the next launch.
			for(int i = 0;i < instance.sceneScores.length;i ++){
				if(instance.sceneScores[i] > 0){
					stateInfo += instance.sceneScores[i];
				}
			}
			// On a fresh install "finalstate" is absent and reads -1, so the reset runs then too.
			// The checksum itself is not rewritten here.
			if(stateInfo.hashCode() - 11384 != instance.scenePrefs.getInteger("finalstate", -1)){
				for(int i = 0;i < instance.sceneScores.length;i ++){
					instance.sceneScores[i] = -1;
					instance.scenePrefs.putFloat("scene" + String.valueOf(i),-1);
				}
				instance.scenePrefs.flush();
			}
		}

		return instance;
	}

	// ==================== Score Queries ====================

	/**
	 * Checks if a scene is unlocked (has a valid score).
	 *
	 * @param sceneIndex The scene index to check
	 * @return true if the scene is unlocked
	 */
	public final boolean isSceneUnlocked(int sceneIndex) {
		// Only scores above 0 count; 0 and -1 both mean locked.
		return sceneIndex >=0 && sceneIndex < sceneScores.length && sceneScores[sceneIndex] > 0;
	}

	/**
	 * Gets the score for a specific scene.
	 *
	 * @param sceneIndex The scene index
	 * @return The score, or -1 if the index is out of range
	 */
	public final float getSceneScore(int sceneIndex) {
		return (sceneIndex >=0 && sceneIndex < sceneScores.length)? sceneScores[sceneIndex] : -1;
	}

	/**
	 * Updates the score for a scene if the new score is better.
	 * Lower scores are better.
	 *
	 * @param sceneIndex The scene index
	 * @param score The new score
	 */
	public final void updateSceneScore(int sceneIndex, float score) {
		// Lower wins; an empty slot (0 or below) takes any positive score.
		if(sceneIndex >=0 && sceneIndex < sceneScores.length &&
		   (score < sceneScores[sceneIndex] || (sceneScores[sceneIndex] <= 0  && score > 0))){
			sceneScores[sceneIndex] = score;

			// Store the checksum together with the score
			String stateInfo = "has";
			// Recomputed after the in-memory write so the checksum covers the new score. Both
			// values are put before one flush so they persist together.
			for(int i = 0;i < sceneScores.length;i ++){
				if(sceneScores[i] > 0){
					stateInfo += sceneScores[i];
				}
			}
			scenePrefs.putInteger("finalstate", stateInfo.hashCode() - 11384);
			scenePrefs.putFloat("scene" + String.valueOf(sceneIndex), score);
			scenePrefs.flush();
		}
	}

	/**
	 * Checks if a score is better than the current best.
	 *
	 * @param sceneIndex The scene index
	 * @param score The score to check
	 * @return true if this is a new best score
	 */
	public final boolean isBetterScore(int sceneIndex, float score){
		return (sceneIndex >=0 && sceneIndex < sceneScores.length) &&
		((score < sceneScores[sceneIndex]) || (sceneScores[sceneIndex] < 0 && score > 0));
	}

	/**
	 * Checks if a range of scenes is all unlocked.
	 *
	 * @param startIndex Start scene index
	 * @param endIndex End scene index
	 * @return true if all scenes in range are unlocked
	 */
	public final boolean isRangeUnlocked(int startIndex, int endIndex){
		boolean isUnlocked = false;
		// The loop treats endIndex as exclusive, yet endIndex must still be below the array
		// length. A range with startIndex >= endIndex returns true.
		if(startIndex >=0 && endIndex < sceneScores.length){
			isUnlocked = true;
			for(int i = startIndex;i < endIndex; ++i){
				if(sceneScores[i] <= 0){
					isUnlocked = false;
					break;
				}
			}
		}
		return isUnlocked;
	}

	/**
	 * Calculates the sum of scores for a range of scenes.
	 *
	 * @param startIndex Start scene index
	 * @param endIndex End scene index
	 * @return Sum of scores, or -1 if any scene is locked
	 */
	public final float getRangeScoreSum(int startIndex, int endIndex){
		// -1 means bad bounds or a locked scene in range; an empty range sums to 0.
		float sum = -1.0f;
		if(startIndex >=0 && endIndex < sceneScores.length){
			sum = 0.0f;
			for(int i = startIndex;i < endIndex; ++i){
				if(sceneScores[i] > 0){
					sum += sceneScores[i];
				}else {
					sum = -1f;
					break;
				}
			}
		}
		return sum;
	}

	// ==================== Persistence ====================

	/**
	 * Saves current settings to preferences.
	 * Does not save score data (saved separately on update).
	 */
	public final void save(){
		settingsPrefs.putFloat("musicvol",musicVolume);
		settingsPrefs.putFloat("soundvol",soundVolume);
		settingsPrefs.putInteger("controlmode",controlMode);
		settingsPrefs.putFloat("accelermetoradj",accelerometerAdjust);
		settingsPrefs.putFloat("accelermetorsensiv",accelerometerSensitivity);
		settingsPrefs.flush();
	}

	// ==================== Getters and Setters ====================

	public final float getAccelerometerAdjust() {
		return accelerometerAdjust;
	}

	public final float getAccelerometerSensitivity() {
		// A stored 0 reads back as 1, but the field and the saved value stay 0.
		return accelerometerSensitivity != 0 ? accelerometerSensitivity : 1;
	}

	public final void setAccelerometerSensitivity(float accelerometerSensitivity) {
		this.accelerometerSensitivity = accelerometerSensitivity;
	}

	public final void setAccelerometerAdjust(float accelerometerAdjust) {
		this.accelerometerAdjust = accelerometerAdjust;
	}

	public final float getSoundVolume() {
		return soundVolume;
	}

	public final void setSoundVolume(float soundVolume) {
		this.soundVolume = soundVolume;
	}

	public final float getMusicVolume() {
		return musicVolume;
	}

	public final void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}
}
