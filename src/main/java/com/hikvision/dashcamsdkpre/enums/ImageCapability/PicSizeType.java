/*
 * Maps picture resolutions, codes 0 to 12, to text labels that give a name and pixel dimensions,
 * and back. Codes are looked up in a SparseArray built once at class load, and labels are matched
 * by scanning the constants in declaration order.
 */
package com.hikvision.dashcamsdkpre.enums.ImageCapability;

import android.util.SparseArray;

/**
 * 图片分辨率
 */
public enum PicSizeType {
    PIC_SIZE_0(0, "CIF(352*288/352*240)"),
    PIC_SIZE_1(1, "QCIF(176*144/176*120)"),
    /**
     * This label covers two names and four sizes in one string, so getTypeByDescription needs the
     * full text to return 2.
     */
    PIC_SIZE_2(2, "4CIF(704*576/704*480) D1(720*576/720*486)"),
    PIC_SIZE_3(3, "UXGA(1600*1200)"),
    PIC_SIZE_4(4, "SVGA(800*600)"),
    PIC_SIZE_5(5, "HD720P(1280*720)"),
    PIC_SIZE_6(6, "VGA(640*480)"),
    PIC_SIZE_7(7, "XVGA(1280*960)"),
    PIC_SIZE_8(8, "HD900P(1600*900)"),
    PIC_SIZE_9(9, "HD1080P(1920*1080)"),
    PIC_SIZE_10(10, "2560*1920"),
    PIC_SIZE_11(11,"1600*304"),
    PIC_SIZE_12(12,"2048*1536");

    private int mType;
    private String mDescription;

    private static SparseArray<PicSizeType> types = new SparseArray<>();

    static {
        PicSizeType[] typeList = PicSizeType.values();
        for (PicSizeType type : typeList) {
            types.put(type.getType(), type);
        }
    }

    PicSizeType(int type, String desc) {
        this.mType = type;
        this.mDescription = desc;
    }

    public static String getDescriptionByType(int type) {
        if (types.get(type) == null) {
            return null;
        }

        return types.get(type).getDescription();
    }

    /**
     * Matching is on the whole label, so "1920*1080" returns -1 while "HD1080P(1920*1080)" returns
     * 9.
     */
    public static int getTypeByDescription(String desc) {
        PicSizeType[] typeList = PicSizeType.values();
        for (PicSizeType type : typeList) {
            if (type.getDescription().equals(desc)) {
                return type.getType();
            }
        }
        return -1;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getType() {
        return mType;
    }
    /**
     * Returns null for codes above 12 or below 0.
     */
    public static PicSizeType getValue(int type) {
        return types.get(type);
    }
}
