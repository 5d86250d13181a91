package com.dalnerex.tools;

/**
 * The type of SoundControl's deviceManager field; nothing is called on it.
 */
public class DeviceManager {
}
