/*
 * A scheduled task that publishes pending admin org change messages. It loads all
 * haos_adminorg_msgdetail records with sendstate "0", groups them by traceid, and orders the
 * groups by each group's earliest createtime. Within a group, messages other than disables go
 * parent before child, and disable messages (changeoperate id 1040) follow, child before parent.
 * The ordered list is cut into chunks of 5000. Each chunk is sent as one
 * haos_adminorgdetail.change event, and its records are then saved with sendstate "1" and their
 * position in the chunk.
 */
package kd.hr.haos.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 行政组织分群分批发送消息任务
 */
public class AdminOrgMsgTask extends AbstractTask {

    private final static Log logger = LogFactory.getLog(AdminOrgMsgTask.class);

    /**
     * Every chunk is published under this event number.
     */
    private final static String EVENT_NUMBER = "haos_adminorgdetail.change";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        try {
            // Any exception, including a KDBizException, is logged and replaced by a new
            // KDBizException with a localized message and the trace id. The original cause is kept
            // only in the log.
            publish();
        } catch (Exception e) {
            logger.error("msg_publish_error", e);
            String message = String.format(ResManager.loadKDString("当前功能出现消息队列异常，请稍后再试；异常traceId：%1$s。", "AdminOrgMsgTask_0",
                    "hrmp-haos-business"), TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.task.AdminOrgMsgTask", message));
        }
    }

