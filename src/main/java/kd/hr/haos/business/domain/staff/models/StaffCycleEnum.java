/*
 * Maps the numeric cycle ids 1010 and 1020 to the month and year headcount cycles. Each constant
 * overrides the three hooks to supply today's value, the query filter and the select field.
 * getInstance resolves a stored id, and the base hooks throw, so they only run for constants that
 * do not override them.
 */
package kd.hr.haos.business.domain.staff.models;

import java.time.LocalDate;

import kd.bos.orm.query.QFilter;

public enum StaffCycleEnum {
    YEAR(1020L) {
        @Override
        protected int getTodayValue() {
            // Uses the system default time zone through LocalDate.now().
            return LocalDate.now().getYear();
        }

        @Override
        protected QFilter getAdminOrgFilter(int value) {
            return new QFilter("yearstaff", "!=", null);
        }
        @Override
        protected String getSelectFields(int value) {
            return "yearstaff";
        }
    },
    MONTH(1010L) {
        @Override
        protected int getTodayValue() {
            // Month value runs from 1 for January to 12 for December, which matches the
            // monthstaffN field suffixes.
            return LocalDate.now().getMonth().getValue();
        }

        @Override
        protected QFilter getAdminOrgFilter(int value) {
            return new QFilter("monthstaff" + value, "!=", null);
        }
        @Override
        protected String getSelectFields(int value) {
            return "monthstaff" + value;
        }
    };


    long id;
    private static final String STAFF_CYCLE_ENUM_NO_SUPPORT = "StaffCycleEnum no support";

    /**
     * Any id other than 1010 or 1020 throws a RuntimeException instead of returning null.
     */
    public static StaffCycleEnum getInstance(long id) {
        if (id == 1010L) {
            return MONTH;
        } else if (id == 1020L) {
            return YEAR;
        }
        throw new RuntimeException(STAFF_CYCLE_ENUM_NO_SUPPORT);
    }
    StaffCycleEnum(long id) {
        this.id = id;
    }
    /**
     * Fallback only; both constants override this and the two hooks below.
     */
    protected int getTodayValue() {
        throw new RuntimeException(STAFF_CYCLE_ENUM_NO_SUPPORT);
    }
    protected QFilter getAdminOrgFilter(int value) {
        throw new RuntimeException(STAFF_CYCLE_ENUM_NO_SUPPORT);
    }

    protected String getSelectFields(int value) {
        throw new RuntimeException(STAFF_CYCLE_ENUM_NO_SUPPORT);
    }

}
