/*
 * Mirrors administrative org changes onto platform business org units: each public entry turns
 * admin org records into OrgParam objects through the IOrgUnitSyncService chosen by
 * OrgUnitSyncServiceFactory, then applies them in the same three-step order. First every param is
 * written as a pending record to haos_syncorglog. Then the platform add, update, freeze or
 * unfreeze call runs in its own new transaction. Finally, params whose isSuccess is false are
 * copied to haos_syncorgfaillog in another new transaction. Add and update paths let registered
 * extension plugins adjust the params before they are recorded, and update, enable and disable
 * paths fill in the org pattern from each record's admin org type.
 */
package kd.hr.haos.business.infrastructure.client.platformorg;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgParam;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgTypeRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.haos.formplugin.extpoint.AdminOrgUnitSynServiceEventArgs;
import kd.sdk.hr.haos.formplugin.extpoint.IAdminOrgUnitSyncServiceExtPlugin;

/**
 * @description 行政组织同步业务组织(基础版)
 */
public class AdminOrgUnitSyncService {
    private static final Log logger = LogFactory.getLog(AdminOrgUnitSyncService.class);
    /**
     * 业务组织同步动作类型：1、新增，2、修改，3、冻结，4、解冻
     */
    private static final String ADD = "1";
    private static final String UPDATE = "2";
    private static final String FREEZE = "3";
    private static final String UNFREEZE = "4";

    /**
     * Resolved lazily by getOrgUnitSyncService on first use and then reused for every later call
     * on this singleton.
     */
    private IOrgUnitSyncService syncService;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AdminOrgUnitSyncService orgUnitSyncService = null;

    /**
     * Private so instances come only from getInstance.
     */
    private AdminOrgUnitSyncService() {

    }

