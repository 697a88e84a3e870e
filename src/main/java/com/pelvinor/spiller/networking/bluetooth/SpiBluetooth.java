/*
 * Empty abstract class with no members; the client and server classes extend it.
 */
package com.pelvinor.spiller.networking.bluetooth;

public abstract class SpiBluetooth
{

}
