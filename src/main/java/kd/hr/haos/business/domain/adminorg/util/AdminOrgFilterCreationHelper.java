/*
 * Turns a structure level, optionally at a given date, into a `boid in (...)` filter over the
 * `adminorg` ids found at that level by the structure repository. The dated variant truncates the
 * date to the day before querying.
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class AdminOrgFilterCreationHelper {

    /**
     * The date is truncated to the day first, so any time of day on the same date gives the same
     * org list. An empty result gives an `in` over an empty list.
     */
    public static QFilter convertLevelFilter(int level, Date date) {
        DynamicObject[] structDys = AdminOrgStructRepository.getInstance()
                .queryOriginalByLevelAndDate("adminorg.id", level, HRDateTimeUtils.truncateDate(date));
        List<Long> orgIdList = Arrays.stream(structDys)
                .map(dy -> dy.getLong("adminorg.id"))
                .collect(Collectors.toList());
        return new QFilter("boid", "in", orgIdList);

    }

    /**
     * Same conversion without a date; which structure rows qualify is decided by
     * `queryOriginalByLevel` alone.
     */
    public static QFilter convertLevelFilter(int level) {
        DynamicObject[] structDys = AdminOrgStructRepository.getInstance().queryOriginalByLevel("adminorg.id", level);
        List<Long> orgIdList = Arrays.stream(structDys)
                .map(dy -> dy.getLong("adminorg.id"))
                .collect(Collectors.toList());
        return new QFilter("boid", "in", orgIdList);
    }

}
