/*
 * Wraps the engine's record and replay facilities in static on/off flags so each start and stop
 * reaches the engine at most once per toggle. Recording ends with the engine's record string held
 * in _lastRecord. That string can be replayed in memory with startReplay or written as a gzip file
 * with storeRecording. loadAndStartReplay takes a different path: it reads a bundled gzip
 * walkthrough for the current level, checks it with the engine, and replays it.
 */
package com.pelvinor.defendyourcrypt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.pelvinor.defendyourcrypt.cheats.states.RecordingState;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiState;
import com.pelvinor.spiller.system.SpiAssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class RecorderManager {
	// Control vars
	private static boolean _recording = false;
	private static boolean _replaying = false;
	private static String _lastRecord;

	public static void startRecording() {
		if (!_recording) {
			_recording = true;
			// Re-applies the current global seed as recording begins, before the engine starts
			// capturing.
			SpiG.setGlobalSeed(SpiG.getGlobalSeed());
			SpiG.recordReplay(false);
		}
	}

	public static void stopRecording() {
		if (_recording) {
			_recording = false;
			// Only the latest recording is kept; each stop replaces the previous string.
			_lastRecord = SpiG.stopRecording();
		}
	}

	public static boolean isRecording() {
		return _recording;
	}

	public static boolean isReplaying() {
		return _replaying;
	}

	public static void startReplay(SpiState state) {
		// Nothing can be replayed until stopRecording has produced a record, because _lastRecord
		// stays null until then.
		if (!_replaying && _lastRecord != null) {
			_replaying = true;
			SpiG.loadReplay(_lastRecord, state);
		}
	}

	public static void stopReplay() {
		if (_replaying) {
			_replaying = false;
			SpiG.stopReplay();
		}
	}

	public static void storeRecording() {
		if (_lastRecord != null) {
			// The name is built from the level and SpiG.getTotal(), e.g. level 3 with total 120
			// gives record_3_120.gzip in the home directory. A second store with the same pair
			// overwrites the first.
			FileHandle fileGzip = Gdx.files.absolute(System.getProperty("user.home") + File.separator + "record_"
					+ SpiG.level + "_" + SpiG.getTotal() + ".gzip");
			try (GZIPOutputStream gzos = new GZIPOutputStream(new FileOutputStream(fileGzip.file()))) {
				gzos.write(_lastRecord.getBytes());
				// Writes the gzip trailer before try-with-resources closes the stream.
				gzos.finish();
			} catch (Exception e) {
				e.printStackTrace();
				SpiG.log("Error storing the recorded gameplay");
			}
		}
	}

	public static void loadAndStartReplay(RecordingState state) {
		// Always reads the egyptian walkthrough for SpiG.level, e.g. level 2 reads
		// walkthroughs/egyptian/level_2.gzip.
		FileHandle fileGzip = SpiAssetManager.getFileHandle("walkthroughs/egyptian/level_" + SpiG.level + ".gzip");
		try (InputStream gzippedStream = fileGzip.read()) {
			GZIPInputStream ungzippedStream = new GZIPInputStream(gzippedStream);
			InputStreamReader reader = new InputStreamReader(ungzippedStream, "UTF-8");
			StringWriter writer = new StringWriter();
			char[] buffer = new char[512];
			int length;

			// Copies the decompressed UTF-8 text in 512-char chunks until read returns -1 at end
			// of stream.
			while ((length = reader.read(buffer)) > 0) {
				writer.write(buffer, 0, length);
			}

			writer.close();
			reader.close();
			String record = writer.toString();
			// Only a record the engine verifies starts a replay. Unlike startReplay, this does not
			// check whether a replay is already running.
			if (SpiG.verifyReplay(record)) {
				SpiG.log("Replaying...");
				_replaying = true;
				SpiG.loadReplay(record, state);
			} else {
				SpiG.log("The record is not a valid one");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SpiG.log("Error loading replay.");
		}
	}
}
