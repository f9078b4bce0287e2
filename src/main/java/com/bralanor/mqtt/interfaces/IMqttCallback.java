/*
 * Receives connection loss and each incoming message together with the topic it arrived on.
 */
package com.bralanor.mqtt.interfaces;

public interface IMqttCallback {
    void connectionLost(Throwable throwable);

    void messageArrived(IMqttTopic topic, IMqttMessage message) throws Exception;
}
