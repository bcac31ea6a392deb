/*
 * Orders GridItemModel items newest first by getTime and breaks ties with the four characters just
 * before the path's last dot, compared as text in descending order. Each path needs a dot at index
 * 4 or later, or substring throws.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.GridItemModel;

import java.util.Comparator;

/**
 * Description: 年月对象比较器, 从大到小
 */
public class YMComparator implements Comparator<GridItemModel> {

    @Override
    public int compare(GridItemModel o1, GridItemModel o2) {
        if (o1.getTime() > o2.getTime()) {
            return -1;
        }
        if (o1.getTime() < o2.getTime()) {
            return 1;
        }
        String o1Minute = o1.getPath().substring(o1.getPath().lastIndexOf(".") - 4, o1.getPath().lastIndexOf("."));
        String o2Minute = o2.getPath().substring(o2.getPath().lastIndexOf(".") - 4, o2.getPath().lastIndexOf("."));
        return o2Minute.compareTo(o1Minute);
    }
}
