/*
 * Its three steps take no arguments and return nothing, so any data they share must live in the
 * implementing object.
 */
package kd.hr.haos.business.domain.staff.service;

public interface IStaffEntryImportStrategy {

    void init();

    void validAndTreatExcelDisplay();

    void assembleImportPropValue();

}
