/*
 * Maps change scenes to the change operation each one references, through one shared instance
 * bound to haos_changescene.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChangeSceneReposity {
    protected HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");

    private ChangeSceneReposity(){}

    private static class Instance {
        private static final ChangeSceneReposity INSTANCE = new ChangeSceneReposity();
    }

    public static ChangeSceneReposity getInstance(){
        return Instance.INSTANCE;
    }

    /**
     * Queries only id and changeoperat.fbasedataid for the given ids and keys the result by scene
     * id; ids with no record are simply absent. Collectors.toMap throws IllegalStateException if
     * one id comes back in two rows, so each scene must yield a single row.
     */
    public Map<Long,Long> queryOriginalArrayByIds(List<Long> changesceneIds){
        DynamicObject[] dynamicObjects = serviceHelper
            .queryOriginalArray(
                "id, changeoperat.fbasedataid"
                , new QFilter("id", "in", changesceneIds).toArray());
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("id")
                        , dy -> dy.getLong("changeoperat.fbasedataid")));

    }
}
