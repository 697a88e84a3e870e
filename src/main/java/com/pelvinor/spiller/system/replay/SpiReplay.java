/*
 * Records the mouse and keyboard state once per frame as text, and replays it by overwriting
 * SpiG.mouse and SpiG.keys. All state is static. record() starts a buffer, each update() adds the
 * frame's input, and runs of identical frames collapse into one counted line. stopRecording()
 * closes the record with the frame total and a CRC32. load() runs the same strict parser as
 * verify(), and update() then applies one stored frame per call until the counts run out.
 */
package com.pelvinor.spiller.system.replay;

import java.util.regex.Pattern;
import java.util.zip.CRC32;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.system.input.SpiKeyboard;
import com.pelvinor.spiller.system.input.SpiMouse;

/**
 * Records the input of every frame and plays it back in place of the live input.
 * A record is text:
 * <pre>
 * SPIREPLAY seed
 * [n*]frame          (one line per frame; "n*" = the same frame n times in a row)
 * END frames crc     (frame count and CRC32 of everything before this line, in hex)
 * </pre>
 * A frame is "m0:flags:x,y" (pointer 0, always), " mP:flags:x,y" for the other pointers with a
 * state, and " k:flags:NAME" for the keys with a state; flags are letters of "PJR" (pressed, just
 * pressed, just released); positions are game coordinates.
 */
public class SpiReplay {

	private static final String HEADER = "SPIREPLAY ";
	/**
	 * Needs digits, a point, digits and an optional exponent, the forms Float.toString writes for
	 * finite values.
	 */
	private static final String FLOAT = "-?\\d+\\.\\d+(E-?\\d+)?";
	private static final Pattern HEADER_LINE = Pattern.compile(HEADER + FLOAT);
	/**
	 * The repeat prefix starts at 2. Its nine-digit limit keeps Integer.parseInt within int range.
	 */
	private static final Pattern FRAME_LINE = Pattern.compile("(([2-9]|[1-9]\\d{1,8})\\*)?m0:P?J?R?:" + FLOAT + ","
			+ FLOAT + "( m[1-9]:P?J?R?:" + FLOAT + "," + FLOAT + ")*( k:P?J?R?:[A-Z0-9_]+)*");
	/**
	 * The frame count may have ten digits, which can pass int range, so parse() reads it as a
	 * long.
	 */
	private static final Pattern END_LINE = Pattern.compile("END (0|[1-9]\\d{0,9}) [0-9a-f]{1,8}");

	private static boolean _recording;
	private static StringBuilder _record;
	/**
	 * The frame text waiting to be written and how many consecutive frames produced it. A run is
	 * written only when a different frame arrives or recording stops.
	 */
	private static String _lastFrame;
	private static int _lastCount;
	private static int _recordedFrames;

	private static boolean _replaying;
	private static boolean _started;
	private static float _seed;
	private static final Array<String> _frames = new Array<String>();
	private static final IntArray _counts = new IntArray();
	/**
	 * _index picks the stored line. _repeat counts how many times that line has been applied
	 * towards its count.
	 */
	private static int _index;
	private static int _repeat;

	/** Starts recording from the next frame, with the current global seed */
	public static void record(boolean standardMode) {
		_recording = true;
		_seed = SpiG.getGlobalSeed();
		_record = new StringBuilder(HEADER).append(_seed).append('\n');
		_lastFrame = null;
		_lastCount = 0;
		_recordedFrames = 0;
	}

	/** Ends the recording and returns it (null when nothing was being recorded) */
	public static String stopRecording() {
		if (!_recording) return null;
		_recording = false;
		// The pending run must be written before the checksum is taken, since the CRC covers the
		// header and every frame line with its newline.
		flushFrame();
		CRC32 crc = new CRC32();
		crc.update(_record.toString().getBytes());
		_record.append("END ").append(_recordedFrames).append(' ').append(Long.toHexString(crc.getValue()));
		String record = _record.toString();
		_record = null;
		return record;
	}

	/** True for a well-formed, undamaged record */
	public static boolean verify(String record) {
		return parse(record, null, null);
	}

	/** Sets the record's seed; from the next update() the recorded frames replace the live input */
	public static void load(String record) {
		// Any earlier replay is dropped first, so a record that fails to parse leaves live input
		// in place.
		_replaying = false;
		_frames.clear();
		_counts.clear();
		if (!parse(record, _frames, _counts)) {
			SpiG.log("SpiReplay", "Invalid record");
			return;
		}
		SpiG.setGlobalSeed(_seed);
		_index = 0;
		_repeat = 0;
		_started = false;
		_replaying = true;
	}

	/** Back to live input */
	public static void stopReplay() {
		if (!_replaying) return;
		_replaying = false;
		_frames.clear();
		_counts.clear();
		// Touches and keys held now are ignored until released
		SpiG.mouse.reset();
		SpiG.keys.reset();
	}

	public static boolean isReplaying() {
		return _replaying;
	}

