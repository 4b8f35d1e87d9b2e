/*
 * Drives a batch org operation: the before-transaction step, then either the asynchronous run or
 * the change, end and after-transaction steps.
 */
package kd.hr.haos.business.domain.org.service;

import kd.hr.haos.business.domain.org.abs.IBatchOrgOpService;

/**
 * 组织批量操作执行器：事务前事件，然后异步执行，或同步执行业务逻辑、事务后事件
 */
public class BatchOrgExecuteOpService {

    private final IBatchOrgOpService opService;

    public BatchOrgExecuteOpService(IBatchOrgOpService opService) {
        this.opService = opService;
    }

    public void execute() {
        opService.doBeforeTransDoOp();
        if (opService.isAsync()) {
            // 异步执行时由异步任务执行后续步骤
            opService.runAsync();
            return;
        }
        opService.doChangeOp();
        opService.doEndDoChangeOp();
        opService.doAfterTransDoOp();
    }
}
