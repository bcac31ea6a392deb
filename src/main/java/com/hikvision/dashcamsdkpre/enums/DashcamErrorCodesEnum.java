/*
 * Maps the numeric status codes a device returns to a constant carrying a Chinese and an English
 * message. A static SparseArray indexed by code is filled once when the class loads and backs the
 * lookups by code. The two description lookups fall back to the code-1 entry for codes they do not
 * know, while getValue returns null instead. The reverse lookup scans the constants and matches on
 * the Chinese text only.
 */
package com.hikvision.dashcamsdkpre.enums;

import android.util.SparseArray;

public enum DashcamErrorCodesEnum {
  // ############################## System Error ###########################################
  AE_SYS_NOERROR(0, "请求成功", "The request is successful."),
  AE_SYS_UNKNOWN_ERROR(1, "未知错误", "Unknown error."),
  AE_SYS_SESSION_START_FAIL(2, "建立连接失败", "Failed to establish connection."),
  AE_SYS_INVALID_TOKEN(3, "请求信令无效", "The request token is invalid."),
  AE_SYS_REACH_MAX_CLIENT(4, "客户端连接数已达到上线", "The number of client connection is maximum."),
  AE_SYS_HDMI_INSERTED(5, "设备HDMI端口被占用", "The device HDMI port is occupied."),
  AE_SYS_NO_MORE_MEMORY(6, "设备内存耗尽", "The device memory is exhausted."),
  AE_SYS_PIV_NOT_ALLOWED(7, "不支持在录像过程中抓拍图片", "Capture images during recording is not supported."),
  AE_SYS_SYSTEM_BUSY(8, "系统繁忙", "System busy."),
  AE_SYS_NOT_READY(9, "设备初始化未完成", "Device initialization is not completed."),
  AE_SYS_RESET_FAILED(10, "设备复位失败", "Device reset failed."),
  AE_SYS_GET_FILE_LIST_FAILED(11, "获取文件列表失败", "Failed to get the file list."),
  /**
   * Code 28 stands apart from the contiguous 0–11 block, so lookups must go by value and never by
   * position.
   */
  AE_DEVICE_NOT_ACTIVATED(28, "设备未激活", "Device is not activated."),
  // ########################### SD Card Management Error ######################################
  AE_SDCARD_UNKNOWN_ERROR(101, "存储卡未知错误", "Memory card unknown error."),
  AE_SDCARD_NOT_EXIST(102, "存储卡不存在", "Memory card does not exist."),
  AE_SDCARD_DAMAGED(103, "存储卡已损坏", "Memory card is damaged."),
  AE_SDCARD_MOUNT_FAILED(104, "存储卡挂载失败", "Memory card failed to mount."),
  AE_SDCARD_LOCK_STATUS_UNKNOWN(105, "存储卡加解锁固件未知错误", "Memory card lock unknown error."),
  AE_SDCARD_FS_ERROR(106, "存储卡文件系统错误", "Memory card file system error."),
  AE_SDCARD_CREATE_FS_FAILED(107, "存储卡文件系统创建失败", "Failed to create memory card file system."),
  AE_SDCARD_CREATE_PARTITION_FAILED(108, "存储卡创建分区失败", "Failed to create partition for memory card."),
  AE_SDCARD_NO_MORE_SPACE(109, "存储卡剩余空间不足", "No enough space on memory card."),
  AE_SDCARD_PROTECTED(110, "存储卡写保护", "Memory card is protected."),
  AE_SDCARD_UNLOCK_ERROR(111, "存储卡解锁密码错误", "Password is not correct."),
  AE_FILE_NOT_EXIST(112, "文件不存在", "File is not existed."),
  // ############################## WIFI related Error #########################################
  AE_WIFI_UNKNOWN_ERROR(201, "Wi-Fi未知错误", "Wi-Fi unknown error."),
  // ############################## JSON configuration Error ###################################
  AE_PROT_JSON_PACKAGE_ERROR(301, "请求格式不支持", "Request format is incorrect."),
  AE_PROT_JSON_PACKAGE_TIMEOUT(302, "请求格式错误", "Request format error."),
  AE_PROT_JSON_SYSTAX_ERROR(303, "请求语法错误", "Request syntax error."),
  AE_PROT_INVALID_OPTION_VALUE(304, "请求选项不支持", "Request option is not supported."),
  AE_PROT_INVALID_OPERATION(305, "请求不支持", "Request is not supported."),
  AE_PROT_INVALID_TYPE(306, "请求类型值错误", "Request type error."),
  AE_PROT_INVALID_PARAM(307, "请求参数值错误", "Request param error."),
  AE_PROT_INVALID_PATH(308, "请求文件或目录不存在", "The requested file or directory does not exist."),
  //set summer time error
  AE_TIMEZONE_INTERVAL_ERROR(309,"夏令时间隔不能小于30天","Can not be less than 30 days."),
  AE_TIMEZONE_WEEK_ERROR(310,"夏令时星期错误","Week error."),
  AE_TIMEZONE_DAY_ERROR(311,"夏令时日期错误","Day error.");

  /**
   * Numeric code as sent by the device; it is the key in the types map, so codes must stay
   * distinct or a later constant replaces an earlier one there.
   */
  private int mType;
  private String mDescription;
  private String mDescriptionEN;

  /**
   * Sparse int-keyed map used because the codes have wide gaps (0–11, 28, 101–112, 201, 301–311),
   * which a plain array indexed by code would waste.
   */
  private static SparseArray<DashcamErrorCodesEnum> types = new SparseArray<>();

  static {
    // Static initializers run after all enum constants are constructed, so values() here already
    // holds every constant with its code set.
    DashcamErrorCodesEnum[] ErrorCodes = values();
    for (DashcamErrorCodesEnum eachErrorCode : ErrorCodes) {
      types.put(eachErrorCode.getType(), eachErrorCode);
    }
  }

  DashcamErrorCodesEnum(int type, String description, String descriptionEN) {
    mType = type;
    mDescription = description;
    mDescriptionEN = descriptionEN;
  }

  public int getType() {
    return mType;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getDescriptionEN() {
    return mDescriptionEN;
  }

  public static String getDescriptionByType(int type) {
    // An unknown code such as 50 gives no entry, so the message of code 1 is returned, here
    // "未知错误"; callers never get null from this method.
    if(types.get(type) == null) {
      return types.get(1).getDescription();
    }
    return types.get(type).getDescription();
  }

  public static String getDescriptionEnByType(int type) {
    // Same fallback as the Chinese lookup: an unknown code yields "Unknown error."
    if(types.get(type) == null) {
      return types.get(1).getDescriptionEN();
    }

    return types.get(type).getDescriptionEN();
  }

  /**
   * Linear scan comparing only the Chinese message, case by case with exact equality; an English
   * message or null finds nothing and gives -1.
   */
  public static int getTypeByDescription(String description) {
    for (DashcamErrorCodesEnum type : values()) {
      if (type.getDescription().equals(description)) {
        return type.getType();
      }
    }
    return -1;
  }

  /**
   * Unlike the description lookups there is no fallback: an unknown code returns null, so callers
   * must check before use.
   */
  public static DashcamErrorCodesEnum getValue(int value) {
    return types.get(value);
  }
}
