/*
 * Declares five batch operations on StaffHisParamBO lists: saving and deleting temporary data,
 * plus enable, change and disable.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;

import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;

public interface IOpService {
    void saveTemp(List<StaffHisParamBO> staffHisParamBOList);

    void enable(List<StaffHisParamBO> staffHisParamBOList);

    void change(List<StaffHisParamBO> staffHisParamBOList);

    void disable(List<StaffHisParamBO> staffHisParamBOList);

    void deleteTemp(List<StaffHisParamBO> staffHisParamBOList);
}
