/*
 * Re-runs a recorded organization-change sync from a "haos_synorgchangelog" entry and writes the
 * outcome back onto that entry. The log names the cloud, app, service and method to call and
 * supplies the arguments: a comma-separated org id text, a company id and an effect date. Success
 * or failure is stored as synstatus "1" or "2" with an error text. Failures caused by exceptions
 * are also rethrown to the caller.
 */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SynOrgChangeToOtherDomainUtil {
    private static final Log logger = LogFactory.getLog(SynOrgChangeToOtherDomainUtil.class);

    private static final String HAOS_SYNORGCHANGELOG = "haos_synorgchangelog";
    /**
     * One shared helper writes every status update, while querySynOrgChangeLog builds its own
     * helper for each read.
     */
    private static final HRBaseServiceHelper HAOS_SYNORGCHANGELOG_HELPER = new HRBaseServiceHelper(HAOS_SYNORGCHANGELOG);

    //日志中的status
    private static final String SYNSTATUS = "synstatus";
    //日志中的错误信息
    private static final String ERRORINFO = "errorinfo";
    //日志中的组织全文
    private static final String ADMINORGTEXT = "adminorgtext";
    private static final String EFFECTDATE = "effectdate";

    //日志中的云名
    private static final String CLOUDNUMBER = "cloudnumber";
    //日志中的应用名
    private static final String APPNUMBER = "appnumber";
    //日志中的服务名
    private static final String SERVICENAME = "servicename";
    //日志中的方法名
    private static final String METHODNAME = "methodname";

    /**
     * 更新日志
     *
     * @param synOrgLogObj 同步日志
     * @param isSuccess 是否成功
     * @param errorMsg 错误信息
     */
    private static void updateSynInfoLog(DynamicObject synOrgLogObj, boolean isSuccess, String errorMsg) {
        // Success clears any earlier error text, so an entry that failed before and now succeeds
        // is saved with an empty errorinfo.
        if (isSuccess) {
            synOrgLogObj.set(SYNSTATUS, "1");
            synOrgLogObj.set(ERRORINFO, "");
        } else {
            synOrgLogObj.set(SYNSTATUS, "2");
            synOrgLogObj.set(ERRORINFO, errorMsg);
        }
        HAOS_SYNORGCHANGELOG_HELPER.saveOne(synOrgLogObj);
    }

    /**
     * 根据日志进行重试
     *
     * @param synOrgLogObj 同步日志
     * @return 是否成功
     */
    public static boolean retryByLog(DynamicObject synOrgLogObj){
        boolean isSuccess = true;
        //获取日志的各个参数
        String cloudId = (String)synOrgLogObj.get(CLOUDNUMBER);
        String appId = (String)synOrgLogObj.get(APPNUMBER);
        String serviceName = (String)synOrgLogObj.get(SERVICENAME);
        String methodName = (String)synOrgLogObj.get(METHODNAME);
        Date effectdate = (Date)synOrgLogObj.get(EFFECTDATE);
        Long companyId = (Long) synOrgLogObj.get("company.id");
        String adminorgtext = (String)synOrgLogObj.get(ADMINORGTEXT);
        try {
            //调用服务
            Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName,new Object[]{stringToSet(adminorgtext), companyId, effectdate});
            String errorMsg = "";
            //获取调用结果
            if (resultMap.get("isSuccess")!=null  &&resultMap.get("isSuccess").toString().equals("false") ) {
                if(resultMap.get("errorMsg")!=null && !resultMap.get("errorMsg").equals("")) {
                    errorMsg = (String) resultMap.get("errorMsg");
                }
                updateSynInfoLog(synOrgLogObj,false,errorMsg);
                isSuccess = false;
            } else {
                updateSynInfoLog(synOrgLogObj,true,errorMsg);
            }
            return isSuccess;
        } catch (Exception exp) {
            logger.error(exp);
            logger.error("SynOrgChangeToOtherDomain error ,{}", exp.getMessage());
            // The trace id is put first so the stored message can be matched to server logs. The
            // text is cut to 1000 characters, presumably so it fits the errorinfo field.
            String errorMsg = "traceId:" + TraceIdUtil.getCurrentTraceIdString() + ";";
            if (exp != null) {
                errorMsg= errorMsg + exp.getMessage();
                if(errorMsg.length()>1000){
                    errorMsg = errorMsg.substring(0,1000);
                }
            }
            updateSynInfoLog(synOrgLogObj,false,errorMsg);
            isSuccess = false;
            // The log is saved as failed before the exception is raised, so callers see an
            // exception instead of a false return, and the saved status is kept.
            throw new KDBizException(new ErrorCode("retryByLog", exp.getMessage()));
        }
    }

    /**
     * 根据id查询日志
     *
     * @param id 日志id
     * @return 日志
     */
    public static DynamicObject querySynOrgChangeLog(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HAOS_SYNORGCHANGELOG);
        // "in" with one id matches that single log entry; loadDynamicObject returns one record.
        QFilter filter = new QFilter("id", "in", id);
        return serviceHelper.loadDynamicObject(new QFilter[] { filter });
    }

    private static HashSet<Long> stringToSet(String stringParam) {
        // For "101,102" the result is {101, 102}. Duplicate ids collapse into one entry, and a
        // space next to a comma makes parseLong throw.
        if(stringParam.equals("")){
            return null;
        }
        String[] arrOfStr = stringParam.split(",");
        HashSet<Long> set = new HashSet<>(arrOfStr.length);
        for (String str : arrOfStr) {
            set.add(Long.parseLong(str));
        }
        return set;
    }
}
