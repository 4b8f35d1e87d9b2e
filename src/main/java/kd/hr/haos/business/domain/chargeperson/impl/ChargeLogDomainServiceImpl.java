/*
 * Repository for the haos_chargepersonlog entity, reusing the base class's save and query over log
 * records. getInstance hands out one shared instance through a holder class, but the constructor
 * is public, so callers may also create separate instances.
 */
package kd.hr.haos.business.domain.chargeperson.impl;

import kd.hr.haos.business.domain.chargeperson.ChargeBaseDomainService;

/**
 * @Description 负责人日志仓储层
 */

public class ChargeLogDomainServiceImpl extends ChargeBaseDomainService {

	public ChargeLogDomainServiceImpl() {
		super("haos_chargepersonlog");
	}

	/**
	 * The JVM initialises this holder only on the first getInstance call, which makes creation
	 * lazy and thread-safe without explicit locking.
	 */
	private static class ChargeLogInstance {

		private static final ChargeLogDomainServiceImpl INSTANCE = new ChargeLogDomainServiceImpl();
	}

	/**
	 * 获取ChargeLogDomainServiceImpl实例
	 */
	public static ChargeLogDomainServiceImpl getInstance() {

		return ChargeLogInstance.INSTANCE;
	}

}
