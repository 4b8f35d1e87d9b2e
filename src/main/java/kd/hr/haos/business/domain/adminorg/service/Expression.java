package kd.hr.haos.business.domain.adminorg.service;

/**
 * 规则求值与执行所使用的表达式
 */
public interface Expression {
}
