/*
 * Names a topic together with the QoS level used for it.
 */
package com.bralanor.mqtt.interfaces;

public interface IMqttTopic {
    String getName();

    int getQoS();
}
