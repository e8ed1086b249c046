/*
 * Holds no members, and being final it cannot be subclassed.
 */
package com.jaltavo.xiaotemai.util;

public final class ShareSiteMapping {

}
