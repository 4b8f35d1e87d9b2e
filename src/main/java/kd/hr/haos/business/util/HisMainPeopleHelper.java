/*
 * Turns one primary-assignment result map into a MainPersonModel. The date keys effdt and leffdt
 * must hold milliseconds as Strings. resetDateField produces these from Date values in place, so
 * callers run it on the map before either convert method. The two public convert methods differ
 * only in whether the end date is moved back one day.
 */
package kd.hr.haos.business.util;

import java.util.Date;
import java.util.Map;

import kd.hr.haos.common.model.MainPersonModel;

/**
 * 将主任职查询结果转换为 MainPersonModel。
 * 日期字段在转换前须为毫秒数的String类型，可先用 {@link #resetDateField(Map)} 统一转换
 */
public class HisMainPeopleHelper {

    private static final String START_DATE = "effdt";
    private static final String HEAD_SCULPTURE = "headsculpture";
    private static final String END_DATE = "leffdt";
    private static final String POS_TYPE = "postype";
    private static final String POS_TYPE_ID = "postype.id";
    private static final String LABOR_REL_STATUS = "laborrelstatus";
    private static final String LABOR_REL_TYPE = "laborreltype";
    private static final String POS_NAME = "position";
    private static final String IS_PRIMARY = "isprimary";
    private static final String STAND_POSITION = "stdposition";
    private static final String EMPLOYEE = "employee";
    private static final String DEFAULT_VALUE = "";
    private static final long DEFAULT_ZERO_VALUE = 0;


    /**
     * @param map 主任职数据，结束日期保持不变
     */
    public static MainPersonModel convert(Map<String, Object> map) {
        return convert(map, false);
    }

    /**
     * @param map 主任职数据，结束日期减一天
     */
    public static MainPersonModel convertMinusEndDate(Map<String, Object> map) {
        return convert(map, true);
    }

    /**
     * Missing date keys leave the model dates unset. Text fields fall back to an empty string only
     * when the key is absent, because getOrDefault still returns a null that is stored under a
     * present key.
     */
    private static MainPersonModel convert(Map<String, Object> map, boolean minusEndDate) {
        MainPersonModel mainPersonModel = new MainPersonModel();
        String startDate = (String)map.get(START_DATE);
        if (startDate != null) {
            mainPersonModel.setStartDate(TimeConvertUtil.longToLocalDateTime(Long.parseLong(startDate)));
        }
        String endDate = (String)map.get(END_DATE);
        if (endDate != null) {
            if (minusEndDate) {
                // With minusEndDate, an end date at midnight of one day becomes midnight of the
                // previous day.
                mainPersonModel.setEndDate(TimeConvertUtil.longToLocalDateTime(Long.parseLong(endDate)).minusDays(1));
            } else {
                mainPersonModel.setEndDate(TimeConvertUtil.longToLocalDateTime(Long.parseLong(endDate)));
            }
        }
        mainPersonModel.setHeadSculpture((String)map.getOrDefault(HEAD_SCULPTURE, DEFAULT_VALUE));
        mainPersonModel.setPersonName((String)map.getOrDefault(EMPLOYEE, DEFAULT_VALUE));
        mainPersonModel.setPersonNumber((String)map.getOrDefault("number", DEFAULT_VALUE));
        mainPersonModel.setPosType((String)map.getOrDefault(POS_TYPE, DEFAULT_VALUE));
        mainPersonModel.setLaborRelStatus((String)map.getOrDefault(LABOR_REL_STATUS, DEFAULT_VALUE));
        mainPersonModel.setLaborRelType((String)map.getOrDefault(LABOR_REL_TYPE, DEFAULT_VALUE));
        mainPersonModel.setPosName((String)map.getOrDefault(POS_NAME, DEFAULT_VALUE));
        mainPersonModel.setStdPosName((String)map.getOrDefault(STAND_POSITION, DEFAULT_VALUE));
        // isprimary is read through toString, so both a Boolean true and the text "true" work;
        // anything else, or a missing key, gives false.
        mainPersonModel.setPrimary(Boolean.parseBoolean(map.getOrDefault(IS_PRIMARY, "false").toString()));
        // person is required: a missing key throws NullPointerException and a non-numeric value
        // throws NumberFormatException.
        mainPersonModel.setPersonId(Long.parseLong(map.get("person").toString()));

        Object posTypeIdVal = map.get(POS_TYPE_ID);
        // An absent postype.id becomes 0.
        String posTypeId = posTypeIdVal == null ? "0" : posTypeIdVal.toString();
        mainPersonModel.setPosTypeId(posTypeId != null ? Long.parseLong(posTypeId) : DEFAULT_ZERO_VALUE);
        return mainPersonModel;
    }


    /**
     * 重设起始日期和结束日期, 将Date类型转换为毫秒数的String类型
     * @param map 主任职数据
     */
    public static void resetDateField(Map<String, Object> map) {
        //统一转换成String类型
        Date startDate = (Date)map.get(START_DATE);
        // Run this once per map. After it the values are Strings, and a second call fails on the
        // Date cast.
        if (startDate != null) {
            map.put(START_DATE, String.valueOf(startDate.getTime()));
        }
        Date endDate = (Date)map.get(END_DATE);
        if (endDate != null) {
            map.put(END_DATE, String.valueOf(endDate.getTime()));
        }
    }

}
