/*
 * Builds a lookup table that turns each DashcamConstantsEnum constant into a small case number, so
 * code can branch on that number instead of on the constant's ordinal. The table is filled once,
 * in a static initializer that runs when the class is first used, and every later read sees the
 * same array. The twenty-five constants listed receive the numbers 1 through 25 in the order they
 * appear, and any slot that is never assigned keeps the default value 0.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.enums.DashcamConstantsEnum;

class DashcamConstantsSwitchMap {

    /**
     * Indexed by ordinal(), so the array length equals the number of enum constants at load time.
     * Each entry is keyed by the constant's current ordinal rather than a fixed position, so the
     * table stays correct if constants are reordered. Slots for constants not listed below hold 0,
     * which none of the assigned numbers use. For example, if HAT_GET_DEVICE_INFO had ordinal 7,
     * slot 7 would hold 3.
     */
    static final int[] $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum = new int[DashcamConstantsEnum.values().length];

    static {
        // Each assignment sits in its own try block, so a constant missing from the enum at run
        // time raises NoSuchFieldError for that entry only. The catch discards it, that slot stays
        // 0, and the remaining entries are still filled.
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_SETTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_ALL_CURRENT_SETTINGS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_DEVICE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_STORAGE_INFO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_MEDIA_DIR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_FILE_LIST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_DELETE_FILE_LIST.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_MOVE_FILE_LIST.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_AP_PARAM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        // HAT_SET_PARAM gets 10 and sits between the two AP parameter entries. The numbers follow
        // the listing order in this block and need not match the ordinals.
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_SET_PARAM.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_SET_AP_PARAM.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_FORMAT_STORAGE_DEVICE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_FACTORY_RESET.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_SYSTEM_SHUTDOWN.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_SYSTEM_REBOOT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_TAKE_PHOTO.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_START_RECORD.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_STOP_RECORD.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_CAPABILITIES.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_DEVICE_CAPABILITIES.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_IMAGE_CAPABILITIES.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_NETWORK_CAPABILITIES.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_STORAGE_CAPABILITIES.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_INTELLIGENT_CAPABILITIES.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            // This is the last entry. A new constant needs its own unused number here; otherwise
            // two constants would share one case number.
            $SwitchMap$com$hikvision$dashcamsdkpre$enums$DashcamConstantsEnum[DashcamConstantsEnum.HAT_GET_RECORD_TIMELAPSE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
    }
}
