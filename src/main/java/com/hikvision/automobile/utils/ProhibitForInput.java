package com.hikvision.automobile.utils;

/**
 * Checks on what the user types before it is sent to the device.
 */
public class ProhibitForInput {

    /**
     * True for a dotted-quad IPv4 address: four decimal parts of one to three digits, each 0-255,
     * with nothing around them.
     */
    public static boolean checkIpAddress(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
