/*
 * Batch deletion of orgs: their structure rows in a project (optionally the subtree), and with
 * input-data handling their versions, relations and full names.
 */
package kd.hr.haos.business.domain.org.service;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.abs.AbsBatchOrgOriBaseOpService;
import kd.hr.haos.business.domain.org.helper.FutureRevokeHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.setter.OrgSetter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织批量删除：删除组织在结构方案中的组织结构（可级联下级），处理主数据时删除组织的版本、协作关系与全称
 */
public class BatchOrgDeleteOpService extends AbsBatchOrgOriBaseOpService {

    /**
     * 是否级联删除下级组织的组织结构
     */
    private final boolean isCascadeDelete;

    /**
     * @param data              组织数据
     * @param isHandleInputData 是否删除组织主数据（临时标记时只删除虚拟组织）
     * @param operateOption     操作参数
     * @param structProjectId   组织结构方案ID，为空时删除所有方案中的组织结构
     * @param isCascadeDelete   是否级联删除下级组织的组织结构
     */
    public BatchOrgDeleteOpService(DynamicObject[] data, boolean isHandleInputData, OperateOption operateOption,
                                   Long structProjectId, boolean isCascadeDelete) {
        // The structure project is passed to the parent. Below, a project id of 0 means that every
        // project is searched.
        super(data, isHandleInputData, operateOption, structProjectId);
        // When false, only the structure rows of the given orgs are deleted, not rows below them.
        this.isCascadeDelete = isCascadeDelete;
    }

    @Override
    protected void execute() {
        // Matches the orgs' own structure rows. Each org's id comes from getBoId, so an org
        // without a boid is matched by its id; null entries are dropped.
        QFilter structFilter = new QFilter("adminorg", "in", Arrays.stream(getOpData()).filter(Objects::nonNull)
                .map(this::getBoId).collect(Collectors.toSet()));
        // 级联时一并删除下级结构记录：长编码中以"!"分隔的一段等于组织结构编码且其后还有下级
        if (isCascadeDelete) {
            // For structnumber A02, the like filters match long numbers such as A02!B01 and
            // R!A02!B01, which are rows below A02. The row R!A02 itself is matched by the adminorg
            // condition. Empty structure numbers are skipped, and duplicates are added once.
            Arrays.stream(getOpData()).filter(Objects::nonNull).map(orgDy -> orgDy.getString("structnumber"))
                    .filter(HRStringUtils::isNotEmpty).distinct()
                    .forEach(structNumber -> structFilter.or(new QFilter("structlongnumber", "like", structNumber + "!%"))
                            .or(new QFilter("structlongnumber", "like", "%!" + structNumber + "!%")));
        }
        // A project id of 0 is passed as null, so the query covers every structure project. The
        // rows found are then deleted by id on the structure time line.
        DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId == 0L ? null : structProjectId, structFilter);
        TimeLineHelper.deleteTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(),
                Arrays.stream(structDys).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 删除组织主数据：所有版本，以及所有结构方案中的组织结构、协作关系和全称
     */
    @Override
    protected void handleInputData() {
        // Without input-data handling, only the structure rows deleted in execute are removed.
        if (!isHandleInputData) {
            return;
        }
        // With the temp tag, only virtual orgs are deleted; otherwise every non-null input org is.
        // If nothing is selected, the method returns before any query.
        List<Long> deleteOrgIds = Arrays.stream(getOpData())
                .filter(org -> org != null && (!isAddTempTag || org.getBoolean("isvirtualorg")))
                .map(this::getBoId)
                .collect(Collectors.toList());
        if (deleteOrgIds.isEmpty()) {
            return;
        }
        // Loads only the id field of every version with these boids, so all versions of each org
        // are deleted, not only the input rows.
        DynamicObject[] versionDys = OrgRepository.getInstance().queryOrgDys("id", new QFilter("boid", "in", deleteOrgIds));
        OrgRepository.getInstance().deleteByIds(Arrays.stream(versionDys).map(dy -> dy.get("id")).toArray());
        // These deletes take the org ids, not project ids, so the org's structure, cooperation
        // relations and full names go in every project.
        FutureRevokeHelper.deleteStruct(deleteOrgIds);
        FutureRevokeHelper.deleteCoopRel(deleteOrgIds);
        FutureRevokeHelper.deleteFullName(deleteOrgIds);
    }

    /**
     * An org with boid 0 falls back to its own id. Example: boid 0 and id 88 gives 88.
     */
    private long getBoId(DynamicObject orgDy) {
        long boId = orgDy.getLong("boid");
        return boId == 0L ? orgDy.getLong("id") : boId;
    }

    @Override
    protected OrgSetter getOrgSetter(DynamicObject[] data, OperateOption operateOption) {
        // This operation builds no setter.
        return null;
    }
}
