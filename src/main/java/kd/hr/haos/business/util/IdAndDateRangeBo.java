/*
 * A record's id, the personnel (employee-position-org relation) it belongs to and its effective
 * range, both ends included; used to check records of one person for overlapping ranges.
 */
package kd.hr.haos.business.util;

import java.util.Date;

/**
 * id与日期区间
 */
public class IdAndDateRangeBo {

    private final Long id;
    private final Long personnelId;
    private final Date bsed;
    private final Date bsled;

    public IdAndDateRangeBo(Long id, Long personnelId, Date bsed, Date bsled) {
        this.id = id;
        this.personnelId = personnelId;
        this.bsed = bsed;
        this.bsled = bsled;
    }

    public Long getId() {
        return id;
    }

    public Date getBsed() {
        return bsed;
    }

    public Date getBsled() {
        return bsled;
    }
}
