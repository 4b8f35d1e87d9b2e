/*
 * Service of the org history-version initialisation: saving initialised org versions and
 * recomputing the time-sliced structure rows of initialised orgs. ServiceFactory hands out its
 * implementation by this interface's simple name.
 */
package kd.hr.haos.business.application.service.init;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织历史版本初始化服务
 */
public interface IOrgHisVerInitService {

    /**
     * 保存初始化的组织历史版本
     *
     * @param orgHisVerDynList 组织历史版本
     */
    void saveOrgHisVersion(List<DynamicObject> orgHisVerDynList);

    /**
     * 重新计算初始化组织的历史结构信息（结构长编码、排序码、层级、是否叶子）
     */
    void recalculatedOrgHisVerStructInfo();
}
