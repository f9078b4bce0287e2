/*
 * Abstracts an MQTT client that connects with options, checks and pings the link, publishes and
 * subscribes to topics, and hands arriving messages to a callback.
 */
package com.bralanor.mqtt.interfaces;

import com.bralanor.mqtt.impl.MqttException;
import com.bralanor.mqtt.impl.MqttPersistenceException;

public interface IMqttClient {
    void connect(IMqttConnectOptions options) throws MqttException;

    void disconnect() throws MqttException, MqttPersistenceException;

    boolean isConnected();

    void ping() throws MqttException;

    void publish(IMqttTopic loginTopic, IMqttMessage message) throws MqttException;

    void setCallback(IMqttCallback callback) throws MqttException;

    void subscribe(IMqttTopic topic) throws IllegalArgumentException, MqttException;

    /**
     * Subscribes to several topics in one call, and each topic carries its own QoS level.
     */
    void subscribe(IMqttTopic[] topic) throws IllegalArgumentException, MqttException;
}
