/*
 * create is empty here, so a state that adds nothing shows an empty group.
 */
package com.pelvinor.spiller;

/**
 * A screen of the game: a group that SpiGame makes current with SpiG.switchState. create() runs
 * when it becomes current, destroy() when it is replaced.
 */
public class SpiState extends SpiGroup {

	public void create() {
	}
}
