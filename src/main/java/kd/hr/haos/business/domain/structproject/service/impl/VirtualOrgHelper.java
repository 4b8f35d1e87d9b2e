/*
 * Static helpers for structure projects: they find the admin orgs under a given org or matching a
 * filter within a project, narrow a query to the orgs the current user may see, and find the bill
 * numbers of change bills that reference given org numbers. Each method runs its own queries and
 * keeps no state.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.common.service.impl.SystemParamHelper;
import kd.hr.haos.business.infrastructure.client.perm.HAOSPermUtils;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 封装虚拟组织个性化方法
 */
public class VirtualOrgHelper {

  /**
   * Works in two steps: it reads the org's structure long numbers at effectDate, then reads every
   * structure row matching those long numbers in the same project and date, and returns their
   * admin org ids.
   */
  public static Set<Long> getSubOrgSet(Long orgId, Long structProjectId, Date effectDate) {
    Set<Long> orgSet = Collections.singleton(orgId);
    DynamicObjectCollection structLongNumberCol =
        AdminOrgStructRepository.getInstance().queryHisColByBoDate(orgSet, effectDate,
            OrgDateTimeUtil.BSLED, structProjectId);
    Set<String> likeSet = structLongNumberCol.stream()
        .map(struct -> struct.getString("structlongnumber")).collect(Collectors.toSet());
    DynamicObjectCollection structCol =
        AdminOrgStructRepository.getInstance().queryHisColBySLN(likeSet, Collections.emptySet(),
            effectDate, OrgDateTimeUtil.BSLED, structProjectId);
    return structCol.stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toSet());
  }

  public static Set<Long> getStructOrgSet(Long structProjectId, QFilter qFilter) {
    // With no filter, "1 = 1" is used, so every org of the project is returned.
    QFilter newQFilter = QFilter.of("1 = 1");
    if (qFilter != null) {
      newQFilter = qFilter.copy();
      // 将过滤字段映射为行政组织上的字段
      String value = newQFilter.getValue().toString();
      value = value.replace("number", "adminorg.number");
      value = value.replace("name", "adminorg.name");
      newQFilter.__setValue(value);
    }

    DynamicObjectCollection col = AdminOrgStructRepository.getInstance()
        .queryColByStructAndQFilter("adminorg.id", structProjectId, newQFilter);
    return col.stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toSet());
  }

  public static void setPermFilter(List<QFilter> filterList, Long structProjectId, String appId) {
    DynamicObject dy = StructProjectRepository.getInstance()
        .queryOriginalOneByPk("id,creator,org,enable", structProjectId);

    // enable disable 加速
    if ("10".equals(dy.getString("enable"))) {
      return;
    }

    //如果是创建者且有创建者权限 , 也加速
    Long userId = RequestContext.get().getCurrUserId();
    // The project's creator also skips the filter when the creator-permission parameter for the
    // project's org is on.
    if (RequestContext.get().getCurrUserId() == dy.getLong("creator")
        && SystemParamHelper.getCreatorHasPermission(dy.getLong("org"))) {
      return;
    }

    String permField = "boid";
    Map<String, Object> map = HAOSPermUtils.getStructProjectCustomInParam(permField, structProjectId);
    // The remote call returns the user's permitted admin orgs for haos_structorgdetail, using the
    // project-specific parameters on boid.
    AuthorizedOrgResult permResult = (AuthorizedOrgResult) HRMServiceHelper
        .invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs",
            new Object[]{userId, appId, "haos_structorgdetail",
                "47150e89000000ac", permField, map});

    // Full permission adds no filter; otherwise rows are limited to ids among the permitted orgs.
    if (permResult.isHasAllOrgPerm()) {
      return;
    }
    filterList.add(new QFilter("id", "in", permResult.getHasPermOrgs()));
  }

  public static Set<String> checkProcessNumber(Set<String> numberSet) {
    // Null or empty input returns an empty set with no query.
    if (CollectionUtils.isEmpty(numberSet)) {
      return Collections.emptySet();
    }
    StringBuilder sb = new StringBuilder();
    sb.append("select fbillno from t_homs_orgchgbill bi,t_homs_orgchgbillentry en ")
        .append("where bi.fid = en.fid  and bi.fbillstatus in ('B','D') ")
        .append("and en.fnumber in (");
    // Adds one placeholder per number; three numbers give "?,?,?" once the trailing comma is
    // removed.
    numberSet.forEach(id -> sb.append('?').append(','));
    sb.deleteCharAt(sb.length() - 1);
    sb.append(')');
    Set<String> set = Sets.newHashSetWithExpectedSize(numberSet.size());
    // The DataSet is closed by try-with-resources, and duplicate bill numbers collapse in the
    // result set.
    try (DataSet ds = HRDBUtil.queryDataSet("queryProcessNumber", new DBRoute("hr"), sb.toString(),
        numberSet.toArray())) {
      for (Row data : ds) {
        set.add(data.getString("fbillno"));
      }
    }
    return set;
  }
}
