package com.dortabex.center.business.network;

/**
 * The kind of network NetworkHelper detects. getName is the name ApiUrlBuilder turns into the
 * nettype code; extra and operator are filled in by each detection.
 */
public enum NetworkState {
    WIFI("wifi"),
    NET_2G("2g"),
    NET_2G_WAP("2g"),
    NET_3G("3g"),
    UNAVAILABLE("none");

    private final String name;
    private String extra;
    private String operator;

    NetworkState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * True on a mobile (2G/3G/4G) connection, where downloads ask first.
     */
    public boolean is234G() {
        return this == NET_2G || this == NET_2G_WAP || this == NET_3G;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
