/*
 * Full-name rule where each level key is tied to one base data id, and a level is filled by the
 * first org on the structure path whose base data field holds that id. The constructor builds
 * configMap from the configuration entry, and createOrgLevelMap walks the levelorgN keys and the
 * path to pick orgs. createOrgFullNameByRule joins the picked orgs' names per locale from the
 * start level onward. Subclasses only choose the entry and field names.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.common.constants.AdminOrgFullNameConstants;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hr-haos-business
 * 管理组织全名简单基础资料类取值规则服务，根据基础资料与层级的配置，校验管理组织上是否有期望的基础资料
 */
public class OrgFullNameBaseDataMapService extends AbsOrgFullNameService implements AdminOrgFullNameConstants {
    // 层级 场景 与 基础资料id 映射关系
    private final Map<String, Long> configMap;
    /**
     * Name of the org version field whose base data id is compared with configMap, for example
     * "adminorglayer".
     */
    private final String propertyKey;

    public OrgFullNameBaseDataMapService(DynamicObject orgFullNameConfigDy, String entryKey, String propertyKey) {
        super(orgFullNameConfigDy);
        this.propertyKey = propertyKey;
        // Each entry row gives a level key from "<entryKey>_bd" and base data from
        // "<entryKey>_field". Rows with empty base data are skipped, and a repeated level key
        // keeps the last row's id.
        DynamicObjectCollection configEntry = orgFullNameConfigDy.getDynamicObjectCollection(entryKey);
        configMap = Maps.newHashMapWithExpectedSize(configEntry.size());
        for (DynamicObject configEntryDy : configEntry) {
            String levelKey = configEntryDy.getString(entryKey + "_bd");
            DynamicObject baseDataDy = configEntryDy.getDynamicObject(entryKey + "_field");
            if (baseDataDy != null) {
                configMap.put(levelKey, baseDataDy.getLong("id"));
            }
        }
    }

    @Override
    public Map<String, DynamicObject> createOrgLevelMap(String orgStructLongNumber,
                                                        Map<String, DynamicObject> structNumberToVersionDy,
                                                        DynamicObject currentOrgDy) {
        // Stays empty when the structure path is null or empty.
        Map<String, DynamicObject> levelMap = Maps.newHashMapWithExpectedSize(0);
        if (HRStringUtils.isNotEmpty(orgStructLongNumber)) {
            String[] structNumbers = orgStructLongNumber.split("!");
            Map<String, DynamicObject> structLongNumberToVersionDy = Maps.newHashMapWithExpectedSize(structNumbers.length);
            if (structNumberToVersionDy != null) {
                structLongNumberToVersionDy.putAll(structNumberToVersionDy);
            }
            levelMap = Maps.newHashMapWithExpectedSize(structNumbers.length);
            // 已放入层级的组织版本id，同一组织不重复放入多个层级
            Set<Long> levelOrgIds = Sets.newHashSetWithExpectedSize(structNumbers.length);
            // Loops over levelorg1, levelorg2, ... until fullNameDyType lacks the key. The local
            // propertyKey here is the level key, while this.propertyKey is the org field.
            for (int index = 1; ; index++) {
                String propertyKey = "levelorg" + index;
                DynamicProperty property = fullNameDyType.getProperty(propertyKey);
                if (property == null) {
                    break;
                }
                Long baseDataId = configMap.get(propertyKey);
                if (baseDataId != null) {
                    // 层级 与基础资料 映射关系存在
                    DynamicObject versionDy = null;
                    // Path segments are tried in path order and the first match wins. Example:
                    // with path "A!B!C" and configMap {levelorg1: 10}, if only B and C hold base
                    // data id 10, levelorg1 gets B.
                    for (String structNumber : structNumbers) {
                        DynamicObject structVersionDy = structLongNumberToVersionDy.get(structNumber);
                        if (structVersionDy != null) {
                            DynamicObject baseData = structVersionDy.getDynamicObject(this.propertyKey);
                            long vid = structVersionDy.getLong("id");
                            if (baseData != null && baseDataId.equals(baseData.getLong("id"))) {
                                // A current version is replaced by the version loaded from its
                                // "sourcevid". If nothing loads, this segment cannot fill the
                                // level and the scan goes on.
                                if (structVersionDy.getBoolean("iscurrentversion")) {
                                    vid = structVersionDy.getLong("sourcevid");
                                    structVersionDy = null;
                                    // vid替换，需要重新捞取
                                    DynamicObject[] versionDys = OrgRepository.getInstance().loadByPks(Lists.newArrayList(vid));
                                    if (versionDys != null && versionDys.length > 0) {
                                        structVersionDy = versionDys[0];
                                    }
                                }
                                // An org already used for an earlier level is passed over, so one
                                // org is not repeated in the name.
                                if (!levelOrgIds.contains(vid) && structVersionDy != null) {
                                    versionDy = structVersionDy;
                                    break;
                                }
                            }
                        }
                    }
                    if (versionDy != null) {
                        levelMap.put(propertyKey, versionDy);
                        levelOrgIds.add(versionDy.getLong("id"));
                    }
                }

            }
        }
        return levelMap;
    }

    @Override
    public ILocaleString createOrgFullNameByRule(String orgStructLongNumber, Map<String, DynamicObject> orgLevelMap, DynamicObject currentOrgDy) {
        LocaleString fullName = new LocaleString();
        // The level is the number of path segments, so orgStructLongNumber must be non-null here;
        // for example "A!B!C" gives 3.
        int level = orgStructLongNumber.split("!").length;
        int configLevel = orgFullNameConfigDy.getInt("startlevel");
        if (orgLevelMap != null) {
            // Only levels that have a configured base data id and a mapped org passing
            // validOrgLevelDy add to the name.
            if (level >= configLevel) {
                // 从起始层级开始拼接
                for (int index = configLevel; ; index++) {
                    String propertyKey = "levelorg" + index;
                    DynamicProperty property = fullNameDyType.getProperty(propertyKey);
                    if (property == null) {
                        break;
                    }
                    Long orgTypeId = configMap.get(propertyKey);
                    if (orgTypeId != null) {
                        DynamicObject versionDy = orgLevelMap.get(propertyKey);
                        if (versionDy != null && validOrgLevelDy(versionDy)) {
                            ILocaleString versionOrgName = versionDy.getLocaleString("name");
                            Set<Map.Entry<String, String>> entries = versionOrgName.entrySet();
                            // Names are joined per locale, and a locale gets a separator only when
                            // it already has text, so a locale first seen at a later org starts
                            // without one. Example: names "A" then "B" give "A", then "A" +
                            // separator + "B".
                            for (Map.Entry<String, String> entry : entries) {
                                String fullLocaleName = fullName.get(entry.getKey());
                                if (HRStringUtils.isEmpty(fullLocaleName)) {
                                    fullLocaleName = ""; // 无需在开头添加分隔符
                                } else {
                                    fullLocaleName += longNameSplitSymbol;
                                }
                                String orgLocaleName = versionOrgName.getItem(entry.getKey());
                                fullLocaleName += orgLocaleName;
                                fullName.put(entry.getKey(), fullLocaleName);
                            }
                        }
                    }
                }
            } else {
                // 层级小于起始层级时，直接取当前组织作为全名
                if (validOrgLevelDy(currentOrgDy)) {
                    // Uses the current org's own name here. If the org fails validOrgLevelDy, or
                    // if orgLevelMap is null, an empty name is returned.
                    fullName = LocaleString.fromMap(currentOrgDy.getLocaleString("name"));
                }
            }
        }
        // 超长截断
        return cutOverLongString(fullName);
    }

}