	/** Each frame after the input update: stores the frame's input, or puts the recorded one in its place */
	public static void update() {
		if (_replaying) {
			// Once every stored frame has been used, replay ends on this call and this frame's
			// live input stays.
			if (_index >= _frames.size) {
				stopReplay();
				return;
			}
			if (!_started) {
				_started = true;
				// The seed is set again on the first applied frame, matching the recording, which
				// reseeds on its first frame.
				SpiG.setGlobalSeed(_seed);
			}
			applyFrame(_frames.get(_index));
			// For example, counts {3, 1} apply frame 0 on three updates, frame 1 once, and stop on
			// the fifth.
			if (++_repeat >= _counts.get(_index)) {
				_index++;
				_repeat = 0;
			}
		} else if (_recording) {
			// Both a recording and its replay draw their random numbers from the seed from the first frame on
			if (_recordedFrames == 0) SpiG.setGlobalSeed(_seed);
			String frame = writeFrame();
			if (frame.equals(_lastFrame)) {
				_lastCount++;
			} else {
				flushFrame();
				_lastFrame = frame;
				_lastCount = 1;
			}
			// Counts every frame, merged ones included, so it equals the sum of line counts that
			// parse() checks against END.
			_recordedFrames++;
		}
	}

	private static void flushFrame() {
		if (_lastFrame == null) return;
		if (_lastCount > 1) _record.append(_lastCount).append('*');
		_record.append(_lastFrame).append('\n');
		_lastFrame = null;
	}

	private static String writeFrame() {
		StringBuilder frame = new StringBuilder();
		SpiMouse mouse = SpiG.mouse;
		for (int p = 0; p < SpiMouse.MAX_POINTERS; p++) {
			int flags = mouse.getFlags(p);
			// Pointer 0 is always written, even with no flags, so every frame begins with m0 as
			// FRAME_LINE requires.
			if (p > 0 && flags == 0) continue;
			if (p > 0) frame.append(' ');
			frame.append('m').append(p).append(':').append(flagString(flags)).append(':')
					.append(mouse.getScreenX(p)).append(',').append(mouse.getScreenY(p));
		}
		SpiKeyboard keys = SpiG.keys;
		// Names are sorted so the same key state always gives the same text, which the merging of
		// runs depends on.
		Array<String> names = new Array<String>(keys.getNames());
		names.sort();
		for (String name : names) {
			int flags = keys.getFlags(name);
			if (flags != 0) frame.append(" k:").append(flagString(flags)).append(':').append(name);
		}
		return frame.toString();
	}

	private static void applyFrame(String frame) {
		SpiMouse mouse = SpiG.mouse;
		SpiKeyboard keys = SpiG.keys;
		for (int p = 0; p < SpiMouse.MAX_POINTERS; p++) {
			// Every pointer and key is cleared first, with positions kept, so anything absent from
			// the frame reads as not held.
			mouse.setPointer(p, 0, mouse.getScreenX(p), mouse.getScreenY(p));
		}
		for (String name : keys.getNames()) keys.setKey(name, 0);
		for (String token : frame.split(" ")) {
			String[] parts = token.split(":");
			int flags = parseFlags(parts[1]);
			if (parts[0].equals("k")) {
				keys.setKey(parts[2], flags);
			} else {
				String[] position = parts[2].split(",");
				mouse.setPointer(Integer.parseInt(parts[0].substring(1)), flags, Float.parseFloat(position[0]),
						Float.parseFloat(position[1]));
			}
		}
		mouse.refresh();
		keys.refresh();
	}

	/** Strict parse; fills frames/counts (when given) and _seed */
	private static boolean parse(String record, Array<String> frames, IntArray counts) {
		if (record == null) return false;
		// The END line is everything after the last newline, so a record ending in a newline has
		// an empty END line and fails.
		int end = record.lastIndexOf('\n');
		if (end < 0) return false;
		// The -1 limit keeps the empty entry after the final newline, which the frame loop skips.
		// A record with zero frame lines passes when END says 0.
		String[] lines = record.substring(0, end + 1).split("\n", -1);
		String endLine = record.substring(end + 1);
		if (lines.length < 2 || !HEADER_LINE.matcher(lines[0]).matches() || !END_LINE.matcher(endLine).matches()) {
			return false;
		}
		CRC32 crc = new CRC32();
		crc.update(record.substring(0, end + 1).getBytes());
		String[] endParts = endLine.split(" ");
		// Long.toHexString writes no leading zeros, the same way stopRecording() wrote the
		// checksum.
		if (!Long.toHexString(crc.getValue()).equals(endParts[2])) return false;
		long total = 0;
		// The split leaves an empty string after the last newline
		for (int i = 1; i < lines.length - 1; i++) {
			String line = lines[i];
			if (!FRAME_LINE.matcher(line).matches()) return false;
			int count = 1;
			int star = line.indexOf('*');
			if (star >= 0) {
				count = Integer.parseInt(line.substring(0, star));
				line = line.substring(star + 1);
			}
			// The total is kept as a long, so summing many large counts cannot overflow before the
			// comparison.
			total += count;
			if (frames != null) {
				frames.add(line);
				counts.add(count);
			}
		}
		if (total != Long.parseLong(endParts[1])) return false;
		// verify() passes null lists and so leaves _seed unchanged.
		if (frames != null) _seed = Float.parseFloat(lines[0].substring(HEADER.length()));
		return true;
	}

	private static String flagString(int flags) {
		// Letters always come out in P, J, R order, the only order the frame pattern accepts.
		return ((flags & SpiMouse.PRESSED) != 0 ? "P" : "") + ((flags & SpiMouse.JUST_PRESSED) != 0 ? "J" : "")
				+ ((flags & SpiMouse.JUST_RELEASED) != 0 ? "R" : "");
	}

	private static int parseFlags(String flags) {
		return (flags.contains("P") ? SpiMouse.PRESSED : 0) | (flags.contains("J") ? SpiMouse.JUST_PRESSED : 0)
				| (flags.contains("R") ? SpiMouse.JUST_RELEASED : 0);
	}
}
