package io.v.nutz.base.utils;

import java.util.Date;

import org.nutz.lang.Times;

/**
 * 日期工具
 */
public class DateUtil {

    /** 当前时间, 形如 yyyy-MM-dd HH:mm:ss */
    public static String getDate() {
        return Times.sDT(new Date());
    }
}
