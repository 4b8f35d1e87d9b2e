/*
 * Builds query filters on other-organization data, here a filter on the parent organization field.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.otherstruct.OthStructConstants;

/**
 * @description:其他组织的qFilter条件帮助类
 */
public class OtherOrgQFilterHelper extends QFilterHelper implements OthStructConstants {

    /**
     * 其他组织，根据父级组织获取过滤条件
     *
     * @param parentOrgIds 父级组织id
     */
    public static QFilter createParentOrgFilter(Set<Long> parentOrgIds) {
        // Matches rows whose parentorg is any id in the given set.
        return new QFilter("parentorg", "in", parentOrgIds);
    }

}
