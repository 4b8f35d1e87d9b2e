/*
 * Generic rule contract: evaluate tests an Expression; execute returns a T.
 */
package kd.hr.haos.business.domain.adminorg.service;

public interface Rule<T> {

    boolean evaluate(Expression expression);

    T execute(Expression expression);
}
