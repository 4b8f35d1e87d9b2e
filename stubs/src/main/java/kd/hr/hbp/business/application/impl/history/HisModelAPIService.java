/*
 * Stand-in for the host platform: the history-version engine. Versions of one business object share
 * a boid. The row whose id is the boid is the current version (iscurrentversion true, sourcevid = the
 * history version it mirrors); every other row is a history version (iscurrentversion false) with its
 * own bsed/bsled. A given current row (id == boid) becomes a new history version from its bsed; given
 * versions starting after today are to-be-effective ("0"), other given ones effective ("1"). A current
 * row given to revise revises the history version it mirrors (the current row then mirrors it). Per
 * touched boid: a given version without an end (or ending 2999-12-31) ends the day before the next
 * version starts; given versions win over the stored live ("0"/"1") ones, which are cut to the days
 * outside them (split when needed) or, when covered, marked deleted ("-2"); the versions then end
 * at latest the day before the next one starts; firstbsed is the earliest bsed; the current row
 * mirrors the effective version covering today (else the first effective one, else the first one).
 */
package kd.hr.hbp.business.application.impl.history;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Ids;
import standin.Recorder;
import standin.Store;

public class HisModelAPIService {

    private static final HisModelAPIService INSTANCE = new HisModelAPIService();
    private static final String EFFECTING = HisModelDataStatusEnum.EFFECTING.getStatus();
    private static final String TO_BE_EFFECT = HisModelDataStatusEnum.TO_BE_EFFECT.getStatus();

    public static HisModelAPIService getInstance() {
        return INSTANCE;
    }

