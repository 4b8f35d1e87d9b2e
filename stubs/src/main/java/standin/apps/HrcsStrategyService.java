/* Stand-in for the host platform: the strategy service of application hrcs (IHRCSStrategyService); every call succeeds. */
package standin.apps;

import kd.hr.hbp.common.mservice.HRMServiceResult;

public class HrcsStrategyService {

    public HRMServiceResult addStrategyByNewOrg(Object orgs) {
        return ok();
    }

    public HRMServiceResult batchModifyStrategyByOrg(Object changes) {
        return ok();
    }

    public HRMServiceResult disableStrategy(Object orgIds) {
        return ok();
    }

    public HRMServiceResult enableStrategy(Object orgIds) {
        return ok();
    }

    private static HRMServiceResult ok() {
        return new HRMServiceResult(true, null);
    }
}
