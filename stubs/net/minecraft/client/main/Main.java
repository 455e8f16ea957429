// Stand-in for the game's main together with Fabric Loader's start. It opens the window, starts the
// "client" entrypoints of every fabric.mod.json on the class path, fires CLIENT_STARTED, then reads
// input lines from standard input (the mouse and keyboard stand-in) until "quit" or end of input,
// and fires CLIENT_STOPPING. Input lines:
//   move X Y        pointer to window pixels X, Y
//   press B         mouse button B down (0 left, 1 right, 2 middle)
//   release B       mouse button B up
//   key K / keyup K key K down / up, in the game's key codes (Escape 41, Enter 40, left Ctrl 224, A 4)
//   type TEXT       characters, delivered while the game's text input is on
//   scroll DX DY    wheel
//   frame [N]       draw N frames (default 1)
//   quit
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.opengl.GL11;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Minecraft client = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            handle(client, line);
        }
        stop(client);
    }

    public static Minecraft start() throws IOException {
        Minecraft client = new Minecraft(new Window(1280, 720, "Minecraft"));
        Enumeration<URL> mods = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints != null && entrypoints.has("client")) {
                    for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                        newEntrypoint(name.getAsString()).onInitializeClient();
                    }
                }
            }
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return client;
    }

    private static ClientModInitializer newEntrypoint(String className) {
        try {
            return (ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start entrypoint " + className, e);
        }
    }

    public static void stop(Minecraft client) {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        client.getWindow().close();
    }

    /** Hands one input line to the current screen the way the game does. */
    public static void handle(Minecraft client, String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.split("\\s+");
        Screen screen = client.screen;
        switch (words[0]) {
            case "" -> { }
            case "move" -> client.mouseHandler.onMove(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
            case "frame" -> {
                int frames = rest.isEmpty() ? 1 : Integer.parseInt(args[0]);
                for (int i = 0; i < frames; i++) frame(client);
            }
            default -> {
                if (screen != null) handleScreenInput(client, screen, words[0], rest, args);
            }
        }
    }

    private static void handleScreenInput(Minecraft client, Screen screen, String command, String rest, String[] args) {
        switch (command) {
            case "press" -> screen.mouseClicked(new MouseButtonEvent(Integer.parseInt(args[0])), false);
            case "release" -> screen.mouseReleased(new MouseButtonEvent(Integer.parseInt(args[0])));
            case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(args[0])));
            case "keyup" -> screen.keyReleased(new KeyEvent(Integer.parseInt(args[0])));
            case "type" -> {
                if (client.textInputManager().isActive()) {
                    rest.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
                }
            }
            case "scroll" -> screen.mouseScrolled(client.mouseHandler.xpos(), client.mouseHandler.ypos(),
                    Double.parseDouble(args[0]), Double.parseDouble(args[1]));
            default -> System.err.println("Unknown input line: " + command + " " + rest);
        }
    }

    private static void frame(Minecraft client) {
        GL11.glClearColor(0.2f, 0.3f, 0.4f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        Screen screen = client.screen;
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            int mouseX = (int) client.mouseHandler.xpos();
            int mouseY = (int) client.mouseHandler.ypos();
            screen.extractRenderState(graphics, mouseX, mouseY, 1.0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, 1.0f);
        }
        client.getWindow().updateDisplay();
    }
}