    /**
     * Returns the cached sync service, asking the factory only while the field is still null; the
     * factory picks the implementation from the runtime environment at that moment.
     */
    private IOrgUnitSyncService getOrgUnitSyncService(){
        if(syncService == null){
            syncService = OrgUnitSyncServiceFactory.getInstance();
        }
        return syncService;
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AdminOrgUnitSyncService getInstance() {
        if (orgUnitSyncService == null) {
            synchronized (AdminOrgUnitSyncService.class) {
                if (orgUnitSyncService == null) {
                    orgUnitSyncService = new AdminOrgUnitSyncService();
                }
            }
        }
        return orgUnitSyncService;
    }

    /**
     * 行政组织新增时，同步业务组织新增及冻结操作
     * @param adminOrgArrays 同步行政组织对象
     */
    public void syncOrgAdd(DynamicObject[] adminOrgArrays){
        // A null or empty array ends the call before any log record or platform call is made.
        if (ObjectUtils.isEmpty(adminOrgArrays)) {
            return;
        }
        logger.info("kd.hr.haos.business.infrastructure.servicehelper.platformorg.AdminOrgUnitSyncService.syncOrgAdd is start....");
        // Freeze runs before add; each step filters the same array by its enable field, so records
        // with enable "0" go only to the freeze step, "1" only to the add step, and any other
        // value to neither.
        syncDisableBaseOrg(adminOrgArrays);
        syncAddBaseOrg(adminOrgArrays);
    }

    /**
     * 行政组织修改时，同步业务组织修改操作
     * @param adminOrgArrays 同步行政组织对象
     */
    public void syncOrgUpdate(DynamicObject[] adminOrgArrays){
        if (ObjectUtils.isEmpty(adminOrgArrays)) {
            return;
        }
        // Built once for the whole batch so admin org types are queried in one call rather than
        // once per record.
        Map<Long, Long> orgPatternMap = getOrgPatternMap(Lists.newArrayList(adminOrgArrays));
        List<OrgParam> paramList = new ArrayList<>(adminOrgArrays.length);
        for (DynamicObject adminOrgDynObj : adminOrgArrays) {
            OrgParam orgParam = getOrgUnitSyncService().assembleOrgParamUpdate(adminOrgDynObj);
            // Only a non-zero pattern found for this param's custom org id is copied; otherwise
            // the param keeps whatever assembleOrgParamUpdate set.
            setOrgPatternId(orgParam, orgPatternMap);
            paramList.add(orgParam);
        }
        // Extension plugins see the params and the source records before anything is written, so
        // changes they make to the params reach the log records and the platform call.
        afterCreateOrgParamExtend(paramList, Arrays.asList(adminOrgArrays));
        // 执行耗时长，先记录业务执行实体信息，将实际的执行结果保存在，后续任务中处理或删除
        Long userId = RequestContext.get().getCurrUserId();
        // The pending record is saved before the platform call and outside its new transaction; if
        // orgUnitUpdate throws, handleFailSynOrgParamList is never reached and no failure record
        // is written for this batch.
        recordSyncOrgInfo(paramList, UPDATE, userId);
        orgUnitUpdate(paramList);
        // 统一处理，未成功操作的业务组织信息到SyncOrgFailLog
        handleFailSynOrgParamList(paramList, UPDATE, userId);
    }

    /**
     * 行政组织禁用时，同步业务组织冻结操作
     * @param adminOrgArrays 同步行政组织对象
     */
    public void syncOrgDisable(DynamicObject[] adminOrgArrays){
        syncOrgEnableOrDisable(adminOrgArrays, FREEZE);
    }

    /**
     * 行政组织启用时，同步业务组织解冻操作
     * @param adminOrgArrays 同步行政组织对象
     */
    public void syncOrgEnable(DynamicObject[] adminOrgArrays){
        syncOrgEnableOrDisable(adminOrgArrays, UNFREEZE);
    }

    /**
     * Shared by enable and disable: the same pattern lookup and record, call, fail-log sequence as
     * syncOrgUpdate, but with no extension plugin step; syncType picks both the platform call and
     * the synctype stored in both logs.
     */
    private void syncOrgEnableOrDisable(DynamicObject[] adminOrgArrays, String syncType){
        if (ObjectUtils.isEmpty(adminOrgArrays)) {
            return;
        }
        Map<Long, Long> orgPatternMap = getOrgPatternMap(Lists.newArrayList(adminOrgArrays));
        List<OrgParam> paramList = new ArrayList<>(adminOrgArrays.length);
        for (DynamicObject adminOrgDynObj : adminOrgArrays) {
            OrgParam orgParam = getOrgUnitSyncService().assembleOrgParamUpdate(adminOrgDynObj);
            setOrgPatternId(orgParam, orgPatternMap);
            paramList.add(orgParam);
        }
        // 执行耗时长，先记录业务执行实体信息，将实际的执行结果保存在，后续任务中处理或删除
        Long userId = RequestContext.get().getCurrUserId();
        recordSyncOrgInfo(paramList, syncType, userId);
        orgUnitDisableOrEnable(paramList, syncType);
        // 统一处理，未成功操作的业务组织信息到SyncOrgFailLog
        handleFailSynOrgParamList(paramList, syncType, userId);
    }

    /**
     * Runs the freeze or unfreeze in a transaction separate from the caller's, so a platform
     * failure rolls back only this work; a syncType other than FREEZE or UNFREEZE makes no
     * platform call but still logs the timing.
     */
    private void orgUnitDisableOrEnable(List<OrgParam> paramList, String syncType){
        TXHandle txHandle = TX.requiresNew();
        long start = System.currentTimeMillis();
        try {
            if (HRStringUtils.equals(FREEZE, syncType)) {
                getOrgUnitSyncService().syncDisableUnitOrg(paramList);
            } else if (HRStringUtils.equals(UNFREEZE, syncType)) {
                getOrgUnitSyncService().syncEnableUnitOrg(paramList);
            }
        } catch (Exception e) {
            logger.error("OrgUnitServiceHelper.update Exception ",e);
            // Marking rollback before the close in finally makes the close discard this
            // transaction's work; the exception is then rethrown as KDBizException carrying the
            // original message.
            txHandle.markRollback();
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.infrastructure.client.platformorg.AdminOrgUnitSyncService", e.getMessage()));
        } finally {
            txHandle.close();
            // Timing is logged in finally, so it appears for failed calls too; e.g. a 40 ms call
            // over 3 params logs cast=40ms; paramList size:3.
            long end = System.currentTimeMillis();
            String logInfo =
                "OrgUnitServiceHelper.update is end. cast=" + (end - start) + "ms; paramList size:" + paramList.size();
            logger.info(logInfo);
        }
    }

    /**
     * Same transaction and error handling as orgUnitDisableOrEnable, applied to the platform
     * update call.
     */
    private void orgUnitUpdate(List<OrgParam> paramList){
        TXHandle txHandle = TX.requiresNew();
        long start = System.currentTimeMillis();
        try {
            getOrgUnitSyncService().syncUpdateUnitOrg(paramList);
        } catch (Exception e) {
            logger.error("OrgUnitServiceHelper.update Exception ",e);
            txHandle.markRollback();
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.infrastructure.client.platformorg.AdminOrgUnitSyncService", e.getMessage()));
        } finally {
            txHandle.close();
            long end = System.currentTimeMillis();
            String logInfo =
                "OrgUnitServiceHelper.update is end. cast=" + (end - start) + "ms; paramList size:" + paramList.size();
            logger.info(logInfo);
        }
    }


    /**
     * 新增前调用: 对停用的行政组织同步业务组织冻结操作
     * @param adminOrgArrays 同步行政组织对象
     */
    private void syncDisableBaseOrg(DynamicObject[] adminOrgArrays){
        // Only records whose enable field equals "0" are frozen before the add step runs.
        List<DynamicObject> disableDyList =
            Stream.of(adminOrgArrays).filter(dynamicObject -> "0".equals(dynamicObject.getString("enable")))
                .collect(Collectors.toList());
        if (ObjectUtils.isEmpty(disableDyList)) {
            return;
        }
        // All disabled records are converted in a single assembleOrgParamDisable call.
        List<OrgParam> duplicateOrgParamList = getOrgUnitSyncService().assembleOrgParamDisable(disableDyList);
        Long userId = RequestContext.get().getCurrUserId();
        // 执行耗时长，先记录业务执行实体信息，将实际的执行结果保存在，后续任务中处理或删除
        recordSyncOrgInfo(duplicateOrgParamList, FREEZE, userId);
        // An exception here propagates out of syncOrgAdd, so syncAddBaseOrg never runs for the
        // enabled records in the same batch.
        orgUnitFreeze(duplicateOrgParamList);
        // 统一处理，未成功操作的业务组织信息到SyncOrgFailLog
        handleFailSynOrgParamList(duplicateOrgParamList, FREEZE, userId);
    }

    /**
     * Same wrapper as orgUnitDisableOrEnable with FREEZE, but its log lines are labeled freeze;
     * the platform call is the same syncDisableUnitOrg.
     */
    private void orgUnitFreeze(List<OrgParam> paramList){
        TXHandle txHandle = TX.requiresNew();
        long start = System.currentTimeMillis();
        try {
            getOrgUnitSyncService().syncDisableUnitOrg(paramList);
        } catch (Exception e) {
            logger.error("OrgUnitServiceHelper.freeze Exception ",e);
            txHandle.markRollback();
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.infrastructure.client.platformorg.AdminOrgUnitSyncService", e.getMessage()));
        } finally {
            txHandle.close();
            long end = System.currentTimeMillis();
            String logInfo =
                "OrgUnitServiceHelper.freeze is end. cast=" + (end - start) + "ms; paramList size:" + paramList.size();
            logger.info(logInfo);
        }
    }

    /**
     * 对启用的行政组织同步业务组织新增操作
     * @param adminOrgArrays 同步行政组织对象
     */
    private void syncAddBaseOrg(DynamicObject[] adminOrgArrays){
        // Records with enable "1" are converted together in one assembleOrgParamNew call.
        List<DynamicObject> enableDynList =
            Stream.of(adminOrgArrays).filter(dynamicObject -> "1".equals(dynamicObject.getString("enable")))
                .collect(Collectors.toList());
        if (ObjectUtils.isEmpty(enableDynList)) {
            return;
        }
        List<OrgParam> enableOrgParamList = getOrgUnitSyncService().assembleOrgParamNew(enableDynList);
        // Plugins receive the full input array, including disabled records already handled by
        // syncDisableBaseOrg, while the param list holds only the enabled records' params.
        afterCreateOrgParamExtend(enableOrgParamList, Arrays.asList(adminOrgArrays));
        Long userId = RequestContext.get().getCurrUserId();
        // 执行耗时长，先记录业务执行实体信息，将实际的执行结果保存在，后续任务中处理或删除
        recordSyncOrgInfo(enableOrgParamList, ADD, userId);
        orgUnitAdd(enableOrgParamList);
        // 统一处理，未成功操作的业务组织信息到SyncOrgFailLog
        handleFailSynOrgParamList(enableOrgParamList, ADD, userId);
    }

    /**
     * Same new-transaction wrapper as orgUnitUpdate, for the platform add call.
     */
    private void orgUnitAdd(List<OrgParam> paramList){
        TXHandle txHandle = TX.requiresNew();
        long start = System.currentTimeMillis();
        try {
            getOrgUnitSyncService().syncAddUnitOrg(paramList);
        } catch (Exception e) {
            logger.error("OrgUnitServiceHelper.add Exception ",e);
            txHandle.markRollback();
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.infrastructure.client.platformorg.AdminOrgUnitSyncService", e.getMessage()));
        } finally {
            txHandle.close();
            long end = System.currentTimeMillis();
            String logInfo =
                "OrgUnitServiceHelper.add is end. cast=" + (end - start) + "ms; paramList size:" + paramList.size();
            logger.info(logInfo);
        }
    }

    /**
     * Writes one haos_syncorglog row per param with the shared fields from setSyncCommonField, all
     * stamped with one timestamp, and runs in whatever transaction the caller is in; an empty
     * param list yields an empty logList and saves nothing.
     */
    private void recordSyncOrgInfo(List<OrgParam> orgParamList, String syncType, Long userId) {
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("haos_syncorglog");
        List<DynamicObject> logList = Lists.newArrayListWithCapacity(orgParamList.size());
        Date nowDate = new Date();
        for (OrgParam orgParam : orgParamList) {
            DynamicObject dy = logHelper.generateEmptyDynamicObject();
            setSyncCommonField(syncType, userId, nowDate, orgParam, dy);
            logList.add(dy);
        }

        if (ObjectUtils.isEmpty(logList)) {
            return;
        }
        logHelper.save(logList.toArray(new DynamicObject[0]));
    }


    /**
     * Saving failure rows in a new transaction keeps them independent of the caller's transaction;
     * if saving fails, the rollback discards them and the error is rethrown as KDBizException.
     */
    private void handleFailSynOrgParamList(List<OrgParam> orgParamList, String syncType, Long userId) {
        // 记录失败操作的数据
        TXHandle txHandle = TX.requiresNew();
        try {
            // 记录失败的操作
            recordSyncOrgFailInfo(orgParamList, syncType, userId);
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("OrgSynSysBaseOrgService.handleFailSynOrgParamList is Exception.",e);
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.infrastructure.client.platformorg.AdminOrgUnitSyncService", e.getMessage()));
        } finally {
            txHandle.close();
        }
    }

    private void recordSyncOrgFailInfo(List<OrgParam> orgParamList, String syncType, Long userId) {
        // 收集失败的操作
        if (ObjectUtils.isEmpty(orgParamList)) {
            return;
        }
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("haos_syncorgfaillog");
        List<DynamicObject> failDynList = Lists.newArrayListWithCapacity(orgParamList.size());
        Date nowDate = new Date();
        for (OrgParam orgParam : orgParamList) {
            // Successful params are skipped, so a batch where every param succeeded saves nothing.
            if(orgParam.isSuccess()){
                continue;
            }
            DynamicObject dy = logHelper.generateEmptyDynamicObject();
            setSyncCommonField(syncType, userId, nowDate, orgParam, dy);
            // Each failure row starts with syncstatus N and retrycount 0, and carries the param's
            // message as errormsg.
            dy.set("syncstatus", "N");
            dy.set("retrycount", 0);
            dy.set("errormsg", orgParam.getMsg());
            failDynList.add(dy);
        }
        if (ObjectUtils.isEmpty(failDynList)) {
            return;
        }
        logHelper.save(failDynList.toArray(new DynamicObject[0]));
    }

    /**
     * Fills the fields shared by both log entities: the creation and modification stamps get the
     * same time and user, adminorg takes the param's id, and executebody holds the whole param
     * serialized to JSON so the full request is kept in the row.
     */
    private void setSyncCommonField(String syncType, Long userId, Date nowDate, OrgParam orgParam, DynamicObject logDy) {
        logDy.set("createtime", nowDate);
        logDy.set("modifytime", nowDate);
        logDy.set("creator", userId);
        logDy.set("modifier", userId);
        logDy.set("adminorg", orgParam.getId());
        logDy.set("synctype", syncType);
        logDy.set("executebody", SerializationUtils.toJsonString(orgParam));
    }

    /**
     * Maps each record's boid to the orgpattern of its admin org type in two passes: it collects
     * the distinct adminorgtype.id values and queries id and orgpattern for them in one call, then
     * looks each record's type up in the result. E.g. records with boid 100 and 101, both of type
     * 7 whose orgpattern is 3, give {100→3, 101→3}. A type missing from the query result maps the
     * boid to null, which setOrgPatternId skips.
     */
    private Map<Long, Long> getOrgPatternMap(List<DynamicObject> dyList) {
        Set<Long> orgTypeIdSet =
            dyList.stream().map(dy -> ((Long)dy.getLong("adminorgtype.id"))).collect(Collectors.toSet());
        DynamicObjectCollection orgTypeCol =
            AdminOrgTypeRepository.getInstance().queryColByIds("id,orgpattern", orgTypeIdSet);
        Map<Long, Long> typeMap = (Map)orgTypeCol.stream()
            .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("orgpattern")));
        Map<Long, Long> orgPatternMap = new HashMap<>(dyList.size());
        dyList.forEach(dy -> orgPatternMap.put(dy.getLong("boid"), typeMap.get(dy.getLong("adminorgtype.id"))));
        return orgPatternMap;
    }

    /**
     * The lookup key is the param's custom org id, which must equal the record's boid for a
     * pattern to be found; a null or zero pattern leaves the param unchanged.
     */
    private void setOrgPatternId(OrgParam orgParam, Map<Long, Long> orgPatternMap) {
        Long orgPatternId = orgPatternMap.get(orgParam.getCustomOrgId());
        if (null == orgPatternId || 0 == orgPatternId.longValue()) {
            return;
        }
        orgParam.setOrgPatternId(orgPatternId);
    }

    /**
     * Entry point for add and update, which always pass false for root initialization.
     */
    private void afterCreateOrgParamExtend(List<OrgParam> orgParamList, List<DynamicObject> adminOrgList) {
        afterCreateOrgParamExtend(orgParamList,adminOrgList,false);
    }

    /**
     * Packs the params, source records and root flag into one event args object and hands it to
     * each registered extension plugin's afterCreateOrgParam; when no plugin is registered,
     * nothing is called.
     */
    private void afterCreateOrgParamExtend(List<OrgParam> orgParamList, List<DynamicObject> adminOrgList, boolean rootInit) {
        PluginProxy<IAdminOrgUnitSyncServiceExtPlugin> iAdminOrgUnitSyncServiceExt =
            PluginProxy.create(getDefaultAdminOrgUnitSyncServiceExt(), IAdminOrgUnitSyncServiceExtPlugin.class,
                "kd.sdk.odc.haos.service.IAdminOrgUnitSyncServiceExt");
        boolean hasExtendPlugins = iAdminOrgUnitSyncServiceExt.getPlugins().size() != 0;
        AdminOrgUnitSynServiceEventArgs model = new AdminOrgUnitSynServiceEventArgs();
        model.setAdminOrgList(adminOrgList);
        model.setOrgParamList(orgParamList);
        model.setInitUpdateRoot(rootInit);
        if (hasExtendPlugins) {
            iAdminOrgUnitSyncServiceExt.callReplace(plugin -> {
                logger.info(String.format("proxy plugin: %s", plugin.getClass()));
                logger.info("before callReplace afterCreateOrgParam");
                plugin.afterCreateOrgParam(model);
                logger.info("after callReplace afterCreateOrgParam");
                return null;
            });
        }
    }

    /**
     * Empty anonymous implementation that gives PluginProxy the interface's own default behavior.
     */
    private IAdminOrgUnitSyncServiceExtPlugin getDefaultAdminOrgUnitSyncServiceExt() {
        return new IAdminOrgUnitSyncServiceExtPlugin() {};
    }

}
