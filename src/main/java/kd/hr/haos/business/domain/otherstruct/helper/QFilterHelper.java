/*
 * Builds the QFilter conditions that the other-structure services reuse to query organizations,
 * roles, templates and structures. Each call returns a new filter, so a caller can extend the
 * result with and() without affecting other callers.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

public class QFilterHelper {
    public static QFilter createInitFinishedFilter() {
        return new QFilter("initstatus", QCP.equals, "2");
    }

    public static QFilter createEnabledFilter() {
        return new QFilter("enable", QCP.equals, "1");
    }

    public static QFilter createEnablingFilter() {
        return new QFilter("enable", QCP.equals, "10");
    }

    public static QFilter createLevelFilter() {
        return new QFilter("level", QCP.equals, 1);
    }

    public static QFilter createMetaIdFilter(List<String> metaNum) {
        return new QFilter("id", QCP.in, metaNum);
    }

    public static QFilter createIdFilter(List<Long> id) {
        return new QFilter("id", QCP.in, id);
    }

    public static QFilter createIdFilter(Long id) {
        return new QFilter("id", QCP.equals, id);
    }

    /**
     * Joins the current-version flag with the EFFECTING status of HisModelDataStatusEnum;
     * OtherAdminOrgService adds it wherever it wants only live organization rows.
     */
    public static QFilter createValidHisCurrentDataFilter() {
        return new QFilter("iscurrentversion", QCP.equals, '1')
                .and("datastatus", QCP.in, HisModelDataStatusEnum.EFFECTING.getStatus());
    }

    public static QFilter createOtClassifyFilter(Set<Long> otClassifyId) {
        return new QFilter("otclassify", QCP.in, otClassifyId);
    }

    public static QFilter createOtClassifyFilter(Long otClassifyId) {
        return new QFilter("otclassify", QCP.equals, otClassifyId);
    }

    /**
     * Compares the id path under otclassify, while createOtClassifyFilter compares the otclassify
     * field itself.
     */
    public static QFilter createOtClassifyIdFilter(Long otClassifyId) {
        return new QFilter("otclassify.id", QCP.equals, otClassifyId);
    }

    public static QFilter createBusinessStatusFilter(String status) {
        return new QFilter("businessstatus", QCP.equals, status);
    }

    /**
     * Overloads are chosen at compile time: a Long argument goes to the Long version and a
     * List<Long> to the in-list version, but a list held in an Object variable lands here and is
     * compared with equals.
     */
    public static QFilter createIdFilter(Object id) {
        return new QFilter("id", QCP.equals, id);
    }

    public static QFilter createNumberFilter(List<String> number) {
        return new QFilter("number", QCP.in, number);
    }
}
