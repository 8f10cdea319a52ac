/*
 * Supplies the base server URL that screens prefix to script names. The property is read afresh on
 * each call, so a value set later takes effect at once.
 */
package com.zalsavel.bosstv.Utils;

/**
 * The address of the channel's server, to which the screens append the PHP script they call.
 */
public class Operations {

    /**
     * The server's base address, ending in "/". The system property crm.url, when set, points it
     * at another server, such as the stand-in in stubs/ on this machine.
     */
    public String getCrmUrlOperation() {
        return System.getProperty("crm.url", "http://www.sample-channel.example/");
    }
}
