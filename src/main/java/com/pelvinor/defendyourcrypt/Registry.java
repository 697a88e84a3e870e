/*
 * Holds static slots for the current level's tilemaps, sprite groups, thief managers,
 * configuration values and goal and entrance points, which other code assigns and reads. Nothing
 * is set here except inverseDirections, which starts false; every other field stays null or zero
 * until assigned.
 */
package com.pelvinor.defendyourcrypt;

import com.pelvinor.defendyourcrypt.entities.thieves.AIArena;
import com.pelvinor.defendyourcrypt.entities.thieves.ThievesManager;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiTilemap;
import com.pelvinor.spiller.event.ASpiGenericCallback;

public class Registry {
	// Levels
	public static SpiTilemap level;

	// Groups
	public static SpiGroup spikes;
	public static SpiGroup arrows;
	public static SpiGroup flames;
	public static SpiGroup locksAndRings;
	public static SpiGroup animals;
	public static SpiTilemap ladders;

	// Managers
	public static ThievesManager thievesManager;
	public static AIArena aiArena;
	public static ASpiGenericCallback waveText;

	// Config
	public static boolean inverseDirections = false;
	public static int skull;
	public static String mapLevel;

	// Pharaoh Goal
	public static SpiPoint goal;
	public static SpiPoint entrance;
}
