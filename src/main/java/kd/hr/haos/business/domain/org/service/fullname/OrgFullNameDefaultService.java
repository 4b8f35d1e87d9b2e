/*
 * Full-name rule that places the org at each path position into the matching level: the first
 * segment into levelorg1, the second into levelorg2, and so on. createOrgFullNameByRule joins
 * those orgs' names per locale from the configured start level and skips orgs that validOrgLevelDy
 * rejects. With ignoreRule set, it joins from levelorg1 and skips both the ignore check and the
 * start level comparison.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.common.constants.AdminOrgFullNameConstants;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hr-haos-business
 * 管理组织全名默认取值规则服务
 */
public class OrgFullNameDefaultService extends AbsOrgFullNameService implements AdminOrgFullNameConstants {

    /**
     * Set only through the two-argument constructor; false keeps the configured start level and
     * ignore fields in force.
     */
    private boolean ignoreRule = false;

    public OrgFullNameDefaultService(DynamicObject orgFullNameConfigDy) {
        super(orgFullNameConfigDy);
    }
    public OrgFullNameDefaultService(DynamicObject orgFullNameConfigDy,boolean ignoreRule) {
        super(orgFullNameConfigDy);
        this.ignoreRule = ignoreRule;
    }

    @Override
    public Map<String, DynamicObject> createOrgLevelMap(String orgStructLongNumber, Map<String, DynamicObject> structNumberToVersionDy,DynamicObject currentOrgDy) {
        Map<String, DynamicObject> levelMap = Maps.newHashMapWithExpectedSize(0);
        if(HRStringUtils.isNotEmpty(orgStructLongNumber)){
            String[] structNumbers = orgStructLongNumber.split("!");
            Map<String, DynamicObject> structNumberToVersionDyMap = Maps.newHashMapWithExpectedSize(structNumbers.length);
            if(structNumberToVersionDy != null){
                structNumberToVersionDyMap.putAll(structNumberToVersionDy);
            }
            levelMap = Maps.newHashMapWithExpectedSize(structNumberToVersionDyMap.size());
            // Example: path "A!B" fills levelorg1 with A's version and levelorg2 with B's. A
            // segment missing from structNumberToVersionDy leaves a gap at its level rather than
            // shifting later ones.
            for(int index = 0; index < structNumbers.length; index ++){
                String structNumber = structNumbers[index];
                DynamicObject versionDy = structNumberToVersionDyMap.get(structNumber);
                if(versionDy != null){
                    // A current version is swapped for the version loaded by its "sourcevid"; if
                    // that load returns nothing, the level stays empty.
                    if(versionDy.getBoolean("iscurrentversion")){
                        long vid = versionDy.getLong("sourcevid");
                        versionDy = null;
                        // vid替换，需要重新捞取
                        DynamicObject[] versionDys = OrgRepository.getInstance().loadByPks(Lists.newArrayList(vid));
                        if(versionDys != null && versionDys.length > 0){
                            versionDy = versionDys[0];
                        }
                    }
                    if(versionDy != null){
                        levelMap.put("levelorg" + (index + 1),versionDy);
                    }
                }
            }
        }
        return levelMap;
    }

    @Override
    public ILocaleString createOrgFullNameByRule(String orgStructLongNumber, Map<String, DynamicObject> orgLevelMap, DynamicObject currentOrgDy) {
        LocaleString fullName = new LocaleString();
        int level = orgStructLongNumber.split("!").length;
        int configLevel = orgFullNameConfigDy.getInt("startlevel");
        if(orgLevelMap != null){
            // With ignoreRule the path length is not compared. Example: startlevel 2 and path
            // "A!B!C" join B and C, while startlevel 2 and path "A" take the else branch.
            if(ignoreRule || level >= configLevel){
                // 从起始层级开始拼接，忽略规则时从第一层开始
                int index = configLevel;
                if(ignoreRule){
                    index = 1;
                }
                // Runs until fullNameDyType has no levelorgN for the index, so levels beyond the
                // defined properties never appear.
                for(;; index ++){
                    String propertyKey = "levelorg" + index;
                    DynamicProperty property = fullNameDyType.getProperty(propertyKey);
                    if(property == null){
                        break;
                    }
                    DynamicObject versionDy = orgLevelMap.get(propertyKey);
                    // 忽略规则时 取在处于层级架构中的管理组织作为全名
                    if(versionDy != null && (ignoreRule || validOrgLevelDy(versionDy))) {
                        ILocaleString versionOrgName = versionDy.getLocaleString("name");
                        Set<Map.Entry<String, String>> entries = versionOrgName.entrySet();
                        // Per locale, the separator is added only after text already present, so
                        // the first org joined in a locale has no leading separator.
                        for(Map.Entry<String,String> entry : entries){
                            String fullLocaleName = fullName.get(entry.getKey());
                            if (HRStringUtils.isEmpty(fullLocaleName)) {
                                fullLocaleName = ""; // 无需在开头添加分隔符
                            } else {
                                fullLocaleName += longNameSplitSymbol;
                            }
                            String orgLocaleName = versionOrgName.getItem(entry.getKey());
                            fullLocaleName += orgLocaleName;
                            fullName.put(entry.getKey(),fullLocaleName);
                        }
                    }

                }
            }else{
                // 层级小于起始层级时，直接取当前组织作为全名
                if(validOrgLevelDy(currentOrgDy)){
                    // If the current org is rejected, or orgLevelMap is null, the result is an
                    // empty name; the split above also needs a non-null path.
                    fullName = LocaleString.fromMap(currentOrgDy.getLocaleString("name"));
                }
            }
        }
        // 超长截断
        return cutOverLongString(fullName);
    }
}
