/*
 * A lazily created singleton wrapping one AssetManager that resolves internal files and also knows
 * TMX maps. The calls go in order: queueGroups reads the group lists, loadGroup queues a group's
 * files, update runs each frame until it returns true, and get hands out assets. get also loads a
 * single file on the spot when it was never queued. load chooses the loader from the file
 * extension.
 */
package com.pelvinor.spiller.system;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

/**
 * Singleton over libGDX's AssetManager. Groups of files come from an XML list
 * (<assets><group name=".."><asset path=".."/></group></assets>); the asset type follows the path.
 */
public class SpiAssetManager {

	private static SpiAssetManager _instance;

	private final AssetManager _manager;
	/**
	 * Maps each group name to its file paths, filled by queueGroups. A group of the same name read
	 * later replaces the earlier one.
	 */
	private final ObjectMap<String, Array<String>> _groups = new ObjectMap<String, Array<String>>();

	public static SpiAssetManager getInstance() {
		if (_instance == null) _instance = new SpiAssetManager();
		return _instance;
	}

	/** The internal (packaged) file at that path */
	public static FileHandle getFileHandle(String path) {
		return Gdx.files.internal(path);
	}

	private SpiAssetManager() {
		InternalFileHandleResolver resolver = new InternalFileHandleResolver();
		_manager = new AssetManager(resolver);
		// Without this loader the manager could not load .tmx paths as TiledMap.
		_manager.setLoader(TiledMap.class, new TmxMapLoader(resolver));
	}

	/** Reads the groups from the XML file; nothing is loaded yet */
	public void queueGroups(String xml) {
		Element root = new XmlReader().parse(getFileHandle(xml));
		for (Element group : root.getChildrenByName("group")) {
			Array<String> paths = new Array<String>();
			for (Element asset : group.getChildrenByName("asset")) paths.add(asset.getAttribute("path"));
			_groups.put(group.getAttribute("name"), paths);
		}
	}

	/** Queues every file of the group that isn't loaded or queued already */
	public void loadGroup(String name) {
		Array<String> paths = _groups.get(name);
		// An unknown name fails loudly instead of loading nothing. queueGroups must have run
		// first.
		if (paths == null) throw new GdxRuntimeException("Unknown asset group: " + name);
		for (String path : paths) {
			// contains is true for files loaded or queued, so a file shared by several groups is
			// loaded only once.
			if (!_manager.contains(path)) load(path);
		}
	}

	/** Loads for up to a frame (16 ms); true once everything queued is loaded */
	public boolean update() {
		// Each call spends up to 16 ms loading and then returns, so a loading screen can keep
		// drawing between calls.
		return _manager.update(16);
	}

	public float getProgress() {
		// The progress covers everything queued in the manager, not just the last group, as a
		// value from 0 to 1.
		return _manager.getProgress();
	}

	/** The asset at that path, loaded synchronously first when needed */
	public <T> T get(String path) {
		if (!_manager.isLoaded(path)) {
			if (!_manager.contains(path)) load(path);
			// finishLoadingAsset blocks until this file is ready, so a call from the render loop
			// stalls that frame.
			_manager.finishLoadingAsset(path);
		}
		// T is not checked here: a Sound asked for as Music fails with a ClassCastException where
		// the caller assigns it.
		return _manager.get(path);
	}

	private void load(String path) {
		// Matching on a lower-cased copy makes extensions case-insensitive, while the original
		// path is the one loaded and stored.
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".txt") || p.endsWith(".atlas")) {
			_manager.load(path, TextureAtlas.class);
		} else if (p.endsWith(".fnt")) {
			BitmapFontParameter parameter = new BitmapFontParameter();
			// Flipped fonts are set up for y growing downward, matching a y-down camera.
			parameter.flip = true;
			_manager.load(path, BitmapFont.class, parameter);
		} else if (p.endsWith(".tmx")) {
			_manager.load(path, TiledMap.class);
		} else if (p.endsWith(".png")) {
			_manager.load(path, Texture.class);
		} else if (p.endsWith(".mp3") || p.endsWith(".ogg") || p.endsWith(".wav")) {
			// Example: "music/theme.ogg" and "data/music/a.mp3" stream as Music, while
			// "sfx/hit.ogg" is a Sound, loaded whole into memory.
			if (p.startsWith("music/") || p.contains("/music/")) _manager.load(path, Music.class);
			else _manager.load(path, Sound.class);
		} else {
			// Any other extension fails at once, from loadGroup or get, rather than later during
			// loading.
			throw new GdxRuntimeException("Unknown asset type: " + path);
		}
	}
}
