/*
 * Resolves the structure project id and classification id that a structure page works with,
 * reading them from the form's custom show parameters and falling back to the default id 1010. The
 * view-based variants also consult the list model's default otclassify value. For the project,
 * they then look up the project belonging to that classification through OtherAdminOrgService.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.otherstruct.service.OtherAdminOrgService;
import kd.hr.haos.business.domain.otherstruct.util.MetaDefaultValueUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 自定义组织助手类
 */
public class CustomStructHelper {

    private final static int MAX_INDEX = 99999;

    /**
     * 获取自定义组织项目id，未传入时返回默认项目id
     */
    public static long getStructProjectId(FormShowParameter formShowParameter) {
        // The parameter is a JSON array string of ids, and only its first element is used: "[7,9]"
        // yields 7, while a missing, empty or "[]" value yields 1010.
        String structProjectIdsStr = (String) formShowParameter.getCustomParam("struct_project_ids");
        if (HRStringUtils.isEmpty(structProjectIdsStr)) {
            return 1010L;
        }
        List<Long> structProjectIds = JSONArray.parseArray(structProjectIdsStr, Long.class);
        if (!CollectionUtils.isEmpty(structProjectIds)) {
            return structProjectIds.get(0);
        }
        return 1010L;
    }

    /**
     * 获取自定义组织分类id，未传入时返回默认id
     */
    public static long getOtClassifyId(FormShowParameter formShowParameter) {
        Object otClassifyIdStr = formShowParameter.getCustomParam("struct_project_classify_id");
        if (otClassifyIdStr == null) {
            return 1010L;
        }
        // The parameter must hold a Long because the cast unboxes it; any other type throws
        // ClassCastException.
        return (long) otClassifyIdStr;
    }

    /**
     * Follows the same first-element rule as getStructProjectId. When no ids are passed, the
     * project is found from the list's default classification, and 1010 is returned if either step
     * finds nothing.
     */
    public static long getOthStructProjectId(IFormView formView) {
        String structProjectIdsStr = (String) formView.getFormShowParameter().getCustomParam("struct_project_ids");
        if (HRStringUtils.isEmpty(structProjectIdsStr)) {
            // 未传入项目时，根据列表默认的分类查找项目
            Object otClassify = getOtClassify((IListView) formView);
            if (ObjectUtils.isEmpty(otClassify)) {
                return 1010L;
            }
            OtherAdminOrgService adminOrgService = new OtherAdminOrgService();
            // Only the id field is loaded, and the classification default must be a Long for the
            // unboxing cast to succeed.
            DynamicObject structProject = adminOrgService.getStructProjectIDDataById((long) otClassify, "id");
            if (structProject == null) {
                return 1010L;
            }
            return structProject.getLong("id");
        }
        List<Long> structProjectIds = JSONArray.parseArray(structProjectIdsStr, Long.class);
        if (!CollectionUtils.isEmpty(structProjectIds)) {
            return structProjectIds.get(0);
        }
        return 1010L;
    }

    /**
     * Precedence is the explicit parameter first, then the list's default classification, then
     * 1010.
     */
    public static long getOthOtClassifyId(IFormView formView) {
        Object otClassifyIdStr = formView.getFormShowParameter().getCustomParam("struct_project_classify_id");
        if (otClassifyIdStr == null) {
            Object otClassify = getOtClassify((IListView) formView);
            if (ObjectUtils.isEmpty(otClassify)) {
                return 1010L;
            }
            return (long) otClassify;
        }
        return (long) otClassifyIdStr;
    }

    private static Object getOtClassify(IListView view) {

        IListView listView = view;
        String billFormId = listView.getBillFormId();
        // Reads the default configured for the otclassify field of the list's bill form.
        return MetaDefaultValueUtil.getDyDefaultValue(listView.getModel(), billFormId, "otclassify", false);

    }
}
