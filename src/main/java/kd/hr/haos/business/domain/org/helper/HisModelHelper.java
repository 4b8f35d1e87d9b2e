/*
 * Thin builders and wrappers around HisModelServiceHelper for history-versioned entities. The
 * three build methods only set the entity number and data list on a parameter object and leave the
 * service call to the caller. effectToBeEffectVersions and batchChange call the service
 * themselves.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.model.history.param.HisEffectVersionParam;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

public class HisModelHelper {

	/**
	 * @param hisDys 历史版本数据
	 * @Description 构造创建版本参数
	 */
	public static HisCreateVersionParam buildOneHisParam(String entityNumber, List<DynamicObject> hisDys) {
		HisCreateVersionParam createVersionParam = new HisCreateVersionParam();
		createVersionParam.setEntityNumber(entityNumber);
		createVersionParam.setDataList(hisDys);
		return createVersionParam;
	}

	/**
	 * @param hisDys 历史版本数据
	 */
	public static HisDeleteParam buildOneDeleteParam(String entityNumber, List<DynamicObject> hisDys) {
		HisDeleteParam hisDeleteParam = new HisDeleteParam();
		hisDeleteParam.setEntityNumber(entityNumber);
		hisDeleteParam.setDataList(hisDys);
		return hisDeleteParam;
	}

	/**
	 * @param hisDys 历史版本数据
	 */
	public static HisReviseParam buildOneReviseParam(String entityNumber, List<DynamicObject> hisDys) {
		HisReviseParam hisReviseParam = new HisReviseParam();
		hisReviseParam.setEntityNumber(entityNumber);
		hisReviseParam.setDataList(hisDys);
		return hisReviseParam;
	}

	/**
	 * Unlike the build methods, this calls the service directly and ignores whatever it returns.
	 */
	public static void effectToBeEffectVersions(String entityNumber, List<DynamicObject> hisDys) {
		HisEffectVersionParam param = new HisEffectVersionParam();
		param.setEntityNumber(entityNumber);
		param.setToBeEffectVersions(hisDys);
		HisModelServiceHelper.effectToBeEffectVersions(param);
	}

	/**
	 * 批量变更
	 *
	 * @param adminOrgs
	 * @return 非当前版本的数据
	 */
	public static DynamicObject[] batchChange(List<DynamicObject> adminOrgs) {
		HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
		// The entity number comes from the first record, so an empty list makes get(0) throw, and
		// every record is sent as that entity.
		hisCreateVersionParam.setEntityNumber(adminOrgs.get(0).getDynamicObjectType().getName());
		List<DynamicObject> adminOrgDynList = Lists.newArrayListWithExpectedSize(adminOrgs.size());
		for (DynamicObject dyn : adminOrgs) {
			// Each record is copied into a new object of the same type, so the caller's records
			// are never flagged; each copy is marked non-current so it is created as a version
			// that is not the current one.
			DynamicObject newDyn = new DynamicObject(dyn.getDynamicObjectType());
			HRDynamicObjectUtils.copy(dyn, newDyn);
			newDyn.set("iscurrentversion", false);
			adminOrgDynList.add(newDyn);
		}
		hisCreateVersionParam.setDataList(adminOrgDynList);
		HrApiResponse<HisCreateVersionReturnData> hrApiResponse = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
		HisCreateVersionReturnData hisCreateVersionReturnData = hrApiResponse.getData();
		// Only the returned versions that are still non-current are handed back; any that the
		// service made current are filtered out.
		return hisCreateVersionReturnData.getDataList().stream().filter(dyn -> !dyn.getBoolean("iscurrentversion")).toArray(DynamicObject[]::new);
	}
}
