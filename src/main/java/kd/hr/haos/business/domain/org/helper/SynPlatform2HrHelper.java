/*
 * Creates the root administrative organization in the HR model from a platform organization.
 * initUnitOrgToHR calls buildAdminOrgByRootOrgId with a fixed earliest date. That method reads the
 * root's bos_adminorg_structure row in the filtered view, resolves an administrative organization
 * type from the org pattern, and fills a new haos_adminorgdetail object. initUnitOrgToHR then
 * relaxes the required flag on parentorg and saves the object through AdminOrgDetailHelper with a
 * rootreset operation parameter, raising KDBizException on failure. COMPAREMAP maps HR field names
 * to paths on the structure row.
 */
package kd.hr.haos.business.domain.org.helper;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgTypeRepository;
import kd.hr.haos.business.util.HAOSDynamicObjectUtil;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 同步平台组织到人力云行政组织。
 */
public class SynPlatform2HrHelper {
    private static final Log logger = LogFactory.getLog(SynPlatform2HrHelper.class);

    private static final String ORG_ID = "org.id";
    private static final String PARENT_ID = "parent.id";
    private static final String DEFAULT_ORG_PATTERN_PRE_NUMBER = "PT_1050_S";

    /**
     * Wrapped unmodifiable after the double-brace initializer fills it; keys are HR detail fields
     * and values are the matching structure-row paths.
     */
    private static final Map<String, String> COMPAREMAP =
            Collections.unmodifiableMap(new HashMap<String, String>(8) {
                {
                    put("name", "org.name");
                    put("number", "org.number");
                    put("description", "org.fcomment");
                    put("parentorg.id", PARENT_ID);
                    put("isfreeze", "isfreeze");
                }
            });

    /**
     * Returns null only when no structure row matches the id; otherwise it always returns a filled
     * but unsaved object.
     */
    public static DynamicObject buildAdminOrgByRootOrgId(Long rootOrgId, Date bsed) {
        logger.info("buildAdminOrgByRootOrgId_rootOrgId:{}", rootOrgId);
        DynamicObject rootOrgDy = queryBosOrgById(rootOrgId);
        if (rootOrgDy == null) {
            logger.error("query bos_adminorg_structure error by rootOrgId:{}", rootOrgId);
            return null;
        }
        // Pattern ids 1, 3, 4 and 7 map straight to fixed type constants. Any other pattern is
        // resolved by name among the types registered for that pattern, or failing that by
        // creating a new type.
        long orgPatternId = rootOrgDy.getLong("org.orgpattern.id");
        logger.info("buildAdminOrgByRootOrgId_orgPatternId:{}", orgPatternId);
        // Placeholder only; every branch below assigns a real type id.
        long adminOrgTypeId = 0;
        if (orgPatternId == 1L) {
            adminOrgTypeId = AdminOrgDetailConstants.ID_ORGTYPE_COMPANY;
        } else if (orgPatternId == 3L) {
            adminOrgTypeId = AdminOrgDetailConstants.ID_ORGTYPE_REGION;
        } else if (orgPatternId == 4L) {
            adminOrgTypeId = AdminOrgDetailConstants.ID_ORGTYPE_DEPARTMENT;
        } else if (orgPatternId == 7L) {
            adminOrgTypeId = AdminOrgDetailConstants.ID_ORGTYPE_GROUP;
        } else {
            AdminOrgTypeRepository adminOrgTypeRepository = AdminOrgTypeRepository.getInstance();
            Map<Long, List<DynamicObject>> queryOrgPatternToAdminTypeMap = adminOrgTypeRepository.queryOrgPatternToAdminTypeMap();
            boolean find = false;
            String orgPatternName = rootOrgDy.getString("org.orgpattern.name");
            logger.info("buildAdminOrgByRootOrgId_orgPatternName:{}", orgPatternName);
            List<DynamicObject> adminOrgTypeList = queryOrgPatternToAdminTypeMap.get(orgPatternId);
            if (adminOrgTypeList != null) {
                for (DynamicObject adminOrgType : adminOrgTypeList) {
                    // An exact, case-sensitive name match, and the first match wins. For example,
                    // a pattern named X with types X and Y listed uses X's id.
                    if (orgPatternName.equals(adminOrgType.getString("name"))) {
                        adminOrgTypeId = adminOrgType.getLong("id");
                        logger.info("buildAdminOrgByRootOrgId_find adminOrgTypeId:{}", adminOrgTypeId);
                        find = true;
                        break;
                    }
                }
            }
            if (!find) {
                // Writes a new type record, numbered from DEFAULT_ORG_PATTERN_PRE_NUMBER, as part
                // of building the root, before the root itself is saved.
                adminOrgTypeId = adminOrgTypeRepository.newAndSaveAdminOrgType(DEFAULT_ORG_PATTERN_PRE_NUMBER, orgPatternName, orgPatternId, true);
                logger.info("buildAdminOrgByRootOrgId_new adminOrgTypeId:{}", adminOrgTypeId);
            }
        }

        // Copies the id, name, number, description and parent from the structure row, then sets
        // the root-specific fields below.
        DynamicObject adminOrgDy = genAdminOrgDy(rootOrgDy, bsed);
        adminOrgDy.set("status", "C");
        adminOrgDy.set("enable", "1");
        // The id was already taken from org.id in synFields, so the HR record and its org
        // reference share the platform organization id.
        adminOrgDy.set("org", HAOSDynamicObjectUtil.newDy("bos_org", rootOrgId));
        // A freshly generated string id from ORM serves as the structure number.
        adminOrgDy.set("structnumber", ORM.create().genStringId("haos_adminorgdetail"));
        adminOrgDy.set("adminorgtype", HAOSDynamicObjectUtil.newDy("haos_adminorgtype", adminOrgTypeId));
        adminOrgDy.set("changescene", AdminOrgDetailHelper.getChangeSceneById(AdminOrgDetailConstants.ID_CHANGESCENE_ADD));
        adminOrgDy.set("otclassify", HAOSDynamicObjectUtil.newDy("haos_otclassify", AdminOrgDetailConstants.ADMINORG_CLASSIFY_ID));
        adminOrgDy.set("isroot", true);
        return adminOrgDy;
    }

