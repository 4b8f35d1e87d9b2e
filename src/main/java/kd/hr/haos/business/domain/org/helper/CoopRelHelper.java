/*
 * Builds unsaved haos_orgteamcooprel records that link an org to its parent and to the cooperating
 * teams in its cooprelentryentity rows. For new orgs, every row plus the parent link becomes a
 * record. For changed orgs, the rows are compared with the org's current relations from
 * OrgCoopRelRepository and with the old org version, so only new or changed links are built, and a
 * removed type gets a record with an empty target. Both paths end in
 * buildOrgCoopRelDysByOrgDetail, which allocates ids and dates, and genCoopRelDy, which fills one
 * record. Nothing here saves the records.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.ORM;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgCoopRelRepository;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CoopRelHelper {

    /**
     * Used only by genCoopRelDy, to create blank relation objects.
     */
    private static final HRBaseServiceHelper COOP_REL_HELPER = new HRBaseServiceHelper("haos_orgteamcooprel");

    /**
     * Makes no database lookup. Each org gets a parent link when its parent id is non-zero, plus
     * one record per entry row.
     */
    public static DynamicObject[] buildOrgAddCoopRelDys(DynamicObject[] orgDys) {
        List<DynamicObject> coopRelBOList = Lists.newArrayListWithExpectedSize(10);
        for( DynamicObject org : orgDys ){
            DynamicObjectCollection coopRelEntryEntity = org.getDynamicObjectCollection("cooprelentryentity");
            coopRelBOList.addAll(buildOrgCoopRelDysByOrgDetail(org, coopRelEntryEntity, true));
        }
        return coopRelBOList.toArray(new DynamicObject[0]);
    }

    /**
     * 生成组织变更后需新增的协作关系：上级组织改变时新增上级关系，其他协作关系改变时新增变更后的关系
     *
     * @param orgDys 组织主体实体动态对象
     * @param oldOrgMap 变更前的组织，按组织boid分组
     * @return DynamicObject[] 协作关系数组
     */
    public static DynamicObject[] buildOrgUpdateCoopRelDys(DynamicObject[] orgDys, Map<Long, DynamicObject> oldOrgMap) {
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(orgDys.length);
        List<DynamicObject> addRelDys = Lists.newArrayListWithExpectedSize(10);
        for( DynamicObject org : orgDys ){
            orgIds.add(org.getLong("boid"));
        }
        // Current relations for all orgs are fetched in one batch and grouped by their org id,
        // which is compared with each org's boid below.
        DynamicObject[] coopRelDys = OrgCoopRelRepository.getInstance().queryOriginalCurrentCoopRelDys(orgIds);
        Map<Long, List<DynamicObject>> coopRelDyMap = Maps.newHashMapWithExpectedSize(coopRelDys.length);
        for( DynamicObject coopRelDy : coopRelDys ){
            long orgId = coopRelDy.getLong("org.id");
            List<DynamicObject> coopRelDyList = coopRelDyMap.get(orgId);
            if( coopRelDyList == null ){
                coopRelDyList = Lists.newArrayListWithExpectedSize(coopRelDys.length);
            }
            coopRelDyList.add(coopRelDy);
            coopRelDyMap.put(orgId, coopRelDyList);
        }
        for( DynamicObject orgDy : orgDys ){
            // Stays true unless the old version has the same parent id. An org with no old
            // version, or whose old version has no parent, therefore always gets a parent link.
            boolean addParentOrgRel = true;
            long orgId = orgDy.getLong("boid");
            long parentOrgId = PropertyGetUtils.getDyBdPropId(orgDy,"parentorg");
            List<DynamicObject> dbCoopRelDys = coopRelDyMap.get(orgId);
            DynamicObjectCollection coopRelEntryEntity = orgDy.getDynamicObjectCollection("cooprelentryentity");
            DynamicObjectCollection addChangeRelEntry = new DynamicObjectCollection();

            DynamicObject oldOrgDy = null;
            if( oldOrgMap != null ){
                oldOrgDy = oldOrgMap.get(orgId);
            }
            // 修改时传入oldDy只是考虑到更新时排除不变的协作关系不新增
            if(  oldOrgDy != null ) {
                DynamicObject parentOrg = oldOrgDy.getDynamicObject("parentorg");
                if( parentOrg != null ){
                    long dbParentOrgId = parentOrg.getLong("id");
                    if( parentOrgId == dbParentOrgId ){
                        addParentOrgRel = false;
                    }
                    // 检查协作关系是否有变更
                    label:
                    for( DynamicObject coopRelEntry : coopRelEntryEntity ){
                        // Each row is matched only against the first current relation of the same
                        // type. When the org has no current relations at all, every row counts as
                        // new and is added without comparison.
                        long relTypeId = coopRelEntry.getLong("coopreltype.id");
                        long targetOrgId = coopRelEntry.getLong("cooporgteam.id");
                        if( dbCoopRelDys == null ){
                            addChangeRelEntry.add(coopRelEntry);
                            continue;
                        }
                        for( DynamicObject dbCoopRelDy : dbCoopRelDys ){
                            long dbRelTypeId = dbCoopRelDy.getLong("coopreltype.id");
                            long dbTargetOrgId = dbCoopRelDy.getLong("cooporgteam.id");
                            if( relTypeId == dbRelTypeId ){
                                // Type 1010 is the type given to the parent link. When the parent
                                // changed, a row of this type is not added; instead its target is
                                // overwritten in place on the caller's org object, and the new
                                // parent link comes only from addParentOrgRel. Any other matched
                                // row is added only when its target differs.
                                if( relTypeId == AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION && addParentOrgRel ){
                                    // 对于直属上级关系，组织上级先变更的话，原始关系数据的替换为新上级ID，再次比较时不会视为新增
                                    coopRelEntry.set("cooporgteam", parentOrgId);
                                } else if ( targetOrgId != dbTargetOrgId ){
                                    addChangeRelEntry.add(coopRelEntry);
                                }
                                continue label;
                            }
                        }
                        // Reached only when no current relation shares the row's type, so the row
                        // counts as new.
                        addChangeRelEntry.add(coopRelEntry);
                    }
                }
                // 记录入参没有，但数据库中有的其他协作关系
                if( dbCoopRelDys != null ){
                    label:
                    for( DynamicObject dbCoopRelDy : dbCoopRelDys ){
                        // A current non-parent relation that has a target, but whose type has no
                        // row in the input, gets a new row with a null target. E.g. a current
                        // type-X link to team 7 with no type-X row yields a type-X record with no
                        // target. Relations whose target is already null are not repeated.
                        long dbRelTypeId = dbCoopRelDy.getLong("coopreltype.id");
                        Object coopOrgTeam = dbCoopRelDy.get("cooporgteam");

                        if( coopOrgTeam != null  && dbRelTypeId != AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION ){
                            for( DynamicObject coopRelEntry : coopRelEntryEntity ){
                                long relTypeId = coopRelEntry.getLong("coopreltype.id");
                                if( dbRelTypeId == relTypeId ){
                                    continue label;
                                }
                            }
                            DynamicObject addEntryDy = new DynamicObject(coopRelEntryEntity.getDynamicObjectType());
                            addEntryDy.set("coopreltype", dbCoopRelDy.get("coopreltype"));
                            addEntryDy.set("cooporgteam", null);
                            addChangeRelEntry.add(addEntryDy);
                        }
                    }
                }
            } else {
                // Without an old version all rows are taken as they are; this list is the org's
                // own collection, not a copy.
                addChangeRelEntry = coopRelEntryEntity;
            }

            // An org with an unchanged parent and no changed rows produces no records.
            if( addParentOrgRel || !addChangeRelEntry.isEmpty() ){
                addRelDys.addAll(buildOrgCoopRelDysByOrgDetail(orgDy, addChangeRelEntry, addParentOrgRel));
            }
        }
        return addRelDys.toArray(new DynamicObject[0]);
    }

    private static List<DynamicObject> buildOrgCoopRelDysByOrgDetail(DynamicObject org, DynamicObjectCollection coopRelEntryEntity, boolean addParentOrgRel) {
        List<DynamicObject> coopRelBOList = Lists.newArrayListWithExpectedSize(coopRelEntryEntity.size() + 1);
        // Allocates rows+1 ids up front for the case of a parent link plus every row. When no
        // parent link is built, the last id goes unused.
        long[] coopIds = ORM.create().genLongIds("haos_orgteamcooprel", coopRelEntryEntity.size() + 1);
        int index = 0;
        // Every record gets the org version's bsed..bsled range. The one exception is that the
        // start is raised to the parent's firstbsed when bsed is earlier, and that raised start
        // then also applies to every row record built after the parent link.
        Date effectDate = org.getDate("bsed");
        if( addParentOrgRel ){
            long parentOrgId = 0L;
            Object parentOrg = org.get("parentorg");
            if( parentOrg instanceof DynamicObject ){
                parentOrgId = ((DynamicObject)parentOrg).getLong("id");
                Date parentFirstEffDate = ((DynamicObject) parentOrg).getDate("firstbsed");
                if( effectDate != null && parentFirstEffDate != null && effectDate.before(parentFirstEffDate) ){
                    effectDate = parentFirstEffDate;
                }
            } else if( parentOrg instanceof Long ){
                parentOrgId = (long)parentOrg;
            }
            // A zero parent id builds no parent link and leaves index at 0.
            if( parentOrgId != 0L ){
                coopRelBOList.add( genCoopRelDy(org, coopIds[index], parentOrgId, AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION, effectDate, org.getDate("bsled")) );
                index++;
            }
        }
        if( !ObjectUtils.isEmpty(coopRelEntryEntity) ) {
            for (DynamicObject coopRelDyn : coopRelEntryEntity) {
                long coopTypeId = coopRelDyn.getLong("coopreltype.id");
                Object coopOrg = coopRelDyn.get("cooporgteam");
                // A team object is replaced by its boid. A Long or null target is stored
                // unchanged, which is how the null-target rows from the update path pass through.
                if( coopOrg instanceof DynamicObject ){
                    coopOrg = ((DynamicObject)coopOrg).getLong("boid");
                }
                coopRelBOList.add( genCoopRelDy(org, coopIds[index], coopOrg, coopTypeId, effectDate, org.getDate("bsled")) );
                index++;
            }
        }
        return coopRelBOList;
    }

    /**
     * Fills a blank record with the given id, dates, relation type and target; coopOrg may be a
     * Long or null.
     */
    private static DynamicObject genCoopRelDy(DynamicObject orgDy, long coopId, Object coopOrg, long coopRelType, Date startDate, Date endDate) {
        DynamicObject coopRelDy = COOP_REL_HELPER.generateEmptyDynamicObject();
        coopRelDy.set("id", coopId);
        coopRelDy.set("startdate", startDate);
        coopRelDy.set("enddate", endDate);
        long orgId = orgDy.getLong("boid");
        if( orgId == 0 ){
            // 没有boid时使用id
            orgId = orgDy.getLong("id");
        }
        coopRelDy.set("org", orgId);
        coopRelDy.set("coopreltype", coopRelType);
        coopRelDy.set("cooporgteam", coopOrg);
        return coopRelDy;
    }

}