    public HisCreateVersionReturnData createDataVersions(HisCreateVersionParam param) {
        List<DynamicObject> given = param.getDataList() == null ? new ArrayList<>() : param.getDataList();
        Recorder.record("history", "createDataVersions", param.getEntityNumber(), given.size());
        HisCreateVersionReturnData result = new HisCreateVersionReturnData();
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject version : given) {
            String error = check(version);
            if (error != null) {
                result.getFailMsg().computeIfAbsent(version.getLong("id"), k -> new ArrayList<>()).add(error);
                continue;
            }
            if (version.getLong("id") == 0L) {
                version.set("id", Ids.next());
            }
            if (version.getLong("boid") == 0L) {
                version.set("boid", version.getLong("id"));
            }
            if (version.getLong("id") == version.getLong("boid")) {
                DynamicObject copy = Store.readCopy(version);
                copy.set("id", Ids.next());
                version = copy;
            }
            versions.add(version);
        }
        result.setDataList(apply(param.getEntityNumber(), versions, false));
        return result;
    }

    public void reviseVersions(HisReviseParam param) {
        List<DynamicObject> given = param.getDataList() == null ? new ArrayList<>() : param.getDataList();
        Recorder.record("history", "reviseVersions", param.getEntityNumber(), given.size());
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject version : given) {
            if (version.getLong("id") == version.getLong("boid") && version.getLong("sourcevid") != 0L) {
                version = Store.readCopy(version);
                version.set("id", version.getLong("sourcevid"));
                version.values().remove("sourcevid");
            }
            versions.add(version);
        }
        apply(param.getEntityNumber(), versions, false);
    }

    /** Makes the given versions, and the objects given, effective ("1") whatever their start. */
    public void effectVersions(String entity, List<DynamicObject> given) {
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject version : given) {
            version.set("datastatus", EFFECTING);
            DynamicObject stored = Store.find(entity, version.getPkValue()) == null ? version
                    : Store.loadByIds(entity, List.of(version.getPkValue()))[0];
            versions.add(stored);
        }
        apply(entity, versions, true);
    }

    private static String check(DynamicObject version) {
        Date bsed = version.getDate("bsed");
        if (bsed == null) {
            return "bsed is empty";
        }
        Date bsled = version.getDate("bsled");
        return bsled != null && bsled.before(bsed) ? "bsled is before bsed" : null;
    }

    /** Stores the history versions given, then puts every touched boid in order; returns them as stored. */
    private static List<DynamicObject> apply(String entity, List<DynamicObject> given, boolean effect) {
        Date today = HRDateTimeUtils.getNowDate();
        Set<Object> givenIds = new LinkedHashSet<>();
        Set<Long> boids = new LinkedHashSet<>();
        for (DynamicObject version : given) {
            if (version.getLong("boid") == 0L) {
                version.set("boid", version.getLong("id"));
            }
            version.set("iscurrentversion", Boolean.FALSE);
            if (effect) {
                version.set("datastatus", EFFECTING);
            } else if (isLive(version) || HisModelDataStatusEnum.TEMP.getStatus().equals(version.getString("datastatus"))) {
                version.set("datastatus", version.getDate("bsed").after(today) ? TO_BE_EFFECT : EFFECTING);
            }
            givenIds.add(version.getLong("id"));
            boids.add(version.getLong("boid"));
        }
        Store.save(entity, given.toArray(new DynamicObject[0]));
        for (Long boid : boids) {
            order(entity, boid, givenIds, today);
        }
        return new ArrayList<>(List.of(Store.loadByIds(entity, givenIds)));
    }

    private static boolean isLive(DynamicObject version) {
        String status = version.getString("datastatus");
        return status == null || status.isEmpty() || EFFECTING.equals(status) || TO_BE_EFFECT.equals(status);
    }

    private static void order(String entity, long boid, Collection<Object> givenIds, Date today) {
        List<DynamicObject> live = new ArrayList<>();
        for (DynamicObject version : Store.load(entity, new QFilter("boid", "=", boid).toArray(), "bsed")) {
            if (version.getLong("id") != boid && isLive(version)) {
                live.add(version);
            }
        }
        Date max = HRDateTimeUtils.getSysMaxDate();
        List<DynamicObject> given = new ArrayList<>();
        for (DynamicObject version : live) {
            if (givenIds.contains(version.getLong("id"))) {
                given.add(version);
                Date bsled = version.getDate("bsled");
                if (bsled == null || !bsled.before(max)) {
                    Date next = live.stream().map(v -> v.getDate("bsed")).filter(d -> d.after(version.getDate("bsed")))
                            .min(Date::compareTo).orElse(null);
                    version.set("bsled", next == null ? max : HRDateTimeUtils.addDay(next, -1));
                }
            }
        }
        Map<Object, DynamicObject> changed = new LinkedHashMap<>();
        List<DynamicObject> chain = new ArrayList<>(given);
        for (DynamicObject stored : live) {
            if (!givenIds.contains(stored.getLong("id")) && !cut(stored, given, chain, changed)) {
                stored.set("datastatus", HisModelDataStatusEnum.DELETED.getStatus());
                changed.put(stored.getPkValue(), stored);
            }
        }
        if (chain.isEmpty()) {
            Store.save(entity, changed.values().toArray(new DynamicObject[0]));
            return;
        }
        chain.sort(Comparator.comparing((DynamicObject v) -> v.getDate("bsed")));
        Date firstBsed = chain.get(0).getDate("bsed");
        DynamicObject current = null;
        DynamicObject firstEffecting = null;
        for (int i = 0; i < chain.size(); i++) {
            DynamicObject version = chain.get(i);
            Date limit = i + 1 < chain.size() ? HRDateTimeUtils.addDay(chain.get(i + 1).getDate("bsed"), -1) : max;
            if (version.getDate("bsled") == null || version.getDate("bsled").after(limit)) {
                version.set("bsled", limit);
            }
            version.set("firstbsed", firstBsed);
            changed.put(version.getPkValue(), version);
            if (EFFECTING.equals(version.getString("datastatus"))) {
                firstEffecting = firstEffecting == null ? version : firstEffecting;
                current = version.getDate("bsed").after(today) ? current : version;
            }
        }
        current = current != null ? current : firstEffecting != null ? firstEffecting : chain.get(0);
        DynamicObject mirror = Store.readCopy(current);
        mirror.set("sourcevid", mirror.getLong("id"));
        mirror.set("id", boid);
        mirror.set("iscurrentversion", Boolean.TRUE);
        changed.put(boid, mirror);
        Store.save(entity, changed.values().toArray(new DynamicObject[0]));
    }

    /**
     * Cuts a stored version to the days outside the given ones (split in two when one lies inside
     * it); what is left joins the chain. False when nothing of it is left.
     */
    private static boolean cut(DynamicObject stored, List<DynamicObject> given, List<DynamicObject> chain,
            Map<Object, DynamicObject> changed) {
        for (DynamicObject version : given) {
            Date start = stored.getDate("bsed");
            Date end = stored.getDate("bsled") == null ? HRDateTimeUtils.getSysMaxDate() : stored.getDate("bsled");
            Date from = version.getDate("bsed");
            Date to = version.getDate("bsled");
            if (end.before(from) || to.before(start)) {
                continue;
            }
            if (!start.before(from) && !end.after(to)) {
                return false;
            }
            if (start.before(from)) {
                if (end.after(to)) {
                    DynamicObject rest = Store.readCopy(stored);
                    rest.set("id", Ids.next());
                    rest.set("bsed", HRDateTimeUtils.addDay(to, 1));
                    rest.getDataEntityState().setFromDatabase(false);
                    chain.add(rest);
                }
                stored.set("bsled", HRDateTimeUtils.addDay(from, -1));
            } else {
                stored.set("bsed", HRDateTimeUtils.addDay(to, 1));
            }
        }
        chain.add(stored);
        return true;
    }
}
