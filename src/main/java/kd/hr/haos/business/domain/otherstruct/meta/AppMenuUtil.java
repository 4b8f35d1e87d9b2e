/*
 * Edits an in-memory list of AppMenuElement objects. buildMenus inserts or updates one menu from
 * an AppMenuInfo, and handleRemoveMenus removes a menu and its children by id. Both change the
 * caller's list in place and save nothing, so the changes exist only in the list that was passed
 * in.
 */
package kd.hr.haos.business.domain.otherstruct.meta;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 应用菜单的构造与删除
 */
public class AppMenuUtil {
    private static final Log LOG = LogFactory.getLog(AppMenuUtil.class);

    /**
     * 构造菜单信息
     *
     * @param appMenus     存在的菜单列表
     * @param appMenuInfo  待构造菜单信息
     * @param bizAppId     应用ID
     */
    public static void buildMenus(List<AppMenuElement> appMenus, AppMenuInfo appMenuInfo, String bizAppId) {

        // id must be non-null, because it is the receiver of equals against each element's id.
        String id = appMenuInfo.getId();
        // 列表中已存在这条菜单，则取出来复用
        Optional<AppMenuElement> opt = appMenus.stream().filter(val -> id.equals(val.getId())).findFirst();
        AppMenuElement appMenuElement;
        if (opt.isPresent()) {
            appMenuElement = opt.get();
        } else {
            appMenuElement = AppMetaServiceHelper.CreateBlankAppMenuElement();
        }

        String permissionId = appMenuInfo.getPermissionId();
        String parentNodeId = appMenuInfo.getParentNodeId();

        Map<String, String> values = new HashMap<>();
        appMenuInfo.getMenuName().forEach((key, value) -> values.put(key, value));
        appMenuElement.setName(LocaleString.fromMap(values));

        appMenuElement.setFormName(appMenuInfo.getFormName());
        appMenuElement.setFormId(appMenuInfo.getFormId());
        appMenuElement.setFormNumber(appMenuInfo.getFormNumber());

        // 随机生成菜单编码
        String visible = UUID.randomUUID().toString().replace("-", "");
        // The number is the first ten hex characters of a random UUID with its dashes removed, so
        // it changes on every call, even when an existing menu is reused.
        String menuNumber = visible.substring(0, 10);
        appMenuElement.setNumber(menuNumber);

        // 描述
        appMenuElement.setDescription(new LocaleString(appMenuInfo.getDescription()));

        // A blank parent node id puts the menu directly under the application.
        if (StringUtils.isBlank(parentNodeId)) {
            appMenuElement.setParentId(bizAppId);
        } else {
            appMenuElement.setParentId(parentNodeId);
        }
        // Seq is the list size before any append: a new menu in a list of three gets 3, which is
        // the last position, while a reused menu also takes the current size.
        appMenuElement.setSeq((short) appMenus.size());
        appMenuElement.setVectorImage(appMenuInfo.getVectorValue());
        appMenuElement.setIconShortcut(appMenuInfo.getShortCutEntrance());
        appMenuElement.setOpenType(appMenuInfo.getOpenType());

        // 权限id
        if (StringUtils.isNotBlank(permissionId)) {
            appMenuElement.setPermission(permissionId);
        } else {
            // A blank permission id clears any permission left on a reused element.
            appMenuElement.setPermission(null);
        }
        appMenuElement.setVisible(appMenuInfo.getVisible());
        appMenuElement.setParameterType(appMenuInfo.getParameterType());

        LocaleString localeString = new LocaleString(appMenuInfo.getCaption());
        appMenuElement.setCaption(localeString);

        appMenuElement.setParameter(appMenuInfo.getParameter());
        appMenuElement.setId(appMenuInfo.getId());
        // Only a newly created element is appended, so calling this twice with one id leaves a
        // single entry.
        if (!opt.isPresent()) {
            appMenus.add(appMenuElement);
        }
    }


    /**
     * 处理删除处理机构菜单
     */
    public static void handleRemoveMenus(List<AppMenuElement> appMenus, AppMenuInfo appMenuInfo) {
        if (CollectionUtils.isEmpty(appMenus) || appMenuInfo == null) {
            return;
        }
        boolean isDelete = appMenuInfo.isDelete();
        List<AppMenuInfo> childs = appMenuInfo.getChildren();
        Set<String> delIds = new HashSet<>(childs != null ? childs.size() : 2);

        // 字段删除时处理父级。 父级下的所有子级都删除时，父级也删除
        boolean has = false;
        // has becomes true once any child with an id is kept. For example, children A (deleted)
        // and B (kept) give delIds {A} and the parent stays, while A and B both deleted also add
        // the parent. With no children has stays false, so the parent is always removed.
        if (!CollectionUtils.isEmpty(childs)) {
            for (AppMenuInfo menuInfo : childs) {
                String id = menuInfo.getId();
                // Children without an id are neither removed nor counted as kept.
                if (HRStringUtils.isEmpty(id)) {
                    continue;
                }
                // A parent marked for deletion takes every child that has an id with it.
                if (isDelete || menuInfo.isDelete()) {
                    delIds.add(id);
                }
                if (!has && !menuInfo.isDelete()) {
                    has = true;
                }
            }
        }

        if (isDelete || !has) {
            delIds.add(appMenuInfo.getId());
        }

        LOG.info("delIds:{}", delIds);
        if (delIds.size() > 0) {
            // 删除菜单
            appMenus.removeIf(val -> delIds.contains(val.getId()));
        }
    }

}
