/*
 * Collects a username, password, realm and port through chained setters. Each setter assigns one
 * public field and returns the same instance. create() returns an empty builder whose port stays 0
 * and whose strings stay null until they are set.
 */
package com.selnotro.atwork.modules.vpn.model;

public class VpnProfileBuilder {

    public String mUsername;

    public String mPassword;

    public String realm;

    public int port;


    public static VpnProfileBuilder create() {
        return new VpnProfileBuilder();
    }


    public VpnProfileBuilder setUsername(String userName) {
        this.mUsername = userName;
        return this;
    }

    public VpnProfileBuilder setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    public VpnProfileBuilder setRealm(String realm) {
        this.realm = realm;

        return this;
    }

    public VpnProfileBuilder setPort(int port) {
        this.port = port;
        return this;
    }

}
