/*
 * Gives ConfigItem's (id, json) pair a type of its own in this package, adding nothing to it.
 */
package app.pridevex.vpncore.satellitev2ray.adapter;

import unnamed.ConfigItem;

/** The (id, json) row the picker hands to ServerConfigAdapter. */
public class ConfigRecord extends ConfigItem {
    public ConfigRecord(long id, String json) {
        super(id, json);
    }
}
