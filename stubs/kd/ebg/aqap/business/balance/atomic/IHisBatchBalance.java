/*
 * Stand-in for the host platform's mark of a history balance service.
 */
package kd.ebg.aqap.business.balance.atomic;

public interface IHisBatchBalance {
}
