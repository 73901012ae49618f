/*
 * Application subclass holding a server version number in memory, starting at zero, exposed
 * through a plain getter and setter.
 */
package com.mirirel.mvwremotemrclient;

import android.app.Application;

public class CCommonConfig extends Application {
    private double nServerVersionGlobal;

    public double getnServerVersionGlobal() {
        return nServerVersionGlobal;
    }

    public void setnServerVersionGlobal(double nServerVersionGlobal) {
        this.nServerVersionGlobal = nServerVersionGlobal;
    }
}
