/*
 * Holds connect settings: the clean-session flag, keep-alive interval, user name and password.
 */
package com.bralanor.mqtt.interfaces;

public interface IMqttConnectOptions {
    boolean getCleanSession();

    int getKeepAliveInterval();

    char[] getPassword();

    String getUserName();

    void setCleanSession(boolean cleanSession);

    /**
     * The setter takes a short while the getter returns an int, so no interval above 32767 can be
     * set.
     */
    void setKeepAliveInterval(short keepAliveInterval);

    void setPassword(char[] password);

    void setUserName(String userName);
}
