package com.bralanor.mqtt.impl;

import com.bralanor.mqtt.interfaces.IMqttException;

/**
 * A failure of the MQTT client: connecting, publishing, subscribing or reading a message.
 */
public class MqttException extends Exception implements IMqttException {

	private static final long serialVersionUID = 1L;

	public MqttException(String message) {
		super(message);
	}

	public MqttException(Throwable cause) {
		super(cause);
	}
}
