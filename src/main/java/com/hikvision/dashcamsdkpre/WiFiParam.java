/*
 * Carries the mode, SSID, password and radio band for a Wi-Fi configuration and turns them into a
 * JSON object. The setters fill the fields and getJSON reads them.
 */
package com.hikvision.dashcamsdkpre;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiParam implements Serializable {
    private Frequency frequency;
    private Mode mode;
    private String passwd;
    private String ssid;

    public enum Frequency {
        FREQUENCY_2_4G(0),
        FREQUENCY_5G(1);
        
        private int frequency;

        public int getFrequency() {
            return this.frequency;
        }

        private Frequency(int i) {
            this.frequency = i;
        }
    }

    /**
     * Mode codes start at 1, unlike the band codes, which start at 0.
     */
    public enum Mode {
        MODE_AP(1),
        MODE_STA(2);
        
        private int mode;

        public int getMode() {
            return this.mode;
        }

        private Mode(int i) {
            this.mode = i;
        }
    }

    public Frequency getFrequency() {
        return this.frequency;
    }

    /**
     * Only non-null fields become keys, so an unset field is left out instead of being sent as
     * null. Enum fields are written as their integer codes; for example, MODE_STA with
     * FREQUENCY_5G gives mode 2 and frequency 1. If put throws JSONException, the stack trace is
     * printed and the object is returned with the keys added so far.
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            if (this.mode != null) {
                json.put("mode", this.mode.getMode());
            }
            if (this.ssid != null) {
                json.put("ssid", this.ssid);
            }
            if (this.passwd != null) {
                json.put("passwd", this.passwd);
            }
            if (this.frequency != null) {
                json.put("frequency", this.frequency.getFrequency());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Mode getMode() {
        return this.mode;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
