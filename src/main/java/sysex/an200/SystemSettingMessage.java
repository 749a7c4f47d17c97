/*
 * Wraps the AN200 global settings in a bulk message at address 00 00 00, filled by
 * SystemSetting.writeTo for the given device.
 */
package sysex.an200;

import app.system.SystemSetting;

import sysex.an1x.Payload;

import java.io.IOException;

/** The AN200 global settings (9 bytes): 6D 00 00 00. */
public final class SystemSettingMessage extends Payload {
    public SystemSettingMessage(SystemSetting setting, int device) throws IOException {
        bulk(device, AN200, 0x00, 0x00, 0x00, setting::writeTo);
    }
}
