/*
 * Stand-in for the host platform's string helpers; commons-lang3 does the work.
 */
package kd.ebg.egf.common.utils.string;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
