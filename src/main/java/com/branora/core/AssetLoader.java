package com.branora.core;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The game's one asset manager: loads, hands out and unloads assets by path, counting references
 * as libGDX's AssetManager does.
 */
public final class AssetLoader {
	private static AssetLoader instance = null;

	private final AssetManager manager = new AssetManager();

	private AssetLoader() {
	}

	public static AssetLoader getInstance() {
		if (instance == null) {
			instance = new AssetLoader();
		}
		return instance;
	}

	public <T> void load(String path, Class<T> type) {
		manager.load(path, type);
	}

	/** Blocks until every queued asset is loaded. */
	public void finishLoading() {
		manager.finishLoading();
	}

	public Object get(String path) {
		return manager.get(path);
	}

	public <T> T get(String path, Class<T> type) {
		return manager.get(path, type);
	}

	public void unload(String path) {
		manager.unload(path);
	}
}
