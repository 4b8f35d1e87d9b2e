/*
 * Supports other-structure forms in three ways: it looks up an org team's root structure row, adds
 * hover tips fetched over RPC to form controls, and expands entity suffixes into metadata page
 * numbers. The only shared state is a static service for haos_adminorgstruct.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.infrastructure.client.perm.HRCSRPCServiceHelper;
import kd.hr.haos.common.constants.otherstruct.StructTypeConstant;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StructTypeHelper {
    private static final HRBaseServiceHelper OTHER_STRUCT = new HRBaseServiceHelper("haos_adminorgstruct");


    /**
     * Matches only the isroot row for the given admin org number and otclassify, and selects just
     * adminorg.enable.
     */
    public static DynamicObject getRootOrgTeamStruct(String number, Long structTypeId) {
        QFilter qFilter = new QFilter("adminorg.number", QCP.equals, number)
                .and("isroot", QCP.equals, Boolean.TRUE)
                .and("otclassify", QCP.equals, structTypeId);
        return OTHER_STRUCT.loadOne("adminorg.enable", new QFilter[]{qFilter});
    }

    /**
     * A control is skipped when the prompt query returns nothing or a null first entry, or when
     * the view does not have that control. Only the first text is used, and a control that is
     * found must implement TipsSupport for the cast to succeed.
     */
    public static void setTips(IFormView iFormView, String pageName, String... controlNames) {
        for (String controlName : controlNames) {
            Tips tips = new Tips();
            List<String> tipList = HRCSRPCServiceHelper.queryPromptForString(iFormView, pageName, controlName);
            if (CollectionUtils.isEmpty(tipList) || tipList.get(0) == null) {
                continue;
            }
            tips.setContent(new LocaleString(tipList.get(0)));
            tips.setType("text");
            tips.setTriggerType("hover");
            tips.setIsConfirm(false);
            tips.setShowIcon(true);
            TipsSupport control = (TipsSupport) iFormView.getControl(controlName);
            if (control != null) {
                control.addTips(tips);
            }
        }
    }

    /**
     * Gives one entry per entity per base page: the page, an underscore and the lower-cased
     * metanumsuffix, so page p with suffix ABC yields p_abc. Null or empty input returns an
     * immutable empty list, and metanumsuffix must be non-null.
     */
    public static List<String> splicingMetaDataEncoding(DynamicObject[] dataEntities) {

        if (dataEntities == null || dataEntities.length == 0) {
            return Collections.emptyList();
        }
        List<String> metaNum = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            String umberPrefix = dataEntity.getString("metanumsuffix");
            for (String metaPage : StructTypeConstant.BASE_META_PAGE_ACG) {
                metaNum.add(metaPage + "_" + umberPrefix.toLowerCase(Locale.ROOT));
            }
        }
        return metaNum;
    }
}