    private static DynamicObject queryBosOrgById(Long orgId) {
        String selectProperties = "id,org.id,org.name,org.number,org.fcomment,isfreeze,parent.id,level,isleaf,org.orgpattern.id,org.orgpattern.name";
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_adminorg_structure");
        return helper.queryOne(
                selectProperties,
                new QFilter[]{new QFilter(ORG_ID, "=", orgId), genViewFilter()} // 视图
        );
    }

    /**
     * The same date is used as both the effective start date and the establishment date.
     */
    private static DynamicObject genAdminOrgDy(DynamicObject bosOrgDy, Date bsed) {
        DynamicObject adminOrgDy = BusinessDataServiceHelper.newDynamicObject("haos_adminorgdetail");
        synFields(bosOrgDy, adminOrgDy);
        adminOrgDy.set("bsed", bsed);
        adminOrgDy.set("establishmentdate", bsed);
        return adminOrgDy;
    }

    /**
     * parentorg receives the raw parent.id value rather than a loaded object; index is always 1.
     */
    private static void synFields(DynamicObject bosOrgDy, DynamicObject tempOrgDy) {
        tempOrgDy.set("id", bosOrgDy.get(ORG_ID));
        tempOrgDy.set("name", bosOrgDy.get(COMPAREMAP.get("name")));
        tempOrgDy.set("number", bosOrgDy.get(COMPAREMAP.get("number")));
        tempOrgDy.set("description", bosOrgDy.get(COMPAREMAP.get("description")));
        tempOrgDy.set("parentorg", bosOrgDy.get(PARENT_ID));
        tempOrgDy.set("index", 1);
    }

    private static QFilter genViewFilter() {
        return new QFilter("view.number", "=", "01");
    }

    /**
     * Returns false only when the root structure row is missing, throws on any save failure, and
     * returns true otherwise.
     */
    public static boolean initUnitOrgToHR(long rootOrgId) {
        DynamicObject rootAdminOrg = buildAdminOrgByRootOrgId(rootOrgId, getSysFirstDate());
        if (rootAdminOrg == null) {
            return false;
        }
        // 将根单元的属性"上级组织"的必录属性置为false
        BasedataProp basedataProp = (BasedataProp) rootAdminOrg.getDataEntityType().getProperties().get("parentorg");
        basedataProp.setMustInput(false);

        Map<String, String> opParamMap = new HashMap<>(16);
        // The rootreset value tells the save operation that this is the root reset path.
        opParamMap.put("adminorg_operation", "rootreset");
        logger.info("SynPlatform2HrHelper_save root org start.");
        AdminOrgDetailHelper helper = new AdminOrgDetailHelper();
        OperationResult operationResult = helper.executeOperate("save", new DynamicObject[]{rootAdminOrg}, opParamMap);
        // A null result counts as a failure and raises an exception with a fixed message.
        if (operationResult == null) {
            logger.error("SynPlatform2HrHelper_save error. OperationResult is null.");
            throw new KDBizException("SynPlatform2HrHelper_save error. OperationResult is null.");
        }
        if (!operationResult.isSuccess()) {
            // All error messages from the result are joined with commas into a single exception
            // message.
            Set<String> msgSet = AdminOrgDetailHelper.parseOpResult(operationResult);
            String msg = String.join(",", msgSet);
            logger.error("SynPlatform2HrHelper_saveRootOrg error, msg:{}", msg);
            throw new KDBizException(msg);
        }
        return true;
    }

    /**
     * Parses a fixed literal, so a ParseException is not expected. If one occurs, it is logged and
     * rethrown as KDBizException with the ErrorCode getSysFirstDate.
     */
    private static Date getSysFirstDate() {
        try {
            return HRDateTimeUtils.parseDate("1900-01-01", "yyyy-MM-dd");
        } catch (ParseException exception) {
            logger.error("getSysFirstDate error, msg:{}", exception.getMessage());
            throw new KDBizException(new ErrorCode("getSysFirstDate", exception.getMessage()), new Object[0]);
        }
    }
}
