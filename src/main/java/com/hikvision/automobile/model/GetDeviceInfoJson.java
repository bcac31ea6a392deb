/*
 * Holds the device info reply one value per field, with field and accessor names written in the
 * reply's snake_case style, such as setFirm_ver. No setter checks or reshapes its value, and each
 * field stays null until its setter runs, so a value the reply leaves out reads back as null.
 */
package com.hikvision.automobile.model;

/**
 * Reply to the device info request (msg_id 11); every value is text.
 */
public class GetDeviceInfoJson {
    String camera_type;
    /**
     * Held as text, so comparing two versions as strings goes character by character: "1.10" sorts
     * before "1.9".
     */
    String firm_ver;
    /**
     * If this holds a device time such as "2019-04-03 12:56:04", FileUtil.parseYMDToTime turns it
     * into epoch milliseconds; other text gives 0 there.
     */
    String firm_date;
    String param_version;
    String serial_num;
    String verify_code;
    String hardware_ver;
    String mcu_info;
    String pre_serial_no;
    String language;

    public GetDeviceInfoJson() {
    }

    public String getCamera_type() {
        return camera_type;
    }

    public void setCamera_type(String camera_type) {
        this.camera_type = camera_type;
    }

    public String getFirm_ver() {
        return firm_ver;
    }

    public void setFirm_ver(String firm_ver) {
        this.firm_ver = firm_ver;
    }

    public String getFirm_date() {
        return firm_date;
    }

    public void setFirm_date(String firm_date) {
        this.firm_date = firm_date;
    }

    public String getParam_version() {
        return param_version;
    }

    public void setParam_version(String param_version) {
        this.param_version = param_version;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getHardware_ver() {
        return hardware_ver;
    }

    public void setHardware_ver(String hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public String getMcu_info() {
        return mcu_info;
    }

    public void setMcu_info(String mcu_info) {
        this.mcu_info = mcu_info;
    }

    public String getPre_serial_no() {
        return pre_serial_no;
    }

    public void setPre_serial_no(String pre_serial_no) {
        this.pre_serial_no = pre_serial_no;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
