/*
 * Stand-in for the host platform's mark of a today's balance service.
 */
package kd.ebg.aqap.business.balance.atomic;

public interface ITodayBatchBalance {
}
