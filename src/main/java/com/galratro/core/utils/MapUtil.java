package com.galratro.core.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * @return a copy of map whose entries iterate in ascending key order
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        return new TreeMap<>(map);
    }
}
