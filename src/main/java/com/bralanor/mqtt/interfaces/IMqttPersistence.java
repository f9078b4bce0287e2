/*
 * Declares no members and is passed to the client factory as an opaque persistence handle.
 */
package com.bralanor.mqtt.interfaces;

public interface IMqttPersistence {
	
}
