/*
 * One use-org entry of a staff plan as StaffBo carries it; nothing reads its fields yet, so it holds
 * none.
 */
package kd.hr.haos.business.domain.staff.models;

import java.io.Serializable;

/**
 * 编制使用组织分录
 */
public class StaffUseOrgBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
