/*
 * Turns one staffing source record into a use-organization staff detail, together with its person
 * record and any multi-dimension use entries. The constructor reads dates and ids from the record
 * and resolves the detail id and bo id through the shared StaffContext maps. It then builds a
 * StaffPersonBo and the multi-dimension list, and both receive this object. convertToDynamicObject
 * later writes the collected values into a new haos_orgusestaffdetail entity.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;

public class OrgUseStaffBo extends AbstractStaffPerson {
    private static final Log LOG = LogFactory.getLog(OrgUseStaffBo.class);
    /**
     * Loaded once when the class is initialised, and shared by every instance for building output
     * entities.
     */
    private static MainEntityType orgUseStaffDetailEntityType =
            MetadataServiceHelper.getDataEntityType("haos_orgusestaffdetail");

    private StaffPersonBo staffPersonBo;
    private List<MulDimUseStaffBo> mulDimUseStaffBoList = Lists.newArrayList();
    private Long useOrgDetailId;
    private Long useOrgBoId;
    private String status;
    private String type;
    private Long depempId;
    private StaffContext staffContext;
    private DynamicObject dynamicObject;

    private Long id;
    private Long bo;

    public OrgUseStaffBo(DynamicObject dynamicObject, String type, StaffContext staffContext) {
        this.dynamicObject = dynamicObject;
        this.staffContext = staffContext;
        this.type = type;
        this.setEffdt(dynamicObject.getDate("effdt"));
        this.setLeffdt(dynamicObject.getDate("leffdt"));
        // The status is computed only after both dates have been set on this object.
        this.status = getStatusByLeffdt();
        this.useOrgBoId = dynamicObject.getLong("orgteam_id");
        this.useOrgDetailId = staffContext.getUseOrgDetailMapping().get(useOrgBoId);
        this.depempId = dynamicObject.getLong("empposorgrel_id");
        this.id = ID.genLongId();

        /*用useOrgDetailId映射到bo上*/
        this.bo = staffContext.getUseOrgBOMapping().get(useOrgDetailId);

        // A zero team id or relation id is only logged; construction continues with the zero
        // value.
        if (0L == useOrgBoId || 0L == depempId) {
            LOG.warn("orgteamid is zero or depempId is zero, useOrgId = {}, depempId = {}",
                    useOrgBoId, depempId);
        }

        staffPersonBo = new StaffPersonBo(dynamicObject, this);
        staffPersonBo.init();

        initMulDim();

        // The generated id is replaced by 0 when no detail id was found. This runs after the
        // person and multi-dimension objects are built, so anything they read from getId() during
        // their construction still sees the generated id.
        if (useOrgDetailId == null || useOrgDetailId == 0L) {
            this.id = 0L;
        }

    }

    private void initMulDim() {
        // The list is keyed by the team bo id, so an organization with no list adds nothing. A
        // detail whose mapping returns null is skipped, so the list may stay empty, and an
        // unmapped id leaves that entry's bo null.
        List<MulDimDetailBo> mulDimDetailBoList = staffContext.getMulDimMapping().get(useOrgBoId);
        if (Objects.isNull(mulDimDetailBoList)) {
            return;
        }
        for (MulDimDetailBo mulDimDetailBo : mulDimDetailBoList) {
            Long id = mulDimDetailBo.mapping(dynamicObject, staffContext.staffExtEntryHelper);
            if (Objects.isNull(id)) {
                continue;
            }

            /* 映射到bo上 */
            Long bo = staffContext.getMulDimBOMapping().get(id);

            MulDimUseStaffBo mulDimUseStaffBo = new MulDimUseStaffBo(id, bo, this.staffPersonBo,
                    this);
            mulDimUseStaffBoList.add(mulDimUseStaffBo);
        }
    }

    public DynamicObject convertToDynamicObject() {
        // Each call creates a fresh entity, so repeated calls give separate objects with the same
        // id; the entity is passed to addDefaultInfo before it is returned.
        DynamicObject dy = new DynamicObject(orgUseStaffDetailEntityType);
        dy.set("id", id);
        dy.set("personstaffinfo", staffPersonBo.getId());
        dy.set("useorgdetail", useOrgDetailId);
        dy.set("useorg", useOrgBoId);
        dy.set("status", status);
        dy.set("stafftype", type);
        dy.set("effdt", getEffdt());
        dy.set("leffdt", getLeffdt());
        dy.set("empposorgrel", depempId);
        dy.set("bo", bo);
        addDefaultInfo(dy);
        return dy;
    }

    public StaffPersonBo getStaffPersonBo() {
        return staffPersonBo;
    }

    public List<MulDimUseStaffBo> getMulDimUseStaffBoList() {
        return mulDimUseStaffBoList;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public StaffContext getStaffContext() {
        return staffContext;
    }
}
