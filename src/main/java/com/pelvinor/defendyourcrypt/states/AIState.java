/*
 * Interface for reading a level's traps, its left and right block point lists and its tilemap,
 * with no shared state or required call order.
 */
package com.pelvinor.defendyourcrypt.states;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.entities.traps.Trap;
import com.pelvinor.spiller.SpiPoint;
import com.pelvinor.spiller.SpiTilemap;

public interface AIState {
    Array<Trap> getAllTraps();
    Array<SpiPoint> getLeftBlockPoints();
    Array<SpiPoint> getRightBlockPoints();
    SpiTilemap getLevel();
}
