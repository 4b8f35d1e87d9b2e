/*
 * Loads, for a set of use-org boids and person ids, the lookup maps that later staff code reads:
 * use-org detail ids, multi-dimension control entries per use org, their owning bills, and
 * person-to-staff-info ids. The constructor only stores the inputs; init() must be called before
 * any getter returns data. Inside init, initUseOrgDetail has to run before initMulDimDetail,
 * because it fills useOrgIdList, which is the query key for the multi-dimension entries.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.service.impl.MuldimDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonStaffInfoRepository;
import kd.hr.haos.business.domain.staff.service.impl.UseOrgDetailRepository;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class StaffContext {

    private final List<Long> personIdList;
    private static UseOrgDetailRepository useOrgDetailRepository = UseOrgDetailRepository.getInstance();
    private static MuldimDetailRepository muldimDetailRepository = MuldimDetailRepository.getInstance();
    private static PersonStaffInfoRepository personStaffInfoRepository = PersonStaffInfoRepository.getInstance();
    /**
     * 使用组织boid集合
     */
    private final List<Long> useOrgBoidList;
    /**
     * Filled by initUseOrgDetail with useorg_id of each row, duplicates included, and used as the
     * filter in initMulDimDetail.
     */
    private List<Long> useOrgIdList = Lists.newArrayList();

    /**
     * <k,v> ==>  <使用组织boid, 使用组织detail id>
     */
    private Map<Long, Long> useOrgDetailMapping = new NullableConcurrentHashMap<>(16, true);

    /**
     * 使用组织与多维管控的映射
     * <k,v> ==>  <使用组织boid, List<多维管控分录bo>>
     */
    private Map<Long, List<MulDimDetailBo>> mulDimMapping = new NullableConcurrentHashMap<>(16, true);

    /**
     * <k,v> ==>  <使用组织detail id, bo>
     */
    private Map<Long, Long> useOrgBOMapping = new NullableConcurrentHashMap<>(16, true);

    /**
     * 多维管控分录与多维管控单据的映射
     * <k,v> ==>  <多维管控detail id, 多维管控 bo>
     */
    private Map<Long, Long> mulDimBOMapping = new NullableConcurrentHashMap<>(16, true);


    /**
     * 人员与人员信息的映射
     * <k,v> ==>  <人员id, 人员信息id>
     */
    private Map<Long, Long> personAndStaffPersonMapping = new NullableConcurrentHashMap<>(16, true);

    /**
     * Used while converting entries to decide whether two multi-dimension entries match.
     */
    public StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    public StaffContext(List<Long> useOrgBoIdList, List<Long> personIdList) {
        this.useOrgBoidList = useOrgBoIdList;
        this.personIdList = personIdList;
    }

    /**
     * Order matters: initMulDimDetail queries by the use-org ids collected in initUseOrgDetail;
     * initStaffPerson is independent of both.
     */
    public void init() {

        initUseOrgDetail();
        initMulDimDetail();
        initStaffPerson();
    }

    private void initStaffPerson() {
        // One entry per returned row; a later row with the same employee_id replaces the earlier
        // staff info id.
        DynamicObject[] dynamicObjects = personStaffInfoRepository.queryBaseInfoByPersonIds(this.personIdList);
        for (DynamicObject dy : dynamicObjects) {
            this.personAndStaffPersonMapping.put(dy.getLong("employee_id"), dy.getLong("id"));
        }
    }

    /**
     * 按使用组织查询多维管控分录，按使用组织boid分组后转换
     */
    private void initMulDimDetail() {
        DynamicObject[] dys = muldimDetailRepository.queryMuldimDetail(this.useOrgIdList);
        // 分组分录集合
        Map<Long, List<DynamicObject>> muldimMap = Stream.of(dys).collect(Collectors.groupingBy(it -> it.getLong("useorg.boid")));
        for (Map.Entry<Long, List<DynamicObject>> entry : muldimMap.entrySet()) {
            this.mulDimMapping.put(entry.getKey(), convertMulDimDetail(entry.getValue()));
        }
    }

    private void initUseOrgDetail() {
        DynamicObject[] dynamicObjects = useOrgDetailRepository.queryUseOrgDetail(this.useOrgBoidList);
        for (DynamicObject dy : dynamicObjects) {
            // putIfAbsent keeps the first detail row per boid and the first bo per detail id, so
            // rows returned later for the same key are ignored.
            this.useOrgDetailMapping.putIfAbsent(dy.getLong("useorgbo"), dy.getLong("id"));
            this.useOrgIdList.add(dy.getLong("useorg_id"));
            this.useOrgBOMapping.putIfAbsent(dy.getLong("id"), dy.getLong("bo"));
        }
    }

    // 转换多维管控实体，与已收录分录匹配上的分录不再收录
    private List<MulDimDetailBo> convertMulDimDetail(List<DynamicObject> list) {
        // Keeps an entry only when mapping() returns null against every entry kept so far; the
        // first match stops the inner scan. With three rows where the third matches the first, the
        // list holds two.
        List<MulDimDetailBo> mulDimDetailBoList = Lists.newArrayListWithExpectedSize(list.size());
        for (DynamicObject dy : list) {
            MulDimDetailBo mulDimDetailBo = new MulDimDetailBo(dy);
            Long id = null;
            for (MulDimDetailBo bo : mulDimDetailBoList) {
                id = mulDimDetailBo.mapping(bo.getMulMidControlDetailDy(), this.staffExtEntryHelper);
                if (!Objects.isNull(id)) {
                    break;
                }
            }

            if (Objects.isNull(id)) {
                // Only kept entries are recorded here, so a dropped duplicate has no
                // detail-to-bill entry.
                this.mulDimBOMapping.put(dy.getLong("id"), dy.getLong("bo"));
                mulDimDetailBoList.add(mulDimDetailBo);
            }
        }
        return mulDimDetailBoList;
    }

    public Map<Long, Long> getUseOrgDetailMapping() {
        return useOrgDetailMapping;
    }

    public Map<Long, List<MulDimDetailBo>> getMulDimMapping() {
        return mulDimMapping;
    }

    public Map<Long, Long> getPersonAndStaffPersonMapping() {
        return personAndStaffPersonMapping;
    }

    public Map<Long, Long> getUseOrgBOMapping() {
        return useOrgBOMapping;
    }

    public Map<Long, Long> getMulDimBOMapping() {
        return mulDimBOMapping;
    }
}
