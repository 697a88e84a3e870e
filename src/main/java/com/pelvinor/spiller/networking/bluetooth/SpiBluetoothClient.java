/*
 * Empty subclass of SpiBluetooth that adds no fields or methods.
 */
package com.pelvinor.spiller.networking.bluetooth;

public class SpiBluetoothClient extends SpiBluetooth
{

}
