/*
 * Builds an MQTT client from a server URI, port, client id and persistence object.
 */
package com.bralanor.mqtt.interfaces;

import com.bralanor.mqtt.impl.MqttException;

public interface IMqttClientFactory {
	
	 IMqttClient create(String serverUri, int port, String clientId, IMqttPersistence persistence) throws MqttException ;

}
