/* Stand-in for the host platform: the person of a head-count occupancy query or answer (candidate, employee, post relation, team). */
package kd.hr.hbp.common.model.org.staff;

public abstract class StaffQueryPerson {

    private Long candidateId;
    private Long employeeId;
    private Long empposorgrelId;
    private Long orgTeamId;

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }
}
