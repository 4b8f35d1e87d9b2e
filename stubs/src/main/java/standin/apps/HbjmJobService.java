/*
 * Stand-in for the host platform: the job service of application hbjm (IHBJMJobService), answering
 * from the jobs `hbjm_jobhr` in the store; a job belongs to the org in its `org` field.
 */
package standin.apps;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HbjmJobService {

    private static final HRBaseServiceHelper JOBS = new HRBaseServiceHelper("hbjm_jobhr");

    public DynamicObject[] getJobInfoByOrgIds(List<Long> orgIds) {
        return JOBS.query("id,number,name,org", new QFilter[] {new QFilter("org", "in", orgIds)});
    }

    public DynamicObject[] getAllJobInfo() {
        return JOBS.query("id,number,name,org", new QFilter[0]);
    }
}
