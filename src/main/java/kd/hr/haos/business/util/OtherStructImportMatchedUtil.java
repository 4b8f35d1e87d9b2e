/*
 * During import, narrows the candidates matched for one F7 field to the record of the given
 * organization type classification.
 */
package kd.hr.haos.business.util;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.plugin.AfterF7MatchedEventArgs;

public class OtherStructImportMatchedUtil {


    /**
     * 查找对应的数据进行匹配
     * @param args F7匹配后事件参数
     * @param field 字段标识
     * @param octId 组织类型分类id
     */
    public static void findMatchingOrgData(AfterF7MatchedEventArgs args, String field, Long octId) {
        if (args.getFieldId().equals(field)) {
           if (args.getBaseDataDys() == null) {
               return;
           }
            // The first candidate whose otclassify.id equals octId replaces the whole list. With
            // no match, the candidates stay unchanged.
            for (DynamicObject adminOrg : args.getBaseDataDys()) {
               Long otClassifyId = adminOrg.getLong("otclassify.id");
               if (otClassifyId.equals(octId)) {
                   args.setBaseDataDys(Collections.singletonList(adminOrg));
                   return;
               }

            }
        }
    }
}
