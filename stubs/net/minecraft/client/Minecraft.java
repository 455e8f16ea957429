// Stand-in for the game's client (Minecraft): its window, input handlers and current screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.TextInputManager;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {

    private static Minecraft instance;

    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler = new MouseHandler();
    public Screen screen;

    private final Window window;
    private final TextInputManager textInputManager = new TextInputManager();

    public Minecraft(Window window) {
        this.window = window;
        this.keyboardHandler = new KeyboardHandler(window);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public TextInputManager textInputManager() {
        return textInputManager;
    }

    /** Removes the current screen, then shows the new one (or none) and fires AFTER_INIT for it. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            ScreenEvents.clearScreenEvents(screen);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.getScreenWidth(), window.getScreenHeight());
        }
    }
}
