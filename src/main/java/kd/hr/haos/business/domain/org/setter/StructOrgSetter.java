/*
 * Runs the add-time steps, then turns rows without a boid into their own current version with
 * status "C"; every row gets otclassify 1010.
 */
package kd.hr.haos.business.domain.org.setter;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 架构组织数据补录字段设置器
 *
 */
public class StructOrgSetter extends OrgAddSetter {

    public StructOrgSetter(DynamicObject[] data, OperateOption operateOption) {
        super(data, operateOption);
    }

    @Override
    public void setValue(DynamicObject sourceDy) {
        super.setValue(sourceDy);
        // 已有BOID的数据不需要处理
        long boId = sourceDy.getLong("boid");
        if (boId == 0) {
            // boid copies the id assigned by setIdField during super.setValue.
            sourceDy.set("boid", sourceDy.get("id"));
            sourceDy.set("iscurrentversion", "1");
            sourceDy.set("status", "C");
        }
        // 组织分类设为1010
        sourceDy.set("otclassify", 1010L);
    }
}
