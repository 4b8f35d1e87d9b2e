/*
 * Fills in the effective date of structure projects that have none, using the establishment date
 * of each project's root admin org, then saves every queried project in one call.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;

public class StructProjectHelper {

  public static void updateEffdt() {
    // 查询生效日期为空的架构方案
    DynamicObject[] structArray = StructProjectRepository.getInstance().queryStructNullEffdt();
    // 按顶层组织分组
    Map<Long, List<DynamicObject>> structMap = Arrays.stream(structArray)
        .collect(Collectors.groupingBy(struct -> struct.getLong("rootorg.id")));
    // 查询组织成立日期
    DynamicObject[] adminorgs = AdOrgRepository.getInstance().queryByPks(
        "id, establishmentdate", structMap.keySet());
    // Keyed by org id, so all projects that share a root org take their date from a single lookup.
    Map<Long, Date> dateMap = Arrays.stream(adminorgs)
        .filter(dy -> dy.getDate("establishmentdate") != null).collect(
        Collectors.toMap(adminorg -> adminorg.getLong("id"),
            dy -> dy.getDate("establishmentdate")));
    structMap.forEach((adminorgId, structs) -> {
      // Projects whose root org was not returned keep an empty date, but they are still included
      // in the save below.
      if (dateMap.containsKey(adminorgId)) {
        for (DynamicObject struct : structs) {
          struct.set("effdt", dateMap.get(adminorgId));
        }
      }

    });
    StructProjectRepository.getInstance().save(structArray);
  }
}
