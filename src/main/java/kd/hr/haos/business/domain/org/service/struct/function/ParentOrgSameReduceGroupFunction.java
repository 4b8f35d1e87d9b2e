/*
 * Collapses the rows of one group into runs of back-to-back date ranges and emits one row per run.
 * Rows are buffered, sorted by bsed, then walked once: a run continues while each row's bsed falls
 * exactly one calendar day after the previous row's bsled, and any other start closes the run.
 * Each emitted row copies every field of the run's last row and replaces only bsed with the run's
 * first start, so the output keeps the input RowMeta.
 */
package kd.hr.haos.business.domain.org.service.struct.function;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Collector;
import kd.bos.algo.Field;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

import org.joda.time.DateTime;

/**
 * 时间连续，聚合函数
 */
public class ParentOrgSameReduceGroupFunction extends ReduceGroupFunctionWithCollector {

    private static final long serialVersionUID = 4078687010900551908L;
    private final RowMeta rowMeta;

    /**
     * Field name to column position, built once from the RowMeta; reduce needs entries for bsed
     * and bsled to exist.
     */
    private final Map<String, Integer> fieldIndexMap;

    public ParentOrgSameReduceGroupFunction(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        fieldIndexMap = Maps.newConcurrentMap();
        Field[] fields = rowMeta.getFields();
        for (int i = 0; i < fields.length; i++) {
            fieldIndexMap.put(fields[i].getName(), i);
        }
    }

    @Override
    public void reduce(Iterator<Row> iterator, Collector collector) {

        List<Row> rows = Lists.newArrayListWithExpectedSize(10);
        while (iterator.hasNext()) {
            Row row = iterator.next();
            rows.add(row);
        }
        Integer startDateIndex = fieldIndexMap.get("bsed");
        Integer endDateIndex = fieldIndexMap.get("bsled");
        // rows 按照生效日期排序
        rows.sort((row1, row2) -> {
            // Every row needs a non-null bsed, since the comparator calls compareTo on it.
            Date row1Date = row1.getDate(startDateIndex);
            Date row2Date = row2.getDate(startDateIndex);
            return row1Date.compareTo(row2Date);
        });
        // 双指针移动法
        Date currentRowStartDate = null;
        Date lastEndDate = null;
        Row lastRow = null;
        int fieldCount = this.rowMeta.getFieldCount();
        // Example: ranges Jan 1 to Mar 31 and Apr 1 to Jun 30 merge into one row spanning Jan 1 to
        // Jun 30, because Mar 31 plus one day equals Apr 1; an overlapping or repeated start
        // breaks the run just like a gap.
        for (Row row : rows) {
            Date startDate = row.getDate(startDateIndex);
            Date endDate = row.getDate(endDateIndex);
            if (lastEndDate == null) {
                // 如果是第一条数据，生效日 为小指针
                currentRowStartDate = startDate;
            } else if (!new DateTime(lastEndDate).withTimeAtStartOfDay().plusDays(1).toDate().equals(new DateTime(
                startDate).withTimeAtStartOfDay().toDate())) {
                // 如果时间不连续，上一条收集，同时小指针移动指向当前条行
                Object[] lastRowData = new Object[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    lastRowData[i] = lastRow.get(i);
                }
                // The end date and all other columns stay those of the run's last row.
                lastRowData[startDateIndex] = currentRowStartDate;
                collector.collect(lastRowData);
                currentRowStartDate = startDate;
            }
            lastEndDate = endDate;
            lastRow = row;
        }

        // 最后一条数据，需要收集
        if (lastRow != null) {
            // An empty group leaves lastRow null and emits nothing.
            Object[] lastRowData = new Object[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                lastRowData[i] = lastRow.get(i);
            }
            lastRowData[startDateIndex] = currentRowStartDate;
            collector.collect(lastRowData);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return this.rowMeta;
    }
}
