/*
 * Builds the import templates a structure type needs and registers only the missing ones.
 * addTemplate derives six template numbers from the lowercased "metanumsuffix", looks up which
 * already exist in hies_diaetplconf, and calls one of three private builders for each missing
 * number. Each builder fills the same template skeleton: number, localized name, import type,
 * entity, org field from the current request, query entity, instruction and allocation policy. It
 * then adds its own ordered list of EntityFieldConfig entries. All missing templates go to
 * HRImExptTemplateServiceHelper.addTemplate in one batch, and only static constants are shared
 * between the methods.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;
import kd.hr.hies.api.dto.EntityFieldConfig;
import kd.hr.hies.api.dto.HRTemplate;

public class StructTypeIETempHelper {
    /**
     * Used only to log the batch result returned by the template service in addTemplate.
     */
    private static final Log LOG = LogFactory.getLog(StructTypeIETempHelper.class);
    /**
     * Created once at class load and shared by all builders; each builder uses it only to produce
     * an empty hbp_entityobject whose id is set to the metadata number.
     */
    private static final HRBaseServiceHelper ENTITY_HELPER = new HRBaseServiceHelper("hbp_entityobject");
    /**
     * Passed to every ResManager.loadKDString call so the localized texts resolve in this resource
     * project.
     */
    private static final String HRMP_HAOS_BUSINESS = "hrmp-haos-business";


    /**
     * Returns true when nothing is missing or the batch add succeeds, and false when the service
     * returns null or an unsuccessful result. structTypeDy must carry a non-null "metanumsuffix",
     * otherwise toLowerCase throws.
     */
    public static boolean addTemplate(DynamicObject structTypeDy) {
        // Lowercasing with Locale.ROOT keeps the numbers independent of the default locale; for
        // example "ABC" becomes "abc", giving "haos_othadminorg_abc_new".
        String prefix = structTypeDy.getString("metanumsuffix").toLowerCase(Locale.ROOT);

        List<HRTemplate> templates = new LinkedList<>();
        // These six strings must equal the numbers the builders set, because the existence check
        // compares them directly; the person templates use the "_innew" and "_inupdate" suffixes.
        String isNewOrgTemplate = "haos_othadminorg_" + prefix + "_new";
        String isUpdateOrgTemplate = "haos_othadminorg_" + prefix + "_update";
        String isNewRoleTemplate = "haos_othrole_" + prefix + "_new";
        String isUpdateRoleTemplate = "haos_othrole_" + prefix + "_update";
        String isNewPersonTemplate = "haos_othemproleorgrel_" + prefix + "_innew";
        String isUpdatePersonTemplate = "haos_othemproleorgrel_" + prefix + "_inupdate";
        List<String> numbers = new ArrayList<>();
        numbers.add(isNewOrgTemplate);
        numbers.add(isUpdateOrgTemplate);
        numbers.add(isNewRoleTemplate);
        numbers.add(isUpdateRoleTemplate);
        numbers.add(isNewPersonTemplate);
        numbers.add(isUpdatePersonTemplate);
        // A single query covers all six candidate numbers; of the selected columns only "number"
        // is read afterwards.
        DynamicObjectCollection query = QueryServiceHelper.query("hies_diaetplconf", "id,number,queryentity", new QFilter[]{new QFilter("number", "in", numbers)});
        // Collecting into a set makes each membership check below cheap and collapses any
        // duplicate rows with the same number.
        Set<String> number = query.stream()
                .map(data -> data.getString("number"))
                .collect(Collectors.toSet());
        // Each absent number yields exactly one new template, and existing ones are never rebuilt
        // or replaced. When all six exist the list stays empty and the method returns true without
        // calling the service.
        if (!number.contains(isNewOrgTemplate)) {
            templates.add(createOrgTemplate(structTypeDy, prefix, true));
        }
        if (!number.contains(isUpdateOrgTemplate)) {
            templates.add(createOrgTemplate(structTypeDy, prefix, false));
        }
        if (!number.contains(isNewRoleTemplate)) {
            templates.add(createRoleTemplate(structTypeDy, prefix, true));
        }
        if (!number.contains(isUpdateRoleTemplate)) {
            templates.add(createRoleTemplate(structTypeDy, prefix, false));
        }
        if (!number.contains(isNewPersonTemplate)) {
            // Both person templates are always built with isInner true, so the external-person
            // branch of createPersonTemplate is never reached from here.
            templates.add(createPersonTemplate(structTypeDy, prefix, true, true));
        }
        if (!number.contains(isUpdatePersonTemplate)) {
            templates.add(createPersonTemplate(structTypeDy, prefix, false, true));
        }
        // Skips the remote call entirely when every template already exists.
        if (!templates.isEmpty()) {
            OperationResult result = HRImExptTemplateServiceHelper.addTemplate(templates);
            LOG.info("addTemplate_result:{}", result);
            // A null result is treated as failure rather than success.
            return result != null && result.isSuccess();
        }
        return true;

    }

    // region 模板创建
    // 组织
    private static HRTemplate createOrgTemplate(DynamicObject structTypeDy, String prefix, boolean isNew) {
        // Builds an org import template for the new or update mode. The name is the structure type
        // name followed by a localized mode suffix.
        String structTypeName = structTypeDy.getString("name");

        // addTemplate already passes a lowercase prefix, so lowering it again does not change the
        // value on that path.
        String metaNumber = "haos_othadminorg_" + prefix.toLowerCase(Locale.ROOT);

        HRTemplate template = new HRTemplate();
        // isNew selects the number suffix, the name suffix and the import type together. The
        // suffixes must stay in step with the numbers checked in addTemplate.
        if (isNew) {
            template.setNumber(metaNumber + "_new");
            String type = ResManager.loadKDString("组织新增", "StructTypeIETempHelper_1", HRMP_HAOS_BUSINESS);
            template.setName(new LocaleString(structTypeName + type));
            template.setImporttype("new");
        } else {
            template.setNumber(metaNumber + "_update");
            String type = ResManager.loadKDString("组织更新", "StructTypeIETempHelper_2", HRMP_HAOS_BUSINESS);
            template.setName(new LocaleString(structTypeName + type));
            template.setImporttype("update");
        }
        // Imported org rows are matched on "number" alone.
        template.setMainentityuniqueval("number");
        // The same entity type and template type constants are used by all three builders.
        template.setEntitytype("SE");
        template.setTmpltype("IMPT");

        // The entity reference is not loaded; it is an empty hbp_entityobject carrying only id =
        // metaNumber.
        DynamicObject entity = ENTITY_HELPER.generateEmptyDynamicObject();
        entity.set("id", metaNumber);
        template.setEntity(entity);

        // The org field is an empty haos_othadminorg object whose id is the current request's org
        // id, so a RequestContext must be available. A new helper is created on every call.
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_othadminorg");
        DynamicObject org = orgHelper.generateEmptyDynamicObject();
        org.set("id", RequestContext.get().getOrgId());
        template.setOrgfield(org);

        // The query entity is loaded from bos_entityobject by the same metaNumber, reading only
        // its id.
        DynamicObject bosObject = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id", new QFilter[]{new QFilter("id", "=", metaNumber)});
        template.setQueryentity(bosObject);
        ILocaleString instruction = new LocaleString();
        // The instruction text comes from resource key StructTypeIETempHelper_0, which all three
        // builders use.
        instruction.setLocaleValue(ResManager.loadKDString("1、请将鼠标移到标题行查看字段录入要求。\r\n2、红色带星号“*”的字段为必录字段。", "StructTypeIETempHelper_0", HRMP_HAOS_BUSINESS));
        template.setInstruction(instruction);
        // Allocation policy "0" is set identically in every builder.
        template.setAllocationpolicy("0");

        // The fields are added in the order they should appear, and the LinkedList keeps that
        // insertion order.
        List<EntityFieldConfig> entityFieldConfigs = new LinkedList<>();
        EntityFieldConfig numberField = new EntityFieldConfig();
        numberField.setEntityName(metaNumber);
        numberField.setParentEntityName(metaNumber);
        numberField.setFieldnumber("number");
        // Number is mandatory in both modes; its description explains how coding rules affect it.
        numberField.setIsmustinput(true);
        numberField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("当启用编码规则时，该字段为空时则组织生效后按照编码规则自动生成；该字段不为空时则已填写的为准。\r当没有启用的编码规则时，该字段必填。", "StructTypeIETempHelper_11", HRMP_HAOS_BUSINESS)));
        entityFieldConfigs.add(numberField);

        EntityFieldConfig nameField = new EntityFieldConfig();
        nameField.setEntityName(metaNumber);
        nameField.setParentEntityName(metaNumber);
        nameField.setFieldnumber("name");
        // Name and parent org are mandatory only for new imports, so update rows may leave them
        // blank.
        nameField.setIsmustinput(isNew);
        entityFieldConfigs.add(nameField);

        EntityFieldConfig parentField = new EntityFieldConfig();
        parentField.setEntityName(metaNumber);
        parentField.setParentEntityName(metaNumber);
        parentField.setFieldnumber("parentorg");
        // The parent org is referenced through its "number" attribute.
        parentField.setImptattr("number");
        parentField.setIsmustinput(isNew);
        parentField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("若组织名称存在重复，则需要填写组织编码", "StructTypeIETempHelper_12", HRMP_HAOS_BUSINESS)));
        entityFieldConfigs.add(parentField);

        EntityFieldConfig bsedField = new EntityFieldConfig();
        bsedField.setEntityName(metaNumber);
        bsedField.setParentEntityName(metaNumber);
        bsedField.setFieldnumber("bsed");
        // The effective date is mandatory in both modes, and its description says it must not be
        // later than today.
        bsedField.setIsmustinput(true);
        bsedField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("不能大于今天", "StructTypeIETempHelper_13", HRMP_HAOS_BUSINESS)));
        entityFieldConfigs.add(bsedField);

        // Index is optional; its description says a blank value becomes the largest index under
        // the same parent plus 1.
        EntityFieldConfig indexField = new EntityFieldConfig();
        indexField.setEntityName(metaNumber);
        indexField.setParentEntityName(metaNumber);
        indexField.setFieldnumber("index");
        indexField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("未填则同父层组织下最大号序号+1，填写则以填写为准", "StructTypeIETempHelper_14", HRMP_HAOS_BUSINESS)));
        entityFieldConfigs.add(indexField);

        EntityFieldConfig descriptionField = new EntityFieldConfig();
        descriptionField.setEntityName(metaNumber);
        descriptionField.setParentEntityName(metaNumber);
        descriptionField.setFieldnumber("description");
        entityFieldConfigs.add(descriptionField);

        template.setEntityFieldConfigs(entityFieldConfigs);
        return template;
    }


    // 角色
    private static HRTemplate createRoleTemplate(DynamicObject structTypeDy, String prefix, boolean isNew) {
        // Builds a role import template with the same skeleton as the org builder. The differences
        // are a composite unique key, a mandatory adminorg reference and a shorter field list with
        // no date field.
        String structTypeName = structTypeDy.getString("name");

        String metaNumber = "haos_othrole_" + prefix.toLowerCase(Locale.ROOT);

        HRTemplate template = new HRTemplate();
        if (isNew) {
            template.setNumber(metaNumber + "_new");
            String type = ResManager.loadKDString("角色新增", "StructTypeIETempHelper_3", HRMP_HAOS_BUSINESS);
            template.setName(new LocaleString(structTypeName + type));
            template.setImporttype("new");
        } else {
            template.setNumber(metaNumber + "_update");
            String type = ResManager.loadKDString("角色更新", "StructTypeIETempHelper_4", HRMP_HAOS_BUSINESS);
            template.setName(new LocaleString(structTypeName + type));
            template.setImporttype("update");
        }

        // Role rows are matched on the pair adminorg and number rather than on number alone.
        template.setMainentityuniqueval("adminorg,number");
        template.setEntitytype("SE");
        template.setTmpltype("IMPT");

        DynamicObject entity = ENTITY_HELPER.generateEmptyDynamicObject();
        entity.set("id", metaNumber);
        template.setEntity(entity);

        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_othadminorg");
        DynamicObject org = orgHelper.generateEmptyDynamicObject();
        org.set("id", RequestContext.get().getOrgId());
        template.setOrgfield(org);

        DynamicObject bosObject = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id", new QFilter[]{new QFilter("id", "=", metaNumber)});
        template.setQueryentity(bosObject);
        ILocaleString instruction = new LocaleString();
        instruction.setLocaleValue(ResManager.loadKDString("1、请将鼠标移到标题行查看字段录入要求。\r\n2、红色带星号“*”的字段为必录字段。", "StructTypeIETempHelper_0", HRMP_HAOS_BUSINESS));
        template.setInstruction(instruction);
        template.setAllocationpolicy("0");

        List<EntityFieldConfig> entityFieldConfigs = new LinkedList<>();
        EntityFieldConfig numberField = new EntityFieldConfig();
        numberField.setEntityName(metaNumber);
        numberField.setParentEntityName(metaNumber);
        numberField.setFieldnumber("number");
        numberField.setIsmustinput(true);
        numberField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("当启用编码规则时，该字段为空时则组织生效后按照编码规则自动生成；该字段不为空时则已填写的为准。\r当没有启用的编码规则时，该字段必填。", "StructTypeIETempHelper_11", HRMP_HAOS_BUSINESS)));
        entityFieldConfigs.add(numberField);

        EntityFieldConfig parentField = new EntityFieldConfig();
        parentField.setEntityName(metaNumber);
        parentField.setParentEntityName(metaNumber);
        // Despite the variable name, this config describes "adminorg"; it is referenced by number
        // and mandatory in both modes.
        parentField.setFieldnumber("adminorg");
        parentField.setImptattr("number");
        parentField.setIsmustinput(true);
        entityFieldConfigs.add(parentField);

        EntityFieldConfig nameField = new EntityFieldConfig();
        nameField.setEntityName(metaNumber);
        nameField.setParentEntityName(metaNumber);
        nameField.setFieldnumber("name");
        // Name is mandatory only for new imports.
        nameField.setIsmustinput(isNew);
        entityFieldConfigs.add(nameField);

        EntityFieldConfig indexField = new EntityFieldConfig();
        indexField.setEntityName(metaNumber);
        indexField.setParentEntityName(metaNumber);
        indexField.setFieldnumber("index");
        // The index description is attached only in the new mode; it reuses key
        // StructTypeIETempHelper_14, here with a trailing full stop.
        if (isNew) {
            indexField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("未填则同父层组织下最大号序号+1，填写则以填写为准。", "StructTypeIETempHelper_14", HRMP_HAOS_BUSINESS)));
        }
        entityFieldConfigs.add(indexField);

        template.setEntityFieldConfigs(entityFieldConfigs);
        return template;
    }

    // 人员角色组织关系
    private static HRTemplate createPersonTemplate(DynamicObject structTypeDy, String prefix, boolean isNew, boolean isInner) {
        // Builds the template for person, role and org relations. isNew picks the mode, and
        // isInner picks between an internal employee reference and a set of external-person
        // fields.
        String structTypeName = structTypeDy.getString("name");

        String metaNumber = "haos_othemproleorgrel_" + prefix.toLowerCase(Locale.ROOT);

        HRTemplate template = new HRTemplate();
        // Number, name and unique value are set only when isInner is true; otherwise only the
        // import type is set in this block.
        if (isNew) {
            if (isInner) {
                template.setNumber(metaNumber + "_innew");
                String type = ResManager.loadKDString("内部人员新增", "StructTypeIETempHelper_5", HRMP_HAOS_BUSINESS);
                template.setName(new LocaleString(structTypeName + type));
                // Inner rows are matched on the combination of employee, adminorg and otherrole.
                template.setMainentityuniqueval("employee,adminorg,otherrole");
            }
            template.setImporttype("new");
        } else {
            if (isInner) {
                template.setNumber(metaNumber + "_inupdate");
                String type = ResManager.loadKDString("内部人员更新", "StructTypeIETempHelper_6", HRMP_HAOS_BUSINESS);
                template.setName(new LocaleString(structTypeName + type));
                template.setMainentityuniqueval("employee,adminorg,otherrole");
            }
            template.setImporttype("update");
        }
        template.setEntitytype("SE");
        template.setTmpltype("IMPT");

        DynamicObject entity = ENTITY_HELPER.generateEmptyDynamicObject();
        entity.set("id", metaNumber);
        template.setEntity(entity);

        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_othadminorg");
        DynamicObject org = orgHelper.generateEmptyDynamicObject();
        org.set("id", RequestContext.get().getOrgId());
        template.setOrgfield(org);

        DynamicObject bosObject = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id", new QFilter[]{new QFilter("id", "=", metaNumber)});
        template.setQueryentity(bosObject);
        ILocaleString instruction = new LocaleString();
        // Same resource key as the other builders, but the default text here ends with an extra
        // line break and a space.
        instruction.setLocaleValue(ResManager.loadKDString("1、请将鼠标移到标题行查看字段录入要求。\r\n2、红色带星号“*”的字段为必录字段。\r\n ", "StructTypeIETempHelper_0", HRMP_HAOS_BUSINESS));
        template.setInstruction(instruction);
        template.setAllocationpolicy("0");

        List<EntityFieldConfig> entityFieldConfigs = new LinkedList<>();
        // The adminorg and otherrole references always come first, are referenced by number and
        // are mandatory in every mode.
        EntityFieldConfig orgteamField = new EntityFieldConfig();
        orgteamField.setEntityName(metaNumber);
        orgteamField.setParentEntityName(metaNumber);
        orgteamField.setFieldnumber("adminorg");
        orgteamField.setImptattr("number");
        orgteamField.setIsmustinput(true);
        entityFieldConfigs.add(orgteamField);

        EntityFieldConfig customoroleField = new EntityFieldConfig();
        customoroleField.setEntityName(metaNumber);
        customoroleField.setParentEntityName(metaNumber);
        customoroleField.setFieldnumber("otherrole");
        customoroleField.setImptattr("number");
        customoroleField.setIsmustinput(true);
        entityFieldConfigs.add(customoroleField);

        // Inner mode adds only a mandatory employee reference. The external path instead adds
        // identity fields followed by name, gender, phone and perdesc.
        if (isInner) {
            EntityFieldConfig depempField = new EntityFieldConfig();
            depempField.setEntityName(metaNumber);
            depempField.setParentEntityName(metaNumber);
            depempField.setFieldnumber("employee");
            depempField.setImptattr("number");
            depempField.setIsmustinput(true);
            entityFieldConfigs.add(depempField);
        } else {
            // For new external rows "outpernumber" is typed in as the uniqueness key. For update
            // rows an existing "outperson" is referenced by its number.
            if (isNew) {
                EntityFieldConfig numberField = new EntityFieldConfig();
                numberField.setEntityName(metaNumber);
                numberField.setParentEntityName(metaNumber);
                numberField.setFieldnumber("outpernumber");
                numberField.setIsmustinput(true);
                numberField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("用于判断外部人员唯一性的关键值。", "StructTypeIETempHelper_9", HRMP_HAOS_BUSINESS)));
                entityFieldConfigs.add(numberField);
            } else {
                EntityFieldConfig outpersonField = new EntityFieldConfig();
                outpersonField.setEntityName(metaNumber);
                outpersonField.setParentEntityName(metaNumber);
                outpersonField.setFieldnumber("outperson");
                outpersonField.setImptattr("number");
                outpersonField.setIsmustinput(true);
                entityFieldConfigs.add(outpersonField);
            }


            EntityFieldConfig nameField = new EntityFieldConfig();
            nameField.setEntityName(metaNumber);
            nameField.setParentEntityName(metaNumber);
            nameField.setFieldnumber("name");
            // The external person's name is mandatory only for new imports.
            nameField.setIsmustinput(isNew);
            entityFieldConfigs.add(nameField);

            EntityFieldConfig genderField = new EntityFieldConfig();
            genderField.setEntityName(metaNumber);
            genderField.setParentEntityName(metaNumber);
            genderField.setFieldnumber("gender");
            genderField.setImptattr("number");
            entityFieldConfigs.add(genderField);

            EntityFieldConfig phoneField = new EntityFieldConfig();
            phoneField.setEntityName(metaNumber);
            phoneField.setParentEntityName(metaNumber);
            phoneField.setFieldnumber("phone");
            phoneField.setIsmustinput(false);
            entityFieldConfigs.add(phoneField);

            EntityFieldConfig perdescField = new EntityFieldConfig();
            perdescField.setEntityName(metaNumber);
            perdescField.setParentEntityName(metaNumber);
            perdescField.setFieldnumber("perdesc");
            entityFieldConfigs.add(perdescField);
        }

        EntityFieldConfig ischargeField = new EntityFieldConfig();
        ischargeField.setEntityName(metaNumber);
        ischargeField.setParentEntityName(metaNumber);
        ischargeField.setFieldnumber("ischarge");
        // The description depends on the mode: a blank value defaults to no when creating and
        // keeps the original value when updating.
        if (isNew) {
            ischargeField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("不填写默认为否", "StructTypeIETempHelper_15", HRMP_HAOS_BUSINESS)));
        } else {
            ischargeField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("不填写默认为原值", "StructTypeIETempHelper_16", HRMP_HAOS_BUSINESS)));
        }
        entityFieldConfigs.add(ischargeField);

        EntityFieldConfig startdateField = new EntityFieldConfig();
        startdateField.setEntityName(metaNumber);
        startdateField.setParentEntityName(metaNumber);
        startdateField.setFieldnumber("startdate");
        // The start date is mandatory only for new imports; the end date below is never mandatory.
        startdateField.setIsmustinput(isNew);
        entityFieldConfigs.add(startdateField);

        EntityFieldConfig sysenddateField = new EntityFieldConfig();
        sysenddateField.setEntityName(metaNumber);
        sysenddateField.setParentEntityName(metaNumber);
        sysenddateField.setFieldnumber("enddate");
        sysenddateField.setIsmustinput(false);
        if (isNew) {
            // MessageFormat fills {0} with HRDateTimeUtils.getSysMaxDateStr() at build time, so
            // the described default end date is fixed in the saved template text.
            sysenddateField.setFieldimportdesc(new LocaleString(MessageFormat.format(ResManager.loadKDString("如果任职结束日期没有填写，系统将默认为{0}。", "StructTypeIETempHelper_10", HRMP_HAOS_BUSINESS), HRDateTimeUtils.getSysMaxDateStr())));
        }
        entityFieldConfigs.add(sysenddateField);

        EntityFieldConfig descriptionField = new EntityFieldConfig();
        descriptionField.setEntityName(metaNumber);
        descriptionField.setParentEntityName(metaNumber);
        descriptionField.setFieldnumber("description");
        entityFieldConfigs.add(descriptionField);

        EntityFieldConfig indexField = new EntityFieldConfig();
        indexField.setEntityName(metaNumber);
        indexField.setParentEntityName(metaNumber);
        indexField.setFieldnumber("index");
        // A blank index defaults to 1 for new rows and keeps the original value for updates.
        if (isNew) {
            indexField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("不填写默认为1", "StructTypeIETempHelper_17", HRMP_HAOS_BUSINESS)));
        } else {
            indexField.setFieldimportdesc(new LocaleString(ResManager.loadKDString("不填写默认为原值", "StructTypeIETempHelper_16", HRMP_HAOS_BUSINESS)));
        }
        entityFieldConfigs.add(indexField);

        // The field list is attached only after every config has been appended.
        template.setEntityFieldConfigs(entityFieldConfigs);
        return template;
    }

//endregion

}
