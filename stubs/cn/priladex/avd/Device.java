package cn.priladex.avd;

/** Stand-in for the engine's device description: the status type its listeners name. */
public class Device {
    public enum DeviceStatus { ds_none, ds_ready, ds_published, ds_muted }
}
