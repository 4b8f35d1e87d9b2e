/*
 * Reads and writes the links in haos_personchangeevent between change events, business bills
 * (perevent) and in-use staff details. queryByBizBillIds reads the links as flat rows, loads the
 * referenced staff persons, details and activities in batches, and rebuilds full event objects
 * from them. getDepEmpIdToReleasingDataMap starts from organisation relations instead. For each
 * relation, it finds the newest event of each change-event number among the details in statuses
 * "3" and "4". save and deleteByIds pass straight through to the helper.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.staff.service.IPersonChangeEventService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description 人员变动事件 - 业务单据关联
 *
 */
public class PersonChangeEventServiceImpl extends AbstractUseStaffService implements IPersonChangeEventService, OrgStaffConstants {

    protected HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_personchangeevent");

    @Override
    public void save(List<DynamicObject> personChangeEventList) {
        serviceHelper.save(personChangeEventList.toArray(new DynamicObject[0]));
    }

    @Override
    public DynamicObject[] queryByBizBillIds(List<Long> bizBillIds) {
        QFilter billIdsFilter = new QFilter("perevent", "in", bizBillIds);
        // queryOriginalArray returns referenced ids as plain columns such as staffperson.id, so
        // the referenced records are fetched below with one batch query per type rather than one
        // per event.
        DynamicObject[] events =  serviceHelper.queryOriginalArray("id,staffperson.id, orgusestaffdetail.id, changeevent.id ,perevent",
                new QFilter[]{billIdsFilter});

        List<Long> staffPersonIdList = Arrays.stream(events).map(event1 -> event1.getLong("staffperson.id")).collect(Collectors.toList());
        List<Long> staffDetailIdList = Arrays.stream(events).map(event1 -> event1.getLong("orgusestaffdetail.id")).collect(Collectors.toList());

        DynamicObject[] staffPersons = PersonStaffInfoRepository.getInstance().queryById(staffPersonIdList);
        DynamicObject[] staffDetails = OrgUseStaffDetailRepository.getInstance().queryOrgUseStaffByUidList(staffDetailIdList);
        // Collectors.toMap without a merge function throws IllegalStateException on a repeated
        // key; the keys here are the ids of records loaded by id.
        Map<Long,DynamicObject> personIdToDynMap = Arrays.stream(staffPersons).collect(Collectors.toMap(person->person.getLong("id"),person->person));
        Map<Long,DynamicObject> staffDetailIdToDynMap = Arrays.stream(staffDetails).collect(Collectors.toMap(detail->detail.getLong("id"),detail->detail));
        Map<Long, DynamicObject> staffActivitydToDynMap = StaffActivityHelper.getStaffActivityIdToDynMap();
        List<DynamicObject> eventList = Lists.newArrayListWithExpectedSize(bizBillIds.size());

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("haos_personchangeevent");

        for (DynamicObject event : events){
            // Each result is a new haos_personchangeevent object with only these five fields set;
            // a reference not found in the batch loads is set to null.
            DynamicObject eventNew = new DynamicObject(dataEntityType);
            eventNew.set("id",event.getLong("id"));
            eventNew.set("staffperson",personIdToDynMap.get(event.getLong("staffperson.id")));
            eventNew.set("orgusestaffdetail",staffDetailIdToDynMap.get(event.getLong("orgusestaffdetail.id")));
            eventNew.set("changeevent",staffActivitydToDynMap.get(event.getLong("changeevent.id")));
            eventNew.set("perevent",event.getLong("perevent"));
            eventList.add(eventNew);
        }

        return eventList.toArray(new DynamicObject[0]);
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        QFilter idsFilter = new QFilter("id", "in", ids);
        serviceHelper.deleteByFilter(new QFilter[]{idsFilter});
    }


    /**
     * 获取组织关系ID对应的即将失效和待失效组织在用数据
     *
     * @param depEmpIdList
     */
    @Override
    public Map<Long, Map<String, DynamicObject>> getDepEmpIdToReleasingDataMap(List<Long> depEmpIdList) {
        DynamicObject[] orgUseStaffDetails =
                OrgUseStaffDetailRepository.getInstance().queryAllOrgUseStaffByPersonStaffInfoIds(depEmpIdList,new String[]{"3","4"});
        List<Long> orgUseStaffDetailIdList = Arrays.stream(orgUseStaffDetails).map(orgUseStaffDetail -> orgUseStaffDetail.getLong("id")).collect(Collectors.toList());
        QFilter orgUseStaffFilter = new QFilter("orgusestaffdetail", "in", orgUseStaffDetailIdList);
        DynamicObject[] events = serviceHelper.query("id,perevent,changeevent,effdt,orgusestaffdetail",
                new QFilter[]{orgUseStaffFilter}, "effdt desc,id desc");
        // 按生效日期倒序，同一明细保留最新的事件
        Map<Long, DynamicObject> orgUseStaffIdToEventMap = Arrays.stream(events).collect(Collectors.toMap(event -> event.getLong("orgusestaffdetail_id"), event -> event, (first, second) -> first));

        // A relation appears in the result only if at least one of its details has an event.
        // Within a relation, each change-event number keeps the event of the first detail in query
        // order that has that number. Example: details 11 and 12 of relation 5, whose newest
        // events both have number N, give {5: {N: event of 11}}.
        Map<Long,Map<String,DynamicObject>> depEmpIdToReleasingDataMap = Maps.newHashMapWithExpectedSize(orgUseStaffDetails.length);
        for (DynamicObject detail : orgUseStaffDetails){
            Long id = detail.getLong("id");
            Long depEmpId = detail.getLong("empposorgrel_id");
            Map<String, DynamicObject> releaseingData = depEmpIdToReleasingDataMap.get(depEmpId);

            if (releaseingData==null) {
                releaseingData = Maps.newHashMapWithExpectedSize(8);
            }

            DynamicObject event = orgUseStaffIdToEventMap.get(id);
            if (event != null){
                String number = event.getDynamicObject("changeevent").getString("number");
                if (!releaseingData.containsKey(number)){
                    releaseingData.put(number,event);
                }
                depEmpIdToReleasingDataMap.put(depEmpId,releaseingData);
            }
        }
        return depEmpIdToReleasingDataMap;
    }

    @Override
    public DynamicObject[] queryByBizStaffPersonAndChangeEventId(List<Long> staffPersonIdList, Long changeEventId) {
        // Both conditions must hold: the staff person is in the list and the change event equals
        // changeEventId; whole objects are loaded rather than selected columns.
        QFilter filter = new QFilter("staffperson.id","in",staffPersonIdList);
        filter.and(new QFilter("changeevent.id","=",changeEventId));
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }
}
