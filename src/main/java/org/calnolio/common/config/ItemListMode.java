/*
 * Says whether drawItemBlacklist lists excluded items or the only allowed ones.
 */
package org.calnolio.common.config;

public enum ItemListMode {
    BLACKLIST,
    WHITELIST
}
