/*
 * Immutable server row read by DBHelper; MainActivity connects to ip and shows countryLong in its
 * toast.
 */
package com.vasilkoff.easyvpnfree.model;

public class Server {

    public final String ip;
    public final String countryLong;
    public final String countryShort;

    public Server(String ip, String countryLong, String countryShort) {
        this.ip = ip;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
    }
}
