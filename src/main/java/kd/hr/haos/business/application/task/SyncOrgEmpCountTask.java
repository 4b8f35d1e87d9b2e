/*
 * Recalculates, for each effective admin-org structure node, the number of people placed directly
 * in its admin org, not counting lower orgs. It saves that number into the staff org employee
 * count records. execute loads the structure rows, splits them into batches, and fetches direct
 * head counts per batch into a shared field. It then calls buildSaveData, which reads that field.
 * For each org, buildSaveData updates the existing count record or creates a new one, and saves
 * the batch.
 */
package kd.hr.haos.business.application.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffOrgEmpCountRepository;
import kd.hr.haos.business.infrastructure.client.person.HRPIPersonQueryServiceHelper;

public class SyncOrgEmpCountTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(SyncOrgEmpCountTask.class);
    private AdminOrgStructRepository adminOrgStructRepository = AdminOrgStructRepository.getInstance();
    private StaffOrgEmpCountRepository staffOrgEmpCountRepository = StaffOrgEmpCountRepository.getInstance();
    /**
     * The fields below are filled by execute and read by buildSaveData. orgDirectPersonCount must
     * be loaded for the current batch before buildSaveData runs.
     */
    private DynamicObject[] structInfoArr;
    private Map<Long, Long> orgDirectPersonCount;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        logger.info("SyncOrgEmpCountTask.param: enable={}, map={}", map.get("enable"), map);
        String enable = (String) map.get("enable");
        // Only the string "0" turns the task off; a missing or other value lets it run.
        if ("0".equals(enable)) {
            return;
        }
        // 1. 根据行政组织结构查询下面的所有行政组织查询各块直接下级总人数，不包含其下级的人数
        String selectFields = "id, parentorg, adminorg";
        structInfoArr = adminOrgStructRepository.queryEffStructInfo(selectFields);
        if (structInfoArr == null || structInfoArr.length == 0) {
            logger.info("org id list or admin org info arr is empty!");
            return;
        }
        // Rows are handled in batches of 3000; for example, 7000 rows give batches of 3000, 3000
        // and 1000.
        List<List<DynamicObject>> structInfoGroupList = Lists.partition(Arrays.asList(structInfoArr), 3000);
        for (List<DynamicObject> structInfoList : structInfoGroupList) {
            // Rows with adminorg id 0 are left out of the id list used for the person-count and
            // existing-record queries.
            List<Long> adminorgIdList = structInfoList.stream()
                    .filter(dyn -> dyn.getLong("adminorg.id") != 0L)
                    .map(dyn -> dyn.getLong("adminorg.id")).collect(Collectors.toList());
            // The map is replaced for each batch and holds direct head counts keyed by admin org
            // id.
            orgDirectPersonCount = HRPIPersonQueryServiceHelper
                    .getAdminorgToEmpposorgrelMap(adminorgIdList);
            // 2. 查询对应组织下已存在的数据，如果有，则更新数量，没有，则新增
            buildSaveData(requestContext, adminorgIdList, structInfoList);
        }
    }

    private void buildSaveData(RequestContext requestContext, List<Long> orgIds, List<DynamicObject> structInfoList) {
        DynamicObject[] staffEmpCountInfoArr = staffOrgEmpCountRepository.queryStaffEmpCountByOrgId(orgIds);
        // If two records share a useorgbo id, the first one is kept.
        Map<Long, DynamicObject> orgIdEmpCountInfoMap = Arrays.stream(staffEmpCountInfoArr)
                .collect(Collectors.toMap(dyn -> dyn.getLong("useorgbo.id"), dyn -> dyn, (v1, v2) -> v1));
        List<DynamicObject> saveData = Lists.newArrayListWithExpectedSize(structInfoList.size());
        long currUserId = requestContext.getCurrUserId();
        Date currentDate = new Date();
        for (DynamicObject structInfo : structInfoList) {
            long adminorgId = structInfo.getLong("adminorg.id");
            if (adminorgId == 0L) {
                continue;
            }
            DynamicObject empCountDyn = orgIdEmpCountInfoMap.get(adminorgId);
            // Orgs with no count record get a new one with a generated id and creator fields;
            // existing records keep their id and creation data.
            if (empCountDyn == null) {
                empCountDyn = staffOrgEmpCountRepository.generateEmptyDynamicObject();
                empCountDyn.set("id", ID.genLongId());
                empCountDyn.set("useorgbo", adminorgId);
                empCountDyn.set("creator", currUserId);
                empCountDyn.set("createtime", currentDate);
            }
            Long directNum = orgDirectPersonCount.get(adminorgId);
            // An org missing from the head-count map is stored with a count of 0 rather than
            // skipped.
            if (directNum == null) {
                directNum = 0L;
            }
            empCountDyn.set("count", directNum);
            empCountDyn.set("modifytime", currentDate);
            empCountDyn.set("modifier", currUserId);
            saveData.add(empCountDyn);
        }
        logger.info("staff org emp count save data size:{}", saveData.size());
        // Each batch is saved before the next batch is queried.
        staffOrgEmpCountRepository.saveStaffEmpCount(saveData.toArray(new DynamicObject[0]));
    }
}
