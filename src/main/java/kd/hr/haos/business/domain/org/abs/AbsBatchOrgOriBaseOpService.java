/*
 * Extends the batch lifecycle with history-version creation for the operated organizations and a
 * change-detail save step. Three flags are read once from operate-option variables in the
 * constructors. isAddTempTag both narrows which records get versions and is passed on when
 * redundant org fields are reset. afterExecute runs inside doChangeOp's transaction, so a
 * versioning failure rolls back the whole change. endDoChangeOp brackets the subclass's
 * saveOrgChangeDetail with fourth-step async events and a query count.
 */
package kd.hr.haos.business.domain.org.abs;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.org.async.AsyncEffectingContext;
import kd.hr.haos.business.domain.org.async.AsyncEffectingMultiCaster;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.helper.OrgHelper;
import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;

/**
 * 行政组织变更服务 抽象基类
 *
 */
public abstract class AbsBatchOrgOriBaseOpService extends AbsBatchOrgOpService {

    /**
     * 是否处理主数据输入数据
     */
    protected boolean isHandleInputData = true;
    /**
     * 添加临时标记
     */
    protected final boolean isAddTempTag;
    /**
     * 是否来自未来改组织操作
     */
    protected final boolean isFromFutureModifyOp;
    /**
     * 是否来自未来生效组织操作
     */
    protected final boolean isFromFutureEffectOp;

    /**
     * 抽象构造器
     *
     * @param data              组织数据（必传）
     * @param isHandleInputData 是否处理主数据输入数据
     * @param operateOption     操作参数
     * @param structProjectId   组织结构方案ID
     */
    public AbsBatchOrgOriBaseOpService(DynamicObject[] data, boolean isHandleInputData, OperateOption operateOption, Long structProjectId) {
        super(data, operateOption, structProjectId);
        // This overwrites the field's initial true, so the argument alone decides whether versions
        // are written.
        this.isHandleInputData = isHandleInputData;
        // Only the exact string "true" turns a flag on. An absent variable defaults to "false",
        // and values such as "TRUE" or "1" also leave it off.
        this.isAddTempTag = "true".equals(operateOption.getVariableValue("OP_ADD_ORG_TEMP_TAG", "false"));
        this.isFromFutureModifyOp = "true".equals(operateOption.getVariableValue("OP_FROM_FUTURE_MODIFY", "false"));
        this.isFromFutureEffectOp = "true".equals(operateOption.getVariableValue("OP_FROM_FUTURE_EFFECT", "false"));
    }

    /**
     * 抽象构造器
     *
     * @param data              组织数据（必传）
     * @param asyncCaster       事件派发器
     * @param isHandleInputData 是否处理主数据输入数据
     * @param operateOption     操作参数
     * @param structProjectId   组织结构方案ID
     */
    public AbsBatchOrgOriBaseOpService(DynamicObject[] data, AsyncEffectingMultiCaster asyncCaster, boolean isHandleInputData, OperateOption operateOption, Long structProjectId) {
        super(data, asyncCaster, operateOption, structProjectId);
        this.isHandleInputData = isHandleInputData;
        this.isAddTempTag = "true".equals(operateOption.getVariableValue("OP_ADD_ORG_TEMP_TAG", "false"));
        this.isFromFutureModifyOp = "true".equals(operateOption.getVariableValue("OP_FROM_FUTURE_MODIFY", "false"));
        this.isFromFutureEffectOp = "true".equals(operateOption.getVariableValue("OP_FROM_FUTURE_EFFECT", "false"));
    }

    /**
     * 核心业务逻辑执行后
     */
    @Override
    protected void afterExecute() {
        // This runs inside the transaction opened by doChangeOp, after execute, so versions are
        // built from the data as execute left it.
        super.afterExecute();
        // 处理主数据相关逻辑
        this.handleInputData();
    }

    /**
     * 在事务之后执行业务逻辑后事件
     */
    @Override
    public void endDoChangeOp() {
        super.endDoChangeOp();
        // The start and end events bracket the save. Both are no-ops unless the operation is
        // running asynchronously.
        this.asyncLog(AsyncEffectingEvent.AsyncEffectingSaveChangeDetailEvent.class, AsyncEffectingContext::resetToStartFourthStep);
        // 保存变更明细
        this.dbQueryRecorder.mark("saveOrgChangeDetail");
        this.saveOrgChangeDetail();
        this.dbQueryRecorder.diff("saveOrgChangeDetail");
        this.asyncLog(AsyncEffectingEvent.AsyncEffectingSaveChangeDetailEvent.class, AsyncEffectingContext::resetToEndFourthStep);
    }

    /**
     * 主数据变更后处理相关逻辑
     */
    protected void saveOrgChangeDetail() {
    }


    /**
     * 处理主数据相关数据
     */
    protected void handleInputData() {
        // 处理主数据输入数据
        if (this.isHandleInputData) {
            DynamicObject[] opData = this.getOpData();
            if (opData != null) {
                // Null elements are dropped. With the temp-tag flag on, only records whose
                // isvirtualorg is true are kept. For example, a null, a virtual and a regular org
                // give two records with the flag off and one with it on.
                List<DynamicObject> saveOrgData = Arrays.stream(opData)
                            .filter(org ->
                                    org != null
                                            && (!this.isAddTempTag
                                            || org.getBoolean("isvirtualorg")))
                            .collect(Collectors.toList());
                if (!saveOrgData.isEmpty()) {
                    // The entity type of the first kept record names the history parameter for the
                    // whole list, so all kept records are expected to share one entity type. An
                    // empty list makes no call.
                    IDataEntityType dataEntityType = saveOrgData.get(0).getDataEntityType();
                    HisCreateVersionParam hisCreateVersionParam = HisModelHelper.buildOneHisParam(dataEntityType.getName(), saveOrgData);
                    HisModelAPIService.getInstance().createDataVersions(hisCreateVersionParam);
                }
            }
        }
    }

    /**
     * 重置时间线数据中的冗余组织字段
     *
     * @param timeLineDys                时间线数据
     * @param fields                     需要重置的字段
     * @param getDbTimeLineDysFunction function：根据db查询过滤器获取db中时间线数据
     */
    protected void resetRedundancyOrgFields(List<DynamicObject> timeLineDys, List<String> fields, Function<QFilter, DynamicObject[]> getDbTimeLineDysFunction) {
        this.dbQueryRecorder.mark("resetRedundancyOrgFields");
        // isAddTempTag is forwarded with the fields to reset. The function argument is how
        // OrgHelper reads the existing timeline rows for a given filter.
        OrgHelper.resetRedundancyOrgFields(timeLineDys, fields, this.isAddTempTag, getDbTimeLineDysFunction);
        this.dbQueryRecorder.diff("resetRedundancyOrgFields");
    }
}
