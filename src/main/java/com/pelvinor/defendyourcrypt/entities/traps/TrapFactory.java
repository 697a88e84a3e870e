/*
 * Keeps static collections of traps and builds each trap from a type ID and tile coordinates.
 * newTrap converts the tile to a pixel position, constructs the matching subclass, and adds it
 * both to that type's group and to the flat list of all traps. initialize must run before newTrap,
 * or the collections are null. Calling it again replaces them with empty ones. Each type uses only
 * the arguments its constructor takes: a floor trap, for example, ignores width, facing and lock
 * point.
 */
package com.pelvinor.defendyourcrypt.entities.traps;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiPoint;

public class TrapFactory {

  private static SpiGroup _crusherTraps;
  private static SpiGroup _flameTraps;
  private static SpiGroup _arrowTraps;
  private static SpiGroup _floorTraps;
  private static SpiGroup _floodTraps;
  private static SpiGroup _spikeTraps;
  private static SpiGroup _animalTraps;
  private static Array<Trap> _traps;

  public static void newTrap(int theTrapID,int theX,int theY,int theTrapWidth,int theTrapFacing,SpiPoint theLockPoint) {
    // The inverse of Trap's tile computation: theX = 3 gives LEVEL_X + 3 × TILE_WIDTH.
    float aXIndent = Constants.LEVEL_X + (Constants.TILE_WIDTH * theX);
    float aYIndent = Constants.LEVEL_Y + (Constants.TILE_HEIGHT * theY);
    Trap aTrap = null;

    switch (theTrapID) {
      case Constants.FLOOD_TRAP:
        aTrap = new FloodTrap(aXIndent,aYIndent,theTrapWidth,theLockPoint);
        _floodTraps.add(aTrap);
        break;
      case Constants.FLOOR_TRAP:
        aTrap = new FloorTrap(aXIndent,aYIndent);
        _floorTraps.add(aTrap);
        break;
      case Constants.ARROW_TRAP:
        aTrap = new ArrowTrap(aXIndent,aYIndent,theTrapFacing);
        _arrowTraps.add(aTrap);
        break;
      case Constants.FIRE_TRAP:
        aTrap = new FireTrap(aXIndent,aYIndent,theTrapFacing);
        _flameTraps.add(aTrap);
        break;
      case Constants.CRUSHER_TRAP:
        aTrap = new CrusherTrap(aXIndent,aYIndent,theTrapWidth);
        _crusherTraps.add(aTrap);
        break;
      case Constants.SPIKE_TRAP:
        aTrap = new SpikeTrap(aXIndent,aYIndent,theTrapWidth,theLockPoint);
        _spikeTraps.add(aTrap);
        break;
      case Constants.ANIMAL_TRAP:
        aTrap = new AnimalTrap(aXIndent,aYIndent,theTrapFacing);
        _animalTraps.add(aTrap);
        break;
      default:
        break;
    }
    // The same object ends up in two collections, so removing it from one leaves it in the other.
    _traps.add(aTrap);
  }

  public static void initialize() {
    // Every collection is replaced, dropping any traps made before this call.
    _traps = new Array<Trap>();
    _crusherTraps = new SpiGroup();
    _flameTraps = new SpiGroup();
    _arrowTraps = new SpiGroup();
    _floorTraps = new SpiGroup();
    _floodTraps = new SpiGroup();
    _spikeTraps = new SpiGroup();
    _animalTraps = new SpiGroup();
  }

  public static SpiGroup getCrusherTraps() {
    return _crusherTraps;
  }

  public static SpiGroup getFlameTraps() {
    return _flameTraps;
  }

  public static SpiGroup getArrowTraps() {
    return _arrowTraps;
  }

  public static SpiGroup getFloorTraps() {
    return _floorTraps;
  }

  public static SpiGroup getFloodTraps() {
    return _floodTraps;
  }

  public static SpiGroup getSpikeTraps() {
    return _spikeTraps;
  }
  
  public static SpiGroup getAnimalTraps() {
    return _animalTraps;
  }
  
  /**
   * Returns the live list, so callers see and share later additions.
   */
  public static Array<Trap> getAllTraps() {
    return _traps;
  }
}
