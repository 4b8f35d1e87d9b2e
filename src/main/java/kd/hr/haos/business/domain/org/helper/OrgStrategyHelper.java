/*
 * Builds the inputs for the organization strategy service after a batch edit of administrative
 * organizations. addStrategy4BatchModify collects each record's boid, queries the current
 * structure rows for those organizations, reduces each row to a bare haos_adminorgdetail object
 * holding only its id and parent id, and hands the list to addOrgStrategy.
 * changeStrategy4BatchModify pairs each edited record with its earlier version from a map keyed by
 * boid. It turns each pair into a StrategyChangeBo, keeps only those with a parent or type change,
 * and hands them to changeOrgStrategy. Everything is static and shares no state.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.models.StrategyChangeBo;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStrategyService;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 行政组织策略的新增与变更
 */
public class OrgStrategyHelper {

    public static void addStrategy4BatchModify(DynamicObject[] orgArray) {
        // Sized to the input array; a boid that appears twice is added twice and simply repeats
        // inside the in filter.
        List<Long> orgBoIdList = Lists.newArrayListWithExpectedSize(orgArray.length);
        for (DynamicObject orgDy : orgArray) {
            orgBoIdList.add(orgDy.getLong("boid"));
        }
        QFilter orgIdsFilter = new QFilter("adminorg", "in", orgBoIdList);

        // The results are structure rows, not the input records, so the single-argument converter
        // reads adminorg.id and parentorg.id from these rows.
        DynamicObject[] structDys = OrgStructRepository.getInstance().queryOriginalCurrentStructDys(1010L, orgIdsFilter, "level");
        List<DynamicObject> collect = Arrays.stream(structDys).map(OrgStrategyHelper::convert4BatchModify).collect(Collectors.toList());

        OrgStrategyService.getInstance().addOrgStrategy(collect);
    }

    public static void changeStrategy4BatchModify(DynamicObject[] orgArray, Map<Long, DynamicObject> oldOrgMap) {
        // A null map sends nothing at all, not even an empty list. An empty map instead gives
        // every record a null old version, so an empty list is still passed to changeOrgStrategy.
        if (oldOrgMap == null) {
            return;
        }

        // TO_BE_EFFECT records are skipped, records with no old version come back null and are
        // dropped, and only pairs whose parent or type differ are kept.
        List<StrategyChangeBo> strategyChangeBoList = Arrays.stream(orgArray)
                .filter(dyn -> !HRStringUtils.equals(dyn.getString("datastatus"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()))
                .map(newAdminOrg -> OrgStrategyHelper.convert4BatchModify(newAdminOrg, oldOrgMap.get(newAdminOrg.getLong("boid"))))
                .filter(Objects::nonNull).filter(model -> model.isParentChange() || model.isOrgTypeChange()).collect(Collectors.toList());

        OrgStrategyService.getInstance().changeOrgStrategy(strategyChangeBoList);
    }

    /**
     * Both objects come from the same empty template. The parent object carries nothing but an id,
     * so the result is a minimal id and parent pair rather than a full detail record. The parent
     * id is stored as returned by get, while adminorg.id goes through getLong.
     */
    private static DynamicObject convert4BatchModify(DynamicObject newAdminOrg) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject adminOrg = hrBaseServiceHelper.generateEmptyDynamicObject();
        DynamicObject parentOrg = hrBaseServiceHelper.generateEmptyDynamicObject();

        parentOrg.set("id", newAdminOrg.get("parentorg.id"));
        adminOrg.set("id", newAdminOrg.getLong("adminorg.id"));
        adminOrg.set("parentorg", parentOrg);

        return adminOrg;
    }

    /**
     * Returns null when either side is missing; the caller's nonNull filter relies on this.
     */
    private static StrategyChangeBo convert4BatchModify(DynamicObject newAdminOrg, DynamicObject oldAdminOrg) {
        if (newAdminOrg == null || oldAdminOrg == null) {
            return null;
        }

        StrategyChangeBo strategyChangeBo = new StrategyChangeBo();
        strategyChangeBo.setOrgTeamId(newAdminOrg.getLong("boid"));
        // Both flags start false, so the later filter sees an explicit false for anything
        // unchanged.
        strategyChangeBo.setParentChange(false);
        strategyChangeBo.setOrgTypeChange(false);

        Long newParent = PropertyGetUtils.getDyBdPropId(newAdminOrg, "parentorg");
        Long oldParent = PropertyGetUtils.getDyBdPropId(oldAdminOrg, "parentorg");
        // A parent change is recorded only when both ids are non-null and differ. For example, old
        // 100 and new 200 sets the flag and 200 as the new parent, while old 100 and new null
        // leaves the flag false.
        if (newParent != null && oldParent != null && !newParent.equals(oldParent)) {
            strategyChangeBo.setParentChange(true);
            strategyChangeBo.setParentOrgTeamId(newParent);
        }

        // Compared as primitives. For example, old 5 and new 7 sets the type flag and records old
        // 5 and new 7, while equal values leave both type ids unset.
        long newOrgType = newAdminOrg.getLong("adminorgtype.adminorgtypestd.id");
        long oldOrgType = oldAdminOrg.getLong("adminorgtype.adminorgtypestd.id");
        if (newOrgType != oldOrgType) {
            strategyChangeBo.setOrgTypeChange(true);
            strategyChangeBo.setOldOrgTypeId(oldOrgType);
            strategyChangeBo.setOrgTypeId(newOrgType);
        }

        return strategyChangeBo;
    }
}
