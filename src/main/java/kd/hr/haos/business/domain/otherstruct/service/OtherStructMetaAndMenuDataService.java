/*
 * Finds or creates the current ISV's extension application, collects every descendant of a set of
 * menu ids, and looks up entity and form metadata by id, number, base-data field or inherit path.
 * getExtAppId uses getExtApp to list candidate apps and getAppExdDy to pick one, and creates a new
 * extension app only when no candidate exists. The metadata lookups share two static helpers, one
 * bound to bos_entityobject and one to bos_formmeta, and keep no other state.
 */
package kd.hr.haos.business.domain.otherstruct.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.haos.business.domain.otherstruct.helper.GenMetaDataHelper;
import kd.hr.haos.business.domain.otherstruct.helper.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class OtherStructMetaAndMenuDataService {

    /**
     * getAppExdDy compares the length of inheritpath, so that field must stay in this list.
     */
    public static final String selProp = "id,isv,number,inheritpath";

    private static final HRBaseServiceHelper metaHelper = new HRBaseServiceHelper("bos_entityobject");
    private static final HRBaseServiceHelper formMetaHelper = new HRBaseServiceHelper("bos_formmeta");

    /**
     * Returns the id of the chosen existing extension app; when none is found it creates one
     * through GenMetaDataHelper and throws if creation returns null. The "get ext app fail" branch
     * is reached for a non-empty array only when every element in it is null.
     */
    public String getExtAppId() {

        DynamicObject[] appObjs = getExtApp();
        if (appObjs != null && appObjs.length > 0) {

            DynamicObject appExdDy = getAppExdDy(appObjs);

            if (appExdDy != null) {
                return appExdDy.getString("id");
            } else {
                throw new KDBizException("get ext app fail");
            }
        } else {
            String extendNumber = "217WYC/L9U7E";
            String toExdAppId = extendNumber;
            String extendAppId = GenMetaDataHelper.createExtendApp("0MUWQ6HSY5JA", toExdAppId);
            if (extendAppId == null) {
                throw new KDBizException("create ext app fail");
            }
            return extendAppId;
        }
    }

    /**
     * Matches bizapps whose inheritpath contains the fixed app id anywhere, restricted to the
     * current ISV; a blank ISV throws before any query runs.
     */
    public DynamicObject[] getExtApp() {
        String appId = "217WYC/L9U7E";

        String currentIsv = GenMetaDataHelper.getCurrentIsv();
        if (StringUtils.isBlank(currentIsv)) {
            throw new KDBizException("current isv is blank");
        }
        QFilter inheritPathFilter = new QFilter("inheritpath", "like", "%" + appId + "%");
        QFilter isvFilter = new QFilter("isv", "=", currentIsv);
        return BusinessDataServiceHelper.load(
                "bos_devportal_bizapp",
                selProp,
                new QFilter[] {inheritPathFilter, isvFilter}
        );
    }

    /**
     * Keeps the first non-null app, then replaces it only when both inheritpaths are non-blank and
     * the new one is strictly longer. Example: paths "a" (1 char) and "a,b" (3 chars) give the
     * second app; on equal lengths the earlier app is kept.
     */
    public static DynamicObject getAppExdDy(DynamicObject[] appObjs) {
        if (appObjs != null && appObjs.length > 0) {
            DynamicObject appObjExd = null;
            for (DynamicObject appObjDy : appObjs) {
                if (appObjExd == null) {
                    appObjExd = appObjDy;
                } else {
                    String inheritPathExd = appObjExd.getString("inheritpath");
                    String inheritPath = appObjDy.getString("inheritpath");
                    if (StringUtils.isNotBlank(inheritPathExd) && StringUtils.isNotBlank(inheritPath)
                            && inheritPath.length() > inheritPathExd.length()) {
                        appObjExd = appObjDy;
                    }
                }
            }
            return appObjExd;
        } else {
            return null;
        }

    }

    /**
     * Adds every descendant of menuId to menuId in place. Each call takes only the direct children
     * of the current level, recurses on them, and then merges. Example with tree A→B→C and start
     * {A}: the first level is {B}, the recursion finds {C}, the next level is empty and stops, {B}
     * becomes {B,C}, and {A} becomes {A,B,C}.
     */
    public void queryChildMenus(Set<String> menuId, List<AppMenuElement> appMenus){
        Set<String> childMenuId = appMenus.stream()
                .filter(data-> menuId.contains(data.getParentId()))
                .map(AppMenuElement::getId).collect(Collectors.toSet());
        if(!childMenuId.isEmpty()){
            queryChildMenus(childMenuId, appMenus);
            menuId.addAll(childMenuId);
        }
    }


    /**
     * The id filter comes from QFilterHelper, and full entity objects are loaded through the
     * bos_entityobject helper.
     */
    public DynamicObject[] getMetaDataById(List<String> metaNum, String selectFields){
        //给一个list<元数据ID>
        QFilter qFilter=QFilterHelper.createMetaIdFilter(metaNum);
        //返回这些元数据的DynamicObject[]
        return metaHelper.load(selectFields, qFilter.toArray());
    }

    public DynamicObject[] getMetaDataByNum(List<String> metaNum, String selectFields){
        //给一个list<元数据number>
        QFilter qFilter = new QFilter("number","in",metaNum);
        //返回元数据的DynamicObject[]
        return formMetaHelper.queryOriginalArray(selectFields, qFilter.toArray());
    }

    /**
     * baseDataFieldId is matched against basedatafield.id, and the result is limited to the
     * MobileBillFormModel model type.
     */
    public DynamicObjectCollection getMetaMobileBillByNum(Set<String> baseDataFieldId,String selectFields){
        //过滤指定基础资料字段的移动单据元数据
        QFilter qFilter1 = new QFilter("basedatafield.id", "in", baseDataFieldId)
                .and("modeltype", "=", "MobileBillFormModel");
        return formMetaHelper.queryOriginalCollection(selectFields, qFilter1.toArray());
    }

    /**
     * Each path is a full-text-like match against inheritpath, and the query runs on the form-meta
     * entity name, so plain query rows are returned.
     */
    public DynamicObjectCollection getMetaDataByPath(List<String> metaPath,String selectFields){
        //给一个元数据路径信息
        QFilter qFilters = QFilter.ftlike(metaPath.toArray(new String[0]), new String[] {"inheritpath"});
        //根据qFilters模糊查询表单元数据
        return QueryServiceHelper.query(formMetaHelper.getEntityName(),selectFields,qFilters.toArray());
    }
}
