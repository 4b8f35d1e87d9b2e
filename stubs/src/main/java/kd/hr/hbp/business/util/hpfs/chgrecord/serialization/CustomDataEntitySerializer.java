/* Stand-in for the host platform: a data entity as JSON (its plain map: references as {"id": id}). */
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class CustomDataEntitySerializer {

    private CustomDataEntitySerializer() {
    }

    public static String serializerToString(DynamicObject dataEntity, CustomDataEntityOption option) {
        return JSON.toJSONString(Store.toPlain(dataEntity), SerializerFeature.DisableCircularReferenceDetect);
    }
}
