package com.bralanor.mqtt.impl;

/**
 * A failure of the MQTT client's message store.
 */
public class MqttPersistenceException extends MqttException {

	private static final long serialVersionUID = 1L;

	public MqttPersistenceException(String message) {
		super(message);
	}

	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
