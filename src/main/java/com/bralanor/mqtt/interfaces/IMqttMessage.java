/*
 * Exposes a message's payload bytes, QoS level, duplicate flag and retained flag.
 */
package com.bralanor.mqtt.interfaces;

import com.bralanor.mqtt.impl.MqttException;

public interface IMqttMessage {
    byte[] getPayload() throws MqttException;

    int getQoS();

    boolean isDuplicate();

    boolean isRetained();
}
