/*
 * Computes, for each requested administrative org, a staff count on a given date that includes its
 * subordinate orgs. A context built from the date and ids supplies the current and subordinate BO
 * ids, and each id becomes an OrgStaffBo. The list is then walked from the longest structure
 * number to the shortest, so each child adds its total into its parent before the parent is
 * finished.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.hr.haos.business.domain.staff.models.OrgStaffBo;
import kd.hr.haos.business.domain.staff.models.StaffIncludeSubCountContext;
import kd.hr.haos.business.domain.staff.service.IStaffIncludeSubStaffQueryService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

public class StaffIncludeSubStaffQueryService implements IStaffIncludeSubStaffQueryService, OrgStaffConstants {

    /**
     * Every requested id appears in the result, mapped to null when it has no BO. The BO map built
     * below throws IllegalStateException if two BOs share an adminOrgBoId.
     */
    @Override
    public Map<Long, Integer> queryIncludeSubStaffQueryByAdminOrg(Date queryDate, List<Long> adminOrgIds) {
        //将这次操作命令封装为context对象，进入处理流程
        StaffIncludeSubCountContext staffIncludeSubCountContext = new StaffIncludeSubCountContext(queryDate, adminOrgIds);
        //第一步：构造返回BO，在组织结构扩展上做BO，
        List<OrgStaffBo> orgStaffBoList = this.orgStaffBoListCreator(staffIncludeSubCountContext);
        //构造一个adminOrgBoIdVsBoMap，查询过程中，该map随开随用
        Map<Long, OrgStaffBo> adminOrgBoIdVsBoMap = orgStaffBoList.stream().collect(Collectors.toMap(OrgStaffBo::getAdminOrgBoId, dyn -> dyn));
        //对orgStaffBoList进行排序，排序规则为数组的化简长度，因为编码的形态为： 层级+定长编码，直接比较编码长度即可，越大说明层级越低，进行排序后，可以做快速迭代计算
        List<OrgStaffBo> sortedBoList = orgStaffBoList.stream().sorted(Comparator.comparingInt(bo -> bo.getLongStructNumber().length())).collect(Collectors.toList());
        //第二步：集合汇总计算
        this.calculateCountAndSummarize(adminOrgBoIdVsBoMap, sortedBoList);
        Map<Long, Integer> resultMap = Maps.newHashMapWithExpectedSize(adminOrgIds.size());
        for (Long adminOrgId : adminOrgIds) {
            OrgStaffBo orgStaffBo = adminOrgBoIdVsBoMap.get(adminOrgId);
            if (Objects.nonNull(orgStaffBo)) {
                resultMap.put(adminOrgId, orgStaffBo.getStatisticalStaffCount());
            } else {
                resultMap.put(adminOrgId, null);
            }
        }
        return resultMap;
    }

    //集合操作，顺序在sortedBoList中，从下到上，子集合人数算完，算父集合时直接累加即可
    private void calculateCountAndSummarize(Map<Long, OrgStaffBo> adminOrgBoIdVsBoMap, List<OrgStaffBo> sortedBoList) {
        // Walking backwards over the ascending-length list visits the deepest BOs first, so every
        // child has already added its total into the parent's statistical count before the parent
        // is reached. Example: children with staffCount 3 and 2 leave the parent at 5; a parent
        // with staffCount 4 and a different duty org then ends at 9 and passes 9 upward.
        for (int i = sortedBoList.size() - 1; i >= 0; i--) {
            OrgStaffBo orgStaffBo = sortedBoList.get(i);
            Long adminOrgId = orgStaffBo.getAdminOrgId();
            //责任组织
            Long dutyOrgId = orgStaffBo.getDutyOrgId();
            //上级BO
            Long parentOrgBoId = orgStaffBo.getParentOrgBoId();
            // Null for the topmost BOs whose parent is not in the set; setParentStaffCount then
            // does nothing.
            OrgStaffBo parentOrgStaffBo = adminOrgBoIdVsBoMap.get(parentOrgBoId);
            //责任组织是当前行政组织时，人数直接取包含下级人数
            if (Objects.nonNull(adminOrgId) && adminOrgId.equals(dutyOrgId)) {
                Integer includeSubStaffCount = orgStaffBo.getIncludeSubStaffCount();
                orgStaffBo.setStatisticalStaffCount(includeSubStaffCount);
                this.setParentStaffCount(parentOrgStaffBo, includeSubStaffCount);
            } else {
                Integer resultCount;
                //先判断个人下属直接人数是否为null，如果为null，就直接赋值为下级人数即可
                Integer staffCount = orgStaffBo.getStaffCount();
                // With no own count, the total is just what the children accumulated, which is
                // still null if no child had a count.
                if (staffCount == null) {
                    resultCount = orgStaffBo.getStatisticalStaffCount();
                } else {
                    Integer statisticalStaffCount = orgStaffBo.getStatisticalStaffCount();
                    //如果下级人数为null，父人数直接取当前下属人数即可，否则二者相加
                    if (Objects.isNull(statisticalStaffCount)) {
                        resultCount = staffCount;
                    } else {
                        resultCount = statisticalStaffCount + staffCount;
                    }
                }
                orgStaffBo.setStatisticalStaffCount(resultCount);
                this.setParentStaffCount(parentOrgStaffBo, resultCount);
            }
        }
    }

    /**
     * Adds the child's total into the parent. A null child total leaves the parent unchanged, and
     * a null parent total is replaced by the child's total rather than treated as zero.
     */
    private void setParentStaffCount(OrgStaffBo parentOrgStaffBo, Integer includeSubStaffCount) {
        if (Objects.nonNull(parentOrgStaffBo)) {
            Integer statisticalStaffCount = parentOrgStaffBo.getStatisticalStaffCount();
            if (Objects.isNull(includeSubStaffCount)) {
                //如果子行政组织人数为null，则不进行任何操作
                return;
            } else {
                if (Objects.isNull(statisticalStaffCount)) {
                    parentOrgStaffBo.setStatisticalStaffCount(includeSubStaffCount);
                } else {
                    parentOrgStaffBo.setStatisticalStaffCount(statisticalStaffCount + (includeSubStaffCount));
                }
            }
        }
    }

    //构造计算对象
    private List<OrgStaffBo> orgStaffBoListCreator(StaffIncludeSubCountContext staffIncludeSubCountContext) {
        List<Long> curAndSubAdminOrgBoIdList = staffIncludeSubCountContext.getCurAndSubAdminOrgBoIdList();
        List<OrgStaffBo> orgStaffBoList = Lists.newArrayListWithExpectedSize(curAndSubAdminOrgBoIdList.size());
        for (Long adminOrgBoId : curAndSubAdminOrgBoIdList) {
            orgStaffBoList.add(new OrgStaffBo(adminOrgBoId, staffIncludeSubCountContext));
        }
        return orgStaffBoList;
    }
}
