// Stand-in for the game's RenderSystem: the render device, always the OpenGL backend here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private static final GpuDevice DEVICE = new GpuDevice(new DeviceInfo("OpenGL"));

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public record GpuDevice(DeviceInfo deviceInfo) {
        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }
    }

    public record DeviceInfo(String backendName) {
    }
}
