/*
 * Plain holder for a path-following snapshot: path, node index, speed, mode, position and a
 * restored flag.
 */
package com.pelvinor.defendyourcrypt.entities.thieves;

import com.pelvinor.spiller.SpiPath;
import com.pelvinor.spiller.SpiPoint;

public class SavePath {
	public SpiPath path;
	public int pathInc;
	public int pathNodeIndex;
	public float pathSpeed;
	public int pathMode;
	public SpiPoint currentPosition;
	public boolean restored;
	
	public SavePath() {
	}
}