    public void publish() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorg_msgdetail");
        // 构造查询条件
        QFilter qFilter = new QFilter("sendstate", "=", "0");
        // 执行并获取当前是否有数据需要发送
        DynamicObject[] msgArray = helper.loadDynamicObjectArray(qFilter.toArray());
        // When nothing is pending, the task returns without publishing any event.
        if (msgArray == null || msgArray.length == 0) {
            logger.info("msg_publish_no_data");
            return;
        }
        // 按事务id分组
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(msgArray).collect(Collectors.groupingBy(dy -> dy.getString("traceid")));
        List<DynamicObject> sortList = new ArrayList<>();
        // 获取每个分组中创建时间最早的消息
        Map<String, DynamicObject> earliestMap = new HashMap<>();
        groupMap.forEach((key, value) -> {
            // 对创建时间进行排序，时间由早到晚
            value.sort((msg1, msg2) -> {
                Date time1 = msg1.getDate("createtime");
                Date time2 = msg2.getDate("createtime");
                return time1.compareTo(time2);
            });
            // groupingBy never makes an empty group, so get(0) always has an element.
            earliestMap.put(key, value.get(0));
        });
        // 分组按各组最早创建时间排序
        List<Map.Entry<String, DynamicObject>> sortedEntries = earliestMap.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getValue().getDate("createtime")))
                .collect(Collectors.toList());

        // 同一组消息的排序：1. 停用消息排最后，按从低层级到高层级排序；2. 其他按照从高层级到低层级排序
        for (Map.Entry<String, DynamicObject> sortedEntry : sortedEntries) {
            String traceid = sortedEntry.getKey();
            List<DynamicObject> dynamicObjects = groupMap.get(traceid);
            List<DynamicObject> disableMsgList = new ArrayList<>(msgArray.length);
            List<DynamicObject> otherMsgList = new ArrayList<>(msgArray.length);
            // 按照停用与其他操作分类
            dynamicObjects.forEach(msgDy -> {
                if (msgDy.getLong("changeoperate.id") == 1040L) {
                    disableMsgList.add(msgDy);
                } else {
                    otherMsgList.add(msgDy);
                }
            });
            // 同一组内排序：其他操作从高层级到低层级排序，停用操作从低层级到高层级排序后拼接在最后
            sortList.addAll(sortMsgByLevel(otherMsgList, false));
            sortList.addAll(sortMsgByLevel(disableMsgList, true));
        }
        // Each chunk of at most 5000 messages becomes one event and one save call.
        List<List<DynamicObject>> sortedMsgListList = Lists.partition(sortList, 5000);

        for (List<DynamicObject> list : sortedMsgListList) {
            // 封装消息内容
            List<Map<String, Object>> msgDataMapList = Lists.newArrayListWithExpectedSize(list.size());
            // The index restarts at 0 for each chunk, so it records the position within the chunk,
            // not the overall order. For example, 12000 messages get indexes 0-4999, 0-4999 and
            // 0-1999.
            int index = 0;
            for (DynamicObject msgDy : list) {
                msgDataMapList.add(getMsgMap(msgDy));
                // The sent state is set in memory, but it is saved only after
                // triggerEventSubscribe returns. If the trigger throws, this chunk stays unsent in
                // the database, while earlier chunks are already saved.
                msgDy.set("sendstate", "1");
                msgDy.set("index", index++);
            }
            // 封装报文
            Map<String, List<Map<String, Object>>> msgMap = new HashMap<>();
            msgMap.put("data", msgDataMapList);
            // 发消息，更新消息状态为已发送
            logger.info("msg_publish_start_foreach");
            // The payload is JSON of the form {"data":[...]}, with one map per message built by
            // getMsgMap.
            EventServiceHelper.triggerEventSubscribe(EVENT_NUMBER, SerializationUtils.toJsonString(msgMap));
            helper.save(list.toArray(new DynamicObject[0]));
            logger.info("msg_publish_end_foreach");
        }

    }

    /**
     * map消息
     *
     * @param msgDy 消息动态对象
     * @return 消息map
     */
    public Map<String, Object> getMsgMap(DynamicObject msgDy) {
        // Builds the flat map for one message: the org boid, the ids of the before and after
        // versions, the change operation and scene ids, and the company-change flag. Each map
        // becomes one element of the event's data array.
        Map<String, Object> map = new HashMap<>();
        map.put("boid", msgDy.getLong("bo.boid"));
        map.put("beforeversion", msgDy.getLong("beforeversion.id"));
        map.put("afterversion", msgDy.getLong("afterversion.id"));
        map.put("changeoperate", msgDy.getLong("changeoperate.id"));
        map.put("changescene", msgDy.getLong("changescene.id"));
        map.put("isbelongcompanychange", msgDy.getBoolean("isbelongcompanychange"));
        return map;
    }

    /**
     * 按层级排序
     *
     * @param msgList   消息列表
     * @param lowToHigh 是否从低层级到高层级
     */
    private List<DynamicObject> sortMsgByLevel(List<DynamicObject> msgList, boolean lowToHigh) {
        // Messages are keyed by bo.boid. If one list holds several messages for the same boid,
        // the first one sets the position and all of them are emitted there in list order.
        Map<Long, DynamicObject> orgIdToMsgMap = Maps.newHashMapWithExpectedSize(msgList.size());
        Map<Long, Long> orgParentBoIdMap = Maps.newHashMapWithExpectedSize(msgList.size());
        Map<Long, List<DynamicObject>> orgIdToMsgListMap = Maps.newHashMapWithExpectedSize(msgList.size());

        for (DynamicObject msg : msgList) {
            orgParentBoIdMap.put(msg.getLong("bo.boid"), msg.getLong("bo.parentorg.id"));
            orgIdToMsgMap.putIfAbsent(msg.getLong("bo.boid"), msg);
            orgIdToMsgListMap.computeIfAbsent(msg.getLong("bo.boid"), k -> new ArrayList<>()).add(msg);
        }

        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(msgList.size());
        // The loop places each message after any ancestor that is in the same list. For example,
        // with C under B under A and list order [C, A, B], visiting C pulls in A, then B, then C,
        // giving [A, B, C]. The later visits to A and B add nothing.
        for (DynamicObject msg : msgList) {
            long orgBoid = msg.getLong("bo.boid");
            addMsgFromHighToLow(orgBoid, orgParentBoIdMap, orgIdToMsgMap, result);
        }
        if (lowToHigh) {
            // Reversing the whole list also flips the relative order of unrelated orgs, not just
            // parent-child pairs.
            Collections.reverse(result);
        }
        List<DynamicObject> expanded = Lists.newArrayListWithExpectedSize(msgList.size());
        for (DynamicObject head : result) {
            expanded.addAll(orgIdToMsgListMap.get(head.getLong("bo.boid")));
        }
        return expanded;
    }

    /**
     * 递归查找父级层级，并从高层级到低层级插入
     *
     * @param orgBoid         当前组织boid
     * @param orgParentBoIdMap 组织parentBo映射map
     * @param orgIdToMsgMap   组织boid关联到消息
     * @param msgList        分类后的消息列表
     */
    private void addMsgFromHighToLow(long orgBoid, Map<Long, Long> orgParentBoIdMap,
                                     Map<Long, DynamicObject> orgIdToMsgMap, List<DynamicObject> msgList) {
        DynamicObject msg = orgIdToMsgMap.get(orgBoid);
        Long parent = orgParentBoIdMap.get(orgBoid);
        // A null or 0 parent marks a top-level org, which is added directly.
        if (parent == null || parent == 0) {
            if (!msgList.contains(msg)) {
                msgList.add(msg);
            }
            return;
        }
        DynamicObject parentMsg = orgIdToMsgMap.get(parent);
        // When the parent has no message in this list, or is already placed, only the current
        // message is added.
        if (parentMsg == null || msgList.contains(parentMsg)) {
            if (!msgList.contains(msg)) {
                msgList.add(msg);
            }
        } else {
            // The recursion places the parent, and through it that parent's own listed ancestors,
            // before this message.
            addMsgFromHighToLow(parent, orgParentBoIdMap, orgIdToMsgMap, msgList);
            if (!msgList.contains(msg)) {
                msgList.add(msg);
            }
        }
    }

}
