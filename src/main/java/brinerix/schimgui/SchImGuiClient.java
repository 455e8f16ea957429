package brinerix.schimgui;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import brinerix.schimgui.screen.ImGuiScreen;
import brinerix.schimgui.theme.ImGuiTheme;

/**
 * Client entrypoint. Starts ImGui once the client has started, disposes it when the client stops
 * and draws the ImGui UI after each frame of an ImGuiScreen.
 */
@Environment(EnvType.CLIENT)
public class SchImGuiClient implements ClientModInitializer {

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onInitializeClient() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            ImGuiLoader.initialize(new ImGuiTheme());
            initialized = true;
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            if (initialized) {
                ImGuiLoader.dispose();
                initialized = false;
            }
        });
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof ImGuiScreen)) return;
            // A screen opened before ImGui starts gets its scale from initialize.
            if (initialized) {
                ImGuiLoader.updateScale();
            }
            ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, delta) -> ImGuiRenderer.render());
        });
    }
}
