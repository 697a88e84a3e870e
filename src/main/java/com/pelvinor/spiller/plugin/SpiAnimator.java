/*
 * Empty class with no fields or methods; it adds no behaviour.
 */
package com.pelvinor.spiller.plugin;

public class SpiAnimator {

}
